/*
 * Declares how a component maps a socket to the app that owns it, as an AppInfo pair of package
 * and display name, with start and stop for any background work, a per-uid cache and an optional
 * queue of connections resolved later.
 */
package app.net.connection;

import com.velledex.utilities.exceptions.NotFoundException;

import net.melroro.ConnectionBase;

import java.net.InetSocketAddress;

public interface UidResolver {
    /**
     * Immutable pair of package and display name; toString prints both for logs.
     */
    public class AppInfo {
        /**
         * The three placeholders hold their own label as both names, and callers compare names
         * against them with equals rather than by reference.
         */
        public static final AppInfo UNKNOWN = new AppInfo("UNKNOWN", "UNKNOWN");
        public static final AppInfo UNINSTALLED = new AppInfo("UNINSTALLED", "UNINSTALLED");
        public static final AppInfo SYSTEM = new AppInfo("SYSTEM", "SYSTEM");
        public final String packageName;
        public final String displayName;

        public AppInfo(String packageName, String displayName) {
            this.packageName = packageName;
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPackageName() {
            return packageName;
        }

        @Override
        public String toString() {
            return "{" +
                    "packageName='" + packageName + '\'' +
                    ", displayName='" + displayName + '\'' +
                    '}';
        }
    }
    public abstract void start() ;
    public abstract boolean isRunning() ;
    public abstract void stop() ;

    boolean isSupported();
    void notifyUpdate();
    boolean isValidName(String packageName);
    boolean isCachedReady();

    boolean isQueueEnabled();

    /**
     * Unlike most methods here it may throw NotFoundException, so callers must handle a failed
     * lookup.
     */
    AppInfo findUidInfo(int type, InetSocketAddress local, InetSocketAddress remote) throws NotFoundException;

    String getPackageName(AppInfo appInfo);

    void removeCache(int uid);

    void setQueueEnabled(boolean queueEnabled);

    void enqueue(ConnectionBase connectionBase);


}
