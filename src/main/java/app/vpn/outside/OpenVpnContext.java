/*
 * Runs one OpenVPN control session as a traffic forwarder and keeps running totals of bytes sent
 * and time connected. connect builds a ControlSession and starts it on TaskScheduler,
 * forwardConnection routes the session's downstream data into a proxy connection, and
 * shouldThrottle sends upstream buffers through the session. Byte counts gather in memory and the
 * session timer lives in sessionStartTime; savePrefs folds both into SettingsStore2 and runs every
 * 5 seconds from the prefs task and on onStopped. start(config) is the entry point: it connects,
 * zeroes the counters and starts the prefs task. closeSession undoes that and also zeroes the
 * stored totals unless ZTNA and always-on VPN are both active.
 */
package app.vpn.outside;

import com.velledex.common.config.OpenVpnOutsideProtocolConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.DeviceInfo;
import app.inject.FeatureManager;
import app.net.connection.DcpRequestRouter;
import app.net.connection.PassThroughHandler;
import app.net.connection.ProxyConnection2;
import app.settings.Asserts;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import net.melroro.SocketManager;
import net.jalreria.socket.BaseOutsideContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;

public class OpenVpnContext extends BaseOutsideContext implements ControlSession.LoopController {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(OpenVpnContext.class.getSimpleName());
    public final DeviceInfo vpnServiceHolder;
    public final IfconfigOptions.IfconfigListener optionsListener;
    public final ControlSession.VpnStateListener sessionCallbacks;
    /**
     * Current session, or null when there is none; connect replaces it, and closeSession clears it
     * only when the session being closed is still this one.
     */
    public ControlSession session;
    public final CryptoHelperAPI cryptoHelper;
    public final ProtectingSocketFactory socketFactory;
    // save prefs every 5 seconds
    public Scheduler.ScheduledTask prefsTask;
    /**
     * Used as both the first delay and the repeat period of the prefs task, so the first save runs
     * 5000 ms after startPrefsTask.
     */
    private static long prefSaveTimeInMs = 5000;
    /**
     * Bytes sent since the last savePrefs; savePrefs adds this to the stored total and then zeroes
     * it.
     */
    public long bytesTransferred = 0;

    // Lock guarding sessionStartTime while prefs are being saved or read.
    public long sessionStartTime = 0;
    public final Object prefLock = new Object();
    public final SettingsStore2 prefStore;
    public final FeatureManager connectionState;

    public OpenVpnContext(DcpRequestRouter appContext, SocketManager vpnService,CryptoHelperAPI cryptoHelper, DeviceInfo vpnServiceHolder,
            IfconfigOptions.IfconfigListener optionsListener, ControlSession.VpnStateListener sessionCallbacks,
                          SettingsStore2 prefStore,
                          FeatureManager connectionState) {
        super();
        this.cryptoHelper = cryptoHelper;
        this.socketFactory = new ProtectingSocketFactory(vpnService);
        this.optionsListener = optionsListener;
        this.sessionCallbacks = sessionCallbacks;
        this.vpnServiceHolder = vpnServiceHolder;
        this.prefStore = prefStore;
        this.connectionState = connectionState;
    }

    @Override
    public void start() {
        synchronized (prefLock) {
            // Starts timing; until this runs, sessionStartTime stays zero and neither savePrefs
            // nor getSessionDuration counts any time.
            sessionStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDataSent(long numBytes) {
        bytesTransferred += numBytes;
    }

    @Override
    public void onStopped() {
        synchronized (prefLock) {
            // Saves only if a session was timed; a second onStopped finds zero and writes nothing, so
            // the same interval is never added twice.
            if (sessionStartTime > 0) {
                // savePrefs takes prefLock again, and Java monitors are reentrant, so the nested
                // lock does not block.
                savePrefs();
                sessionStartTime = 0;
            }
        }
    }

    @Override
    public boolean shouldDelay(final ProxyConnection2 connection, long bytesSent) {
        LOG.debug("OVPN: onDataProcessedDownstream {} {}", connection, bytesSent);
        // After each downstream delivery the connection is resumed and released, and true is
        // always returned.
        connection.resume();
        connection.release();
        return true;
    }

    @Override
    public boolean isBlocked(PassThroughHandler pth, long bytesSent) {
        LOG.debug("OVPN: onDataSentUpstream {} {}", pth, bytesSent);
        // Empties the handler's upstream buffer once its bytes have been handed to
        // session.sendDataPacket in shouldThrottle.
        pth.clearBufferUpstream();
        return true;
    }

    @Override
    public synchronized void forwardConnection(final ProxyConnection2 connection, final PassThroughHandler passThroughHandler, 
    		                                   InetSocketAddress destination) {
        // Requires connect to have set a session first; without one this asserts and then throws.
        if (session == null) {
            Asserts.assertWithMessage(false, "Session should never be null");
            throw new IllegalStateException("OVPN: no session to register handler, ignoring: id=" + connection.getId());
        }
        LOG.warn("Registering handler: id={} isReady={} dest={} pth={}",
                connection.getId(), isConnected(), destination, passThroughHandler);
        // Each byte array the session passes here is wrapped into a ByteBuffer without copying and
        // handed to the connection, then shouldDelay resumes and releases it; empty arrays are
        // skipped.
        session.setDataCallback(new SimpleCallbackAPI<byte[]>() {
            @Override
            public void callback(byte[] data) {
                if (data.length > 0) {
                    LOG.debug("OVPN: setBufferDownstream bytes={}", data.length);
                    connection.onDownstreamFilled(ByteBuffer.wrap(data));
                    shouldDelay(connection, data.length);
                }
            }
        });
    }

    @Override
    public boolean shouldThrottle(ProxyConnection2 connection, long bytesSent) throws ClosedChannelException {
        // A missing or not yet ready session is reported to the caller as ClosedChannelException
        // before any data is read.
        if (!isConnected()) {
            LOG.warn("OVPN session not ready: {}", session);
            throw new ClosedChannelException();
        }
        LOG.debug("OVPN: onDataAvailableUpstream {} {}", connection, bytesSent);
        try {
            ByteBuffer buffer = connection.getBuffer();
            LOG.debug("OVPN: onDataAvailableUpstream {} {}", buffer, LOG.isTraceEnabled() ? StringUtils.toHexFromBuffer(buffer) : "bytes="+buffer.limit());
            // Sends the connection's whole buffer through the session; bytesSent is only logged
            // and passed on to isBlocked.
            session.sendDataPacket(buffer);
            // Assumes the connection's proxy connection is a PassThroughHandler; any other type
            // throws ClassCastException, which the catch below does not cover.
            PassThroughHandler pth = (PassThroughHandler) connection.getListener();
            isBlocked(pth, bytesSent);
            return true;
        } catch (IOException | InvalidInputException | CryptoException | ClassNotFoundException | OutOfMemoryError e) {
            LOG.error("OVPN: error sending data: {}", e.getMessage());
            throw new ClosedChannelException();
        }
    }

    public final synchronized void connect() {
        // A session whose socket is connected is kept. One whose socket is down is closed through
        // stop first, which also cancels the prefs task and zeroes sessionStartTime.
        if (session != null) {
            if (session.isSocketConnected()) {
                LOG.debug("OVPN session already connected");
                return;
            } else {
                stop();
            }
        }

        // config is inherited state set by start(config); the cast assumes an
        // OpenVpnOutsideProtocolConfig, which start asserts.
        final ControlSession controlSession = new ControlSession((OpenVpnOutsideProtocolConfig) config, cryptoHelper, socketFactory,
                vpnServiceHolder, sessionCallbacks, this);
        controlSession.addOptionsListener(optionsListener);
        // The field is set before the background connect runs, so isConnected and
        // forwardConnection see the new session at once, although isReady may still be false.
        session = controlSession;

        // The network connect runs on TaskScheduler, so this synchronized method returns without
        // waiting for it.
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.warn("OVPN new session connecting: config={}", OpenVpnContext.this.config);
                    controlSession.connect();
                } catch (InvalidInputException | RuntimeException e) {
                    LOG.error("OVPN unexpected error, bad config?", e);
                    // Closes only this controlSession. closeSession clears the field only if it
                    // still holds this session, so a newer one made by a later connect survives.
                    OpenVpnContext.clearSession(OpenVpnContext.this, controlSession);
                }
            }
        });
    }

    // Prefs getters - retrieves the bytes that have already been saved to Prefs plus the
    // bytes that has been read since the last save was done.
    public long getBytesTransferred() {
        long bytes = prefStore.getLongValue(SettingKey.OUTSIDEPROTOCOL_BYTES);
        // For example, 40000 stored plus 2500 unsaved gives 42500.
        long total = bytes + bytesTransferred;
        LOG.debug("OVPN: Get Bytes transferred pref={}, memory={}, total={}", bytes, bytesTransferred, total);
        return total;
    }

    public long getSessionDuration() {
        synchronized (prefLock) {
            long prefSessionDuration = prefStore.getLongValue(SettingKey.OUTSIDEPROTOCOL_SESSION_DURATION);
            // Time since the last save counts only while a session is timed: with 60000 stored and
            // a start 4000 ms ago the total is 64000, and a zero start adds nothing.
            long currentSessionDuration = (sessionStartTime > 0) ? System.currentTimeMillis() - sessionStartTime : 0;

            long totalDuration = prefSessionDuration + currentSessionDuration;
            LOG.debug("OVPN: Get session duration: pref={} memory={} total={}",prefSessionDuration, currentSessionDuration, totalDuration);

            return totalDuration;
        }
    }

    public boolean isConnected() {
        return session != null && session.isReady();
    }

    public void updateSettings(SocketManager vpnService) {
        // Re-protects the live session's socket with the new SocketManager; without a session
        // there is nothing to do.
        if (session != null)
            session.protectSocket(vpnService);
    }

    @Override
    public void stop() {
        // Passing null makes closeSession close whichever session is current.
        closeSession(null);
    }

    /**
     * Zeroes the unsaved bytes and stops timing; the stored totals are left as they are.
     */
    public void resetCounters() {
        bytesTransferred = 0;
        synchronized (prefLock) {
            sessionStartTime = 0;
        }
    }

    public synchronized void start(OutsideProtocolConfig config) {
        // Valid only with no session yet and an OpenVPN config.
        Asserts.assertCondition(session == null && (config instanceof OpenVpnOutsideProtocolConfig));
        this.config = config;
        // connect reads the config set just above; the counters are then zeroed and the 5-second
        // save task begins.
        connect();
        resetCounters();
        startPrefsTask();
    }

    public final void startPrefsTask() {
        // Cancelling first keeps at most one save task scheduled from this context.
        cancelPrefsTask();
        final OpenVpnContext context = this;
        prefsTask = TaskScheduler.INSTANCE.scheduleWithInterval(new Runnable() {
            @Override
            public void run() {
                savePrefsTask(context);
            }
        }, prefSaveTimeInMs, prefSaveTimeInMs);
        LOG.warn("updatePrefsTask started.");
    }

    public final synchronized void closeSession(ControlSession oldSession) {
        // null means the current session. A stale session passed in is still shut down, but the
        // field keeps the newer one.
        if (oldSession == null)
            oldSession = session;
        if (oldSession == session)
            session = null;
        if (oldSession != null)
            oldSession.shutdown();
        // Stops the periodic saves; bytes still held in bytesTransferred are not written here.
        cancelPrefsTask();
        synchronized (prefLock) {
            sessionStartTime = 0;
            // Stored totals are zeroed unless ZTNA and always-on VPN are both active; if either is
            // off, the next session counts from 0.
            if (!connectionState.isZtnaActive() || !connectionState.isVpnAlwaysOnActive()) {
                LOG.debug("OVPN: Reset prefs [{}, {}]", SettingKey.OUTSIDEPROTOCOL_BYTES, SettingKey.OUTSIDEPROTOCOL_SESSION_DURATION);
                prefStore.setLongIfChanged(SettingKey.OUTSIDEPROTOCOL_SESSION_DURATION, 0L);
                prefStore.setLongIfChanged(SettingKey.OUTSIDEPROTOCOL_BYTES, 0L);
            }
        }
    }

    public final void cancelPrefsTask() {
        if (prefsTask != null) {
            prefsTask.cancel();
            prefsTask = null;
            LOG.debug("updatePrefsTask cancelled.");
        }
    }

    public boolean shouldWaitForVpn() {
        // true while no session exists or while the session has not reached ready.
        boolean override = session == null || !session.isReady();
        LOG.info("Wait for VPN overrides: {} session={}", override, session);
        return override;
    }

    public static void clearSession(OpenVpnContext openVpnContext, ControlSession controlSession) {
        openVpnContext.closeSession(controlSession);
    }

    public static Logger getLogger() {
        return LOG;
    }

    public final void savePrefs() {
        LOG.debug("OVPN: Storing Bytes transferred to pref: {}", bytesTransferred);
        SettingsStore2 storePrefs = this.prefStore;
        // Adds the unsaved bytes to the stored total and zeroes the counter: 1000 stored plus 300
        // unsaved writes 1300.
        storePrefs.setLongIfChanged(SettingKey.OUTSIDEPROTOCOL_BYTES, storePrefs.getLongValue(SettingKey.OUTSIDEPROTOCOL_BYTES) + bytesTransferred);
        bytesTransferred = 0;

        synchronized (prefLock) {
            if (sessionStartTime > 0) {
                long sessionDuration = System.currentTimeMillis() - sessionStartTime;
                LOG.debug("OVPN: Storing session duration to pref: {}", sessionDuration);
                storePrefs.setLongIfChanged(SettingKey.OUTSIDEPROTOCOL_SESSION_DURATION, storePrefs.getLongValue(SettingKey.OUTSIDEPROTOCOL_SESSION_DURATION) + sessionDuration);
                // Restarting the timer at now means the next save adds only the time after this
                // one, so no interval is stored twice.
                sessionStartTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public boolean isActive() {
        return !isConnected();
    }

    public static void savePrefsTask(OpenVpnContext openVpnContext) {
        openVpnContext.savePrefs();
    }

    public static OutsideProtocolConfig getConfig(OpenVpnContext openVpnContext) {
        return openVpnContext.config;
    }

    @Override
    public boolean isLimited(PassThroughHandler pth, long bytesSent) {
        // Never limits a handler.
        return false;
    }

    @Override
    public void startForwarding(PassThroughHandler pth, InetSocketAddress destination, String host) throws NoSuchAlgorithmException {
    }
}
