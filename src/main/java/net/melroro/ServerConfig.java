package net.melroro;

/**
 * Where the server listens, which factory makes a connection for each accepted socket, and how
 * many workers run the connections.
 */
public class ServerConfig {

    private final String host;
    private final int port;
    private final ConnectionFactory connectionFactory;
    private final int workerCount;

    public ServerConfig(String host, int port, ConnectionFactory connectionFactory, int workerCount) {
        this.host = host;
        this.port = port;
        this.connectionFactory = connectionFactory;
        this.workerCount = workerCount;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    public int getWorkerCount() {
        return workerCount;
    }

    @Override
    public String toString() {
        return host + ":" + port + " workers=" + workerCount;
    }
}
