/*
 * Mutable holder for five strings describing a server entry. The constructor sets them and getters
 * read them, but the fields are public, so code can also change them directly.
 */
package app.inject;

public class ServerInfo {
    public String url;
    public String title;
    public String host;
    public String path;
    public String label;

    /**
     * Stores every argument as given, null included, with no validation or trimming.
     */
    public ServerInfo(String url, String title, String host, String path, String label) {
        this.url = url;
        this.title = title;
        this.host = host;
        this.path = path;
        this.label = label;
    }

    public String getHost() {
        return this.host;
    }

    public String getPath() {
        return this.path;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }
}
