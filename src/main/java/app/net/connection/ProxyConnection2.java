package app.net.connection;

import app.db.usage.BondingConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import dns.transport.HttpResponse;
import net.melroro.ConnectionHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

import javax.net.ssl.HostnameVerifier;

/**
 * Proxy-side connection contract covering lifecycle, buffered writes, selector registration, flow
 * control (pause/resume) and per-connection metadata.
 */
public interface ProxyConnection2 extends Connection2
{
  void close();

  void shutdown();

  int getId();

  void setResponse(HttpResponse response);

  void forwardResponse(HttpResponse response, ProxyConnection object);

  void flush();

  long write(ByteBuffer writeBuffer);

  void onError(Exception e);

  boolean isClosed();

  boolean isConnected();

  void setSelectionKey(SelectionKey key);

  String getHostName();

  void register();

  void setProxyConnection(ProxyConnection proxyConnection);

  ConnectionHandler getConnectionHandler();

  void release();

  boolean isReadable();

  /**
   * Returns an int array of counters; its layout is defined by the implementation.
   */
  int[] getCounters();

  boolean isWritable();

  void resume();

  BondingConfig.BondingMode getBondingMode();

  boolean isSecure();

  int getPort();

  int getLocalPort();

  void pause();

  boolean isIdle();

  UidResolver.AppInfo getAppInfo();

  void reset();

  /**
   * Throws NotFoundException when no verifier is available for that SNI host.
   */
  HostnameVerifier getHostnameVerifier(String sniHostname) throws NotFoundException;

  void setConnectionHandler(ConnectionHandler connectionHandler);

  ByteBuffer getBuffer();

  void addElapsedTime(long elapsedTime);

  boolean isBlocked();

  void setBondingMode(BondingConfig.BondingMode mode);

  void setActive(boolean b);

  boolean isPending();

  /**
   * Sends a buffered payload and may throw IOException on I/O failure.
   */
  void send(SslBuffer data) throws IOException;

  ProxyConnection getProxyConnection();

  boolean hasRemoteAddress(InetSocketAddress remoteAddress);

}
