/*
 * Decides whether each proxied socket goes out on wi-fi or cellular, and tracks which of the two
 * is the primary network. openSocket leads into bindForRequest, which tries a forced network, then
 * the double-tap path, then the load-balanced preferred type, and otherwise falls back to the
 * controller's active network. resolveType picks a type for each request from the primary, the
 * load balancer's mode and the weighted random draw kept in nextConnectionType. DNS, read and
 * response timings and double-tap wins feed recordTransfer, recordDataSent and onDisconnected,
 * which call switchPrimary toward cellular when wi-fi looks bad and back after enough good wi-fi
 * results. Connections that stall before their first response join waitingHandlers, and run
 * restarts them on the other network and reschedules itself while that list is non-empty.
 */
package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.logger.LoggerWrapper;
import com.velledex.utilities.Constants;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.ActivityRecognizer;
import agent.console.DnsResolver;
import app.cache.engine.PortalMonitor;
import app.cache.file.AbstractConnectionManager;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponseUtils;
import app.net.connection.Connection2;
import app.net.connection.ConnectionManager;
import app.net.connection.PassThroughHandler;
import app.net.connection.ProxyConnection;
import app.net.connection.ProxyConnection2;
import app.net.connection.ProxyConnection3;
import app.net.connection.ProxyController;
import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.settings.DrainableList;
import app.settings.Feature;
import app.settings.ScanCallback;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.stats.report.DnsFailureTracker;
import app.db.usage.DomainStatisticTable.BondingMode;
import app.inject.FeatureManager;

import net.melroro.ConnectionHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Picks the network for each socket: load balancing between wi-fi and cellular, and double tap,
 * which starts a waiting connection again on the other network.
 */
public abstract class BondingManager implements ConnectionManager, Runnable {

  public static final Logger LOG =
      MoboLogger.INSTANCE.getLogger(BondingManager.class.getSimpleName());
  /**
   * Used twice by notifyBonding: cellular must be primary this long before the notification is
   * shown, and it must have stopped this long before it is cleared.
   */
  private static final long PRIMARY_CHANGE_THRESHOLD_MS = 10000;
  /**
   * isSignalStrong needs rssi strictly above this, so -70 itself counts as weak.
   */
  private static final long WIFI_SIGNAL_THRESHOLD = -70;
  /**
   * Set when a cellular wait exceeds 2000 ms in recordDataSent or when isWifiBad declines to
   * switch; cleared by a fast cellular sample or a non-first-read cellular transfer.
   */
  public boolean cellUnresponsive = false;
  /**
   * Read once from the global config at construction, so later config changes are not seen;
   * isWifiSlow compares goodWifiDnsCount against it.
   */
  public final int goodWifiRssiThreshold;
  public ActivityRecognizer activityMonitor;
  /**
   * Updated only through isRunning; while true, wi-fi is usable only if wifiAllowedWhileCaptive is
   * TRUE.
   */
  public boolean captivePortal;
  /**
   * Null means no decision yet; isRunning resets it to null each time the captive state changes,
   * so a permission never carries over to a new captive session.
   */
  public Boolean wifiAllowedWhileCaptive;
  public int signalStrength = -1;
  public long lastSampleTime;
  /**
   * Guards changes of primaryConnectionType in setPrimaryConnectionType and onNetworkLost; Java
   * monitors are reentrant, so onNetworkLost can call setPrimaryConnectionType while holding it.
   */
  public final Object primaryLock = new Object();
  /**
   * Null means no primary; getActiveType then reports the connectivity manager's own type.
   */
  public ConnectionType primaryConnectionType;
  /**
   * Time cellular became primary while wi-fi was still connected; 0 means no bonding notification
   * is pending.
   */
  public long bondNotifyStart;
  /**
   * Last task handed to the scheduler; written under doubleTapLock by submitDoubleTapTask and run.
   */
  public Scheduler.ScheduledTask doubleTapTask;
  /**
   * Counts fast wi-fi DNS responses while cellular is primary; reset to 0 when cellular becomes
   * primary or wi-fi is judged bad.
   */
  public int goodWifiDnsCount;
  /**
   * Counts double taps won by wi-fi while cellular is primary; a cellular win resets it.
   */
  public int goodWifiRequestCount;
  /**
   * Lazily filled cache of the timestamp-list cap; see getReadsThreshold.
   */
  public Integer readsThreshold;
  /**
   * Totals kept by setRoaming and logged every 100 calls.
   */
  public long dnsTotal;
  public long dnsHeartbeatCount;
  public int pendingRetryCount;
  public long lastDnsResponseTime;
  public PortalMonitor loadBalancer;
  public VpnBase notifier;
  public CacheStatusStore statsReporter;
  public DnsResolver dnsTracker;
  public NetworkTrafficRedirectingState networkState;

  /**
   * Set only by setEnabled.
   */
  public boolean dnsHeartbeatFlag = false;

  /**
   * Serialises the random draw and the bondCounts updates in updateNextConnectionType.
   */
  public final Object loadBalanceLock = new Object();
  /**
   * Kept within 0..100 by setWifiBondingPercent, which derives bondWeights from it.
   */
  public int wifiBondingPercent;
  public final Random random = new Random();

  public final SettingsStore2 bondingConfig;
  public final ScanCallback bondingFeatures;
  public AbstractConnectionManager connectivity;

  /**
   * Guarded by its own monitor; notify methods iterate over a copy from getListenersCopy.
   */
  public final List<ConnectionListener> listeners = new ArrayList<>();

  public BondingManager(SettingsStore2 bonding, AbstractConnectionManager conn,
      ScanCallback bondCheckOnly) {
    // loadBalancer, notifier, statsReporter, dnsTracker and activityMonitor are not set here;
    // methods that dereference the first four must run only after they are assigned.
    goodWifiRssiThreshold =
        MoboConfigInstance.get().getGlobal().getWifiBonding().getGoodWifiDnsOverrideRssi();
    bondingConfig = bonding;
    connectivity = conn;
    bondingFeatures = bondCheckOnly;
  }

  /**
   * Stops the active stats session; runs on the scheduler thread from notifyBonding, and a missing
   * session is only logged.
   */
  private void reportStats() {
    try {
      statsReporter.getActiveSession().stop();
    } catch (NotFoundException bnfe) {
      LOG.error("No stats reporter, ignoring: " + bnfe.getMessage());
    }
  }

  /**
   * Forwarded to the load balancer so it can close its accounting for the socket; handed out by
   * getUidCallback.
   */
  private void onResponseComplete(Integer socketId) {
    LOG.debug("onResponseComplete: id={} complete", socketId);
    loadBalancer.onResponseComplete(socketId);
  }

  public void updateNextConnectionType(ConnectionType pc) {
    // Holding loadBalanceLock keeps the draw, nextConnectionType and bondCounts consistent when
    // several sockets bind at once.
    synchronized (loadBalanceLock) {
      int r;
      // r lies in [0, totalWeight); with the default weights 45 and 10, r 0..44 picks wi-fi and
      // 45..54 picks cellular, about 82% wi-fi. After setWifiBondingPercent totalWeight is always
      // 100, so nextInt never gets zero.
      r = random.nextInt(totalWeight);
      // With loadBalanceDisabled true every draw picks bondTypes[1], cellular.
      if (r < bondWeights[0] && !loadBalanceDisabled) {
        nextConnectionType = bondTypes[0];
        bondCounts[0]++;
      } else {
        nextConnectionType = bondTypes[1];
        bondCounts[1]++;
      }
      LOG.trace("nextConnectionType: " + nextConnectionType + " r "+r);
      // Logs the split once every 100 draws so the real ratio can be compared with the weights.
      if ((bondCounts[0]+bondCounts[1]) % 100 == 0) {
        LOG.warn("LB: updateNextConnectionType: tot " + (bondCounts[0]+bondCounts[1]) +
            " " + bondTypes[0] + "=" + bondCounts[0] + " " + bondTypes[1] + "=" + bondCounts[1]);
      }
    }
  }

  /**
   * Per-type draw counts, used only for the log above.
   */
  public int[] bondCounts = new int[] {0, 0};
  // Weights of wi-fi and cellular for load balancing
  public int[] bondWeights = new int[] {45, 10};
  /**
   * Computed from the initial weights only; any change to bondWeights must recompute it, as
   * setWifiBondingPercent does.
   */
  public int totalWeight = bondWeights[0] + bondWeights[1];
  public ConnectionType[] bondTypes = new ConnectionType[] {ConnectionType.WIFI, ConnectionType.CELLULAR};
  /**
   * Wi-fi until the first bind makes a draw; resolveType in percentage mode reads this value, so
   * each request uses the type drawn by the previous bind.
   */
  public ConnectionType nextConnectionType = bondTypes[0];
  /**
   * When true, updateNextConnectionType always chooses cellular.
   */
  public boolean loadBalanceDisabled = false;

  /**
   * Guards doubleTapTask; where both are needed it is taken after the waitingHandlers monitor, as
   * in run and tryBindWaitingHandler.
   */
  public final Object doubleTapLock = new Object();
  // Connections waiting for a double tap
  public final ArrayList<ProxyConnection2> waitingHandlers = new ArrayList<ProxyConnection2>();
  /**
   * Changed only by setDoubleTapEnabled; most double-tap bookkeeping in this class does nothing
   * while it is false.
   */
  public boolean doubleTapEnabled = false;
  // First is the time of the active notification, second the time it stopped
  public final long[] bondNotifyTimes = new long[] {0, 0};

  /**
   * Uses the cached rssi without calling refreshSignal first.
   */
  public boolean isRssiGood() {
    return isSignalStrong(false);
  }

  public abstract void onWifiGood();

  /**
   * Empty hook; isSignalStrong(true) calls it so a subclass can refresh rssi before it is
   * compared.
   */
  public void refreshSignal() {}

  /**
   * Per-network DNS timing trackers; the wi-fi one is fed by recordTransfer, and each is cleared
   * when its network is lost and on start.
   */
  public DnsFailureTracker wifiDnsTimes =
      new DnsFailureTracker(ConnectionType.WIFI, 1000L, 4, 2, LOG);
  public DnsFailureTracker cellDnsTimes =
      new DnsFailureTracker(ConnectionType.CELLULAR, 1000L, 4, 2, LOG);

  /**
   * Connect timestamps, newest last, capped by addTimestamp at getReadsThreshold entries;
   * hasRecentSamples walks them from the end.
   */
  public LinkedList<Long> wifiConnectTimes = new DrainableList<Long>();
  public LinkedList<Long> cellConnectTimes = new DrainableList<Long>();
  /**
   * Rolls over every 10 wi-fi connects to throttle the debug log in handleFailure.
   */
  public int wifiConnectCounter;

  public LinkedList<Long> wifiReadTimes = new DrainableList<Long>();
  public LinkedList<Long> cellReadTimes = new DrainableList<Long>();
  /**
   * Rolls over every 30 wi-fi reads to throttle the debug log in updateBytes.
   */
  public int wifiReadCounter;

  /**
   * Double taps won by cellular in a row while cellular is not primary; reaching 2 in
   * onDisconnected switches the primary to cellular. Reset on start and when a double-tapped
   * request connects on wi-fi.
   */
  public AtomicInteger consecutiveCellDoubleTaps = new AtomicInteger();

  public void onRequestStarted(int socketId, ConnectionType connectionTypeUsed,
      String hostname, InetSocketAddress to) {
    LOG.debug("onRequestStarted: id={} connectionTypeUsed={}", socketId, connectionTypeUsed);
    // Called by openSocket after binding, with the type actually chosen, so the load balancer
    // counts the request against that network.
    loadBalancer.onRequestStarted(socketId, connectionTypeUsed, hostname, to);
  }

  public List<ConnectionListener> getListenersCopy() {
    // Returning a copy lets callers invoke listeners without holding the lock, and lets a listener
    // add or remove itself during a callback.
    synchronized (listeners) {
      return new ArrayList<>(listeners);
    }
  }

  public final void updateBondingFlags(ConnectionType type) {
    // With the check turned off the flags are left exactly as they were.
    if (!bondingConfig.getBooleanValue(SettingKey.CHECK_BONDING_ALLOWED)) {
      return;
    }
    boolean bondingAllowed = true;
    try {
      // Bonding is only restricted when wi-fi is involved; then cellular must have an address. A
      // NotFoundException from that lookup is treated as allowed.
      if (type == ConnectionType.WIFI || isWifiConnected()) {
        bondingAllowed = hasAddress(ConnectionType.CELLULAR);
      }
    } catch (NotFoundException n) {
      bondingAllowed = true;
    }
    if (!bondingAllowed) {
      LOG.warn("Disabling bonding for IPv6-only cellular");
    } else {
      LOG.debug("Bonding allowed for {}", type);
    }
    // Double tap (setActive) and load balancing (setSecure) are switched together from the same
    // condition.
    setActive(FeatureManager.isBondEnabled(bondingConfig) && bondingAllowed);
    setSecure(FeatureManager.isBondEnabled(bondingConfig) && bondingAllowed);
  }

  @Override
  public void switchTo(ConnectionType currentActiveNetwork) {
    // Only logs; switching the primary goes through switchPrimary and setPrimaryConnectionType.
    LOG.warn("onConnectionChange: currentActiveNetwork=" + currentActiveNetwork);
  }

  @Override
  public ConnectionType getActiveType() {
    return primaryConnectionType == null ? connectivity.getConnectionType() : primaryConnectionType;
  }


  /**
   * Shows the bonding notification once cellular has been primary for a while, and clears it
   * again after it stopped being used.
   */
  public void notifyBonding() {
    // bondNotifyTimes acts as a small state machine: [0] holds the time the notification was
    // shown, [1] the time cellular stopped being primary. Example: cellular primary from t=0, a
    // call at t=12000 sees 12000 > 10000, shows notification 15 and records [0]=12000; later calls
    // do nothing while [0] is set. resolveType calls this on every request, which is what polls
    // it.
    boolean notify;
    if (bondingConfig.getBooleanValue(SettingKey.SHOW_BOND_NOTIFICATIONS) && bondNotifyStart > 0) {
      boolean check = primaryConnectionType == ConnectionType.CELLULAR;
      // setPrimaryConnectionType zeroes bondNotifyStart whenever a non-cellular primary is set, so
      // a positive start implies cellular is primary.
      Asserts.assertCondition(check);
      synchronized (bondNotifyTimes) {
        if (bondNotifyTimes[0] == 0) {
          long now = System.currentTimeMillis();
          notify = (now - bondNotifyStart) > PRIMARY_CHANGE_THRESHOLD_MS;
          if (notify) {
            bondNotifyTimes[0] = now;
            bondNotifyTimes[1] = 0;
          }
          LOG.info("Notify bonding: start={} notifyTimes={}", bondNotifyStart, bondNotifyTimes);
          if (notify) {
            notifier.postNotificationWithLink(15,
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifBondActiveTitle.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifBondActiveText.name()),
                true, true, true,
                Constants.getFeatureScreenDeepLink(Feature.BOND));
            // Stats reporting runs on the scheduler so the request thread is not held up by it.
            TaskScheduler.INSTANCE.execute(() -> reportStats());
          }
        }
      }
    } else {
      // After the primary leaves cellular, the first call moves the shown time into [1]; a call
      // more than 10000 ms after that clears the notification.
      synchronized (bondNotifyTimes) {
        if (bondNotifyTimes[0] > 0) {
          LOG.debug("No longer actively bonding to cell");
          bondNotifyTimes[0] = 0;
          bondNotifyTimes[1] = System.currentTimeMillis();
        } else if (bondNotifyTimes[1] > 0
            && System.currentTimeMillis() - bondNotifyTimes[1] > PRIMARY_CHANGE_THRESHOLD_MS) {
          clearBondingNotification();
        }
      }
    }
  }

  public void removeHandler(PassThroughHandler handler) {
    // The wait list holds each handler's current response, not the handler, so removal is by that
    // response.
    synchronized (waitingHandlers) {
      LOG.debug("Removing id={} from list", handler.getId());
      waitingHandlers.remove(handler.getCurrentResponse());
      submitDoubleTapTask(false);
    }
  }

  /**
   * Return same callback for all.
   */
  @Override
  public SimpleCallbackAPI<Integer> getUidCallback() {
    // Every caller gets the same method reference, which forwards to the load balancer.
    return this::onResponseComplete;
  }

  public abstract void refreshBonding();

  public final boolean hasRecentSamples(LinkedList<Long> timesList, int minSamples,
      long duration) {
    // A null list, as for an unknown connection type, counts as no recent samples.
    if (timesList == null) {
      return false;
    }

    synchronized (timesList) {
      // Fewer stored samples than minSamples fails at once; with minSamples 0 or less the loop
      // never runs and the result is true.
      if (timesList.size() < minSamples) {
        return false;
      }
      Iterator<Long> iterator = timesList.descendingIterator();
      // Start at end, count recent ones
      int recent = 0;
      long now = System.currentTimeMillis();
      // Counts newest-first and stops at the first sample older than duration. Example: minSamples
      // 3, duration 2000, newest samples 500, 1500 and 2500 ms old: two are counted, the third
      // breaks the loop, so the result is false.
      while (recent < minSamples) {
        try {
          if (now - iterator.next() > duration) {
            break;
          }
          recent++;
        } catch (NoSuchElementException nsee) {
          break;
        }
      }
      return recent >= minSamples;
    }

  }

  /**
   * A wait over 1000 ms, strictly, triggers the double tap; 1000 ms exactly does not.
   */
  public boolean isDoubleTapTimeout(long waitTime) {
    return waitTime > 1000;
  }

  public void checkWaitingHandlers(boolean ignoreTime) {
    // Prevent concurrent modification
    List<ProxyConnection2> waitingCopy = null;
    synchronized (waitingHandlers) {
      // The copy is walked without the lock so connectOtherNetwork does not run while holding
      // waitingHandlers; entries are not removed here, only by removeHandler.
      waitingCopy = (List<ProxyConnection2>) waitingHandlers.clone();
    }

    long now = System.currentTimeMillis();
    if (LOG.isDebugEnabled()) {
      LOG.debug("DT: Checking {} waiting handlers {}", waitingCopy.size(), Arrays.toString(waitingCopy.toArray(new ProxyConnection2[] {})));
    }
    for (ProxyConnection2 connection : waitingCopy) {
      // Only ProxyConnection3 entries can be moved to another network; other entries are left as
      // they are.
      if (connection instanceof ProxyConnection3) {
        ProxyConnection3 handler3 = (ProxyConnection3) connection;
        ProxyConnection requestHandler = handler3.getListener();
        long sent = requestHandler == null ? 0L : requestHandler.getRequestStartTime();
        // The request handler's start time is used as the timestamp here. A value of 0 means
        // nothing was sent yet, so the timeout branch is skipped and the entry falls through to the
        // excessive-wait or debug branches.
        long waitTime = now - sent;
        ConnectionType first = handler3.getConnectionType();

        // Branch order matters: an unbindable entry is skipped even when forced, and a forced run
        // restarts every bindable entry regardless of its wait. Example: sent 1500 ms ago gives
        // waitTime 1500, over 1000, so it is restarted on the other network.
        if (!isHandlerBindable(handler3)) {
          LOG.debug(
              "{} Can't connect to other network, skipping ", handler3);
          // Skips only this handler, so the handlers after it are still checked in this run.
          continue;
        } else if (ignoreTime) {
          LOG.debug(
              "{} Forcing double tap", handler3);
          connectOtherNetwork(handler3, true);
        } else if (sent != 0L && isDoubleTapTimeout(waitTime)) {
          LOG.debug(
              "{} DT timeout reached: used {} waited {} " + "********************************************************",
              handler3, first, waitTime);
          connectOtherNetwork(handler3, false);
        } else if (waitTime > 10000) {
          LOG.warn(
              "{} excessive wait: sent={} waited={} hasTO={} isConnTO={}", handler3,
              sent, waitTime, handler3.isSuspended(),
              requestHandler != null && requestHandler.isConnectionTimedOut());
        } else {
          LOG.debug("{} DT timeout not reached: sent={} waited={}",
              handler3, sent, waitTime);
        }
      }
    }
  }

  public boolean isHandlerBindable(ProxyConnection3 handler3) {
    // An entry without a listener cannot be bound and is skipped by checkWaitingHandlers.
    PassThroughHandler listener = (PassThroughHandler) handler3.getListener();
    if (listener == null) {
      return false;
    }
    try {
      // Bindable when the listener already has a path, or when it is IPv6 and the opposite network
      // is available; a NotFoundException from the availability check means not bindable.
      return listener.getPath() != null || (listener.isIpv6() && isAvailable(
          otherConnectionType(handler3.getConnectionType())));
    } catch (NotFoundException e) {
      return false;
    }
  }

  public void connectOtherNetwork(ProxyConnection3 handler3, boolean forced) {
    // A forced double tap that fails closes the connection instead of leaving it waiting.
    if (forced) {
      if (!handler3.connectOtherNetwork()) {
        LOG.error("DT: id={}, connectOtherNetwork failed, closing...",
            handler3.getId());
        handler3.close();
      }
      return;
    }
    ConnectionType first = handler3.getConnectionType();
    ConnectionType other = otherConnectionType(first);
    LOG.debug("DT: id={} Handler={}, desired={}", handler3.getId(), first,
        other);
    boolean failed = false;
    // With no recorded network nothing is attempted; a failure is only logged and the entry stays
    // on the list, so the next task run tries again.
    if (first != null) {
      if (!handler3.connectOtherNetwork()) {
        failed = true;
      }
    }
    if (failed) {
      LOG.error(
          "DT: id={}, connectOtherNetwork failed, going to retry", handler3.getId());
    }
  }

  /**
   * Start the double tap task unless it is already pending.
   */
  public void submitDoubleTapTask(boolean immediate) {
    // Only immediate requests submit a task; the isDone test lets a finished task be replaced
    // while a pending or running one is left alone, so run is not queued twice.
    if (immediate) {
      synchronized (doubleTapLock) {
        if (doubleTapTask == null || doubleTapTask.isDone()) {
          LOG.debug("DT: Submitted DT task immediate");
          doubleTapTask = TaskScheduler.INSTANCE.execute(this);
        } else {
          // Don't double submit
          LOG.debug("DT: Skipping submit, already submitted");
        }
      }
    }
  }

  @Override
  public boolean bindSocketWithMethod(SocketAccessor socket, ConnectionType autoMethod,
      int socketId) {
    // Null or currently unusable types return false without a draw; any attempted bind, successful
    // or not, draws the next load-balanced type.
    if (autoMethod != null && isConnectionValid(autoMethod)) {
      boolean result = false;
      if (autoMethod == ConnectionType.WIFI) {
        result = bindWifi(socket, socketId);
        LOG.debug("Bound id={} to wi-fi: {}", socketId, result);
      } else if (autoMethod == ConnectionType.CELLULAR) {
        result = bindCellular(socket);
        LOG.debug("Bound id={} to cellular: {}", socketId, result);
      } else {
        Asserts.assertWithMessage(false, "Unexpected connection type: {}" + autoMethod);
      }
      updateNextConnectionType(autoMethod);
      return result;
    } else {
      LOG.debug("bindSocketToNetwork: nextConnectionType={} no update possible.", autoMethod);
    }
    return false;
  }

  @Override
  public void reset() {
  }

  public boolean isConnectionValid(ConnectionType conn) {
    boolean valid = false;
    // A null conn would throw from the switch; the callers in this class check for null first or
    // pass a constant.
    switch (conn) {
      case WIFI:
        // Wi-fi counts as valid while captive only when wifiAllowedWhileCaptive is TRUE; null and
        // FALSE both mean no.
        valid = isWifiConnected()
            || (captivePortal && wifiAllowedWhileCaptive != null && wifiAllowedWhileCaptive);
        break;
      case CELLULAR:
        valid = isCellularConnected();
        break;
      // NONE is never valid.
      case NONE:
        break;
      default:
        Asserts.assertWithMessage(false, "Unexpected connection type: {}" + conn);
        break;
    }
    LOG.trace("{}: isValid={}", conn, valid);
    return valid;
  }

  @Override
  public boolean canSwitchBetween(ConnectionType primary, ConnectionType to) {
    // Any switch is allowed while there is no primary; otherwise only to the current primary.
    return primary == null || primary == to;
  }

  public abstract boolean isWifiConnected();

  public abstract boolean isCellularConnected();

  public abstract void switchPrimary(ConnectionType toNetworkType);

  public abstract boolean isCellularRoaming();

  public boolean canSetPrimary(ConnectionType wifi) {
    String title;
    String content;
    // Accepting wi-fi needs both the activity test and rssi of -127 or at least -78; example: not
    // moving with rssi -80 is rejected. This cutoff differs from the -70 used by isSignalStrong.
    if (wifi == ConnectionType.WIFI) {
      ActivityRecognizer.ActivityType lastResult = activityMonitor != null
          ? activityMonitor.getActivityType() : null;
      // When moving, wi-fi is accepted only if it has been responsive and the
      // FAST_ACTIVITY_IGNORES_RESPONSIVE_WIFI key is false. A missing activity reading counts as
      // not moving.
      if (lastResult == null || !ActivityRecognizer.isMoving(lastResult)
          || isWifiGood() && !bondingConfig.getBooleanValue(SettingKey.FAST_ACTIVITY_IGNORES_RESPONSIVE_WIFI)) {
        // -127 means we don't have access to the RSSI
        if (rssi == -127 || rssi >= -78) {
          return true;
        }
      }
      LOG.warn("Not setting WIFI primary: rssi={} activity={}", rssi,
          lastResult);
      // The explanatory notification is posted only in debug builds; otherwise title and content
      // stay null and nothing is posted.
      if (Asserts.isDebug()) {
        title = "DEV: primary not usable: " + wifi;
        content = "RSSI=" + rssi + " Activity=" + lastResult + " times=" + wifiDnsTimes;
      } else {
        title = content = null;
      }
      if (content != null && title != null) {
        notifier.postNotificationWithLink(16, title, content, true, true, false,
            Constants.getFeatureScreenDeepLink(Feature.BOND));
      }
      return false;
    }
    // Anything other than wi-fi must be cellular; cellular is refused only while its DNS tracker
    // reports failing.
    Asserts.assertCondition(wifi == ConnectionType.CELLULAR);
    if (!cellDnsTimes.isFailing()) {
      return true;
    }
    LOG.warn("Not setting CELL primary: cellDnsTimes={}", cellDnsTimes);
    if (Asserts.isDebug()) {
      title = "DEV: primary not usable: " + wifi;
      content = "Times=" + cellDnsTimes;
    } else {
      title = content = null;
    }
    if (content != null && title != null) {
      notifier.postNotificationWithLink(16, title, content, true, true, false,
          Constants.getFeatureScreenDeepLink(Feature.BOND));
    }
    return false;
  }

  public void setPrimaryConnectionType(ConnectionType connectionTypeUsed) {
    Asserts.assertCondition(connectionTypeUsed != ConnectionType.ROAMING);
    // A null type skips the usability check, so clearing the primary is never refused.
    if (connectionTypeUsed != null) {
      if (!canSetPrimary(connectionTypeUsed)) {
        return;
      }
    }
    // canSetPrimary runs before the lock is taken, so its notifications are posted without holding
    // primaryLock.
    synchronized (primaryLock) {
      Asserts.assertCondition(
          connectionTypeUsed == ConnectionType.WIFI || connectionTypeUsed == ConnectionType.CELLULAR
              || connectionTypeUsed == null);
      ConnectionType prevPrimary = primaryConnectionType;
      // Setting the current value again returns early, so listeners hear only real changes.
      if (connectionTypeUsed == prevPrimary) {
        return;
      }
      // Good-wi-fi counters restart on every move to cellular, so returning to wi-fi needs a fresh
      // run of good results.
      if (connectionTypeUsed == ConnectionType.CELLULAR) {
        // Reset on wifi->cell
        goodWifiDnsCount = 0;
        goodWifiRequestCount = 0;
        // The bonding notification timer starts only when cellular takes over from a connected
        // wi-fi, not when wi-fi is simply gone.
        if (prevPrimary == ConnectionType.WIFI && isWifiConnected()) {
          LOG.info("Notify bonding: primary cellular");
          bondNotifyStart = System.currentTimeMillis();
          onPrimaryCellular(true);
        }
      } else if (bondNotifyStart > 0) {
        LOG.info("Notify bonding: primary {}", prevPrimary);
        bondNotifyStart = 0;
      }
      primaryConnectionType = connectionTypeUsed;
      LOG.warn("Set primaryConnectionType to {} (active={})", connectionTypeUsed,
          connectivity.getActiveNetworkId());
      // Listeners are called while primaryLock is held, so a listener that waits on another thread
      // taking that lock would block.
      notifyPrimaryChanged(primaryConnectionType);
    }
    // Clearing happens after the lock is released because it calls out to the notifier.
    if (connectionTypeUsed == ConnectionType.WIFI) {
      clearBondingNotification();
    }
    // Developer-mode notice shown on platforms other than Android only.
    if (bondingConfig.isDeveloperModeUnlocked() && !Platform.isOS(Platform.OperatingSystem.ANDROID)) {
      notifier.postNotificationWithLink(16, "DEV: Primary now "+this.primaryConnectionType, null, true, true, true, Constants.getFeatureScreenDeepLink(Feature.BOND));
    }
  }

  public void onNetworkLost(ConnectionType type) {
    LOG.warn("Lost {} network", type);
    // The lock makes the loss and the new primary one step relative to other primary changes.
    synchronized (primaryLock) {
      if (type == ConnectionType.WIFI) {
        if (isCellularConnected()) {
          // canSetPrimary can refuse cellular when its DNS tracker is failing; the primary then
          // keeps its previous value.
          setPrimaryConnectionType(ConnectionType.CELLULAR);
        } else {
          setPrimaryConnectionType(null);
        }
        wifiDnsTimes.clear();
      } else {
        Asserts.assertCondition(type == ConnectionType.CELLULAR);
        // Losing cellular clears the primary only if cellular held it; a wi-fi primary is
        // untouched.
        if (primaryConnectionType == ConnectionType.CELLULAR) {
          setPrimaryConnectionType(null);
        }
        cellDnsTimes.clear();
      }
    }
    // Listeners are told after the lock is released and after any primary change.
    if (type == ConnectionType.WIFI) {
      clearBondingNotification();
    }
    notifyDisconnected(type);
  }

  public void notifyPrimaryChanged(ConnectionType newPrimary) {
    // An exception from one listener is logged so the remaining listeners still run.
    for (ConnectionListener listener : getListenersCopy()) {
      try {
        listener.onPrimaryConnectionChanged(newPrimary);
      } catch (Exception e) {
        LOG.warn("onPrimaryConnectionChanged error", e);
      }
    }
  }

  /**
   * Empty hook called by setPrimaryConnectionType when cellular takes over from connected wi-fi.
   */
  public void onPrimaryCellular(boolean reportStats) {}

  @Override
  public void addListener(ConnectionListener listener) {
    synchronized (listeners) {
      // flush runs after the lock is released.
      listeners.add(listener);
      LOG.debug("Added listener {}", listener);
    }
    flush();
  }

  public void clearBondingNotification() {
    boolean update;
    // Also zeroes bondNotifyStart, so notifyBonding will not show the notification again until the
    // next wi-fi-to-cellular change.
    synchronized (bondNotifyTimes) {
      LOG.info("Notify bonding, clearing: times={}", bondNotifyTimes);
      bondNotifyStart = 0;
      update = bondNotifyTimes[0] > 0 || bondNotifyTimes[1] > 0;
      bondNotifyTimes[0] = 0;
      bondNotifyTimes[1] = 0;
    }
    // The notification is cancelled only if one of the times was set, and outside the lock.
    if (update) {
      notifier.cancelNotification(15);
    }
  }

  @Override
  public void removeListener(ConnectionListener listener) {
    synchronized (listeners) {
      // Removal uses equals; an unknown listener is only logged.
      boolean removed = listeners.remove(listener);
      if (removed) {
        LOG.debug("Removed listener {}", listener);
      } else {
        LOG.warn("Couldn't remove listener {}", listener);
      }
    }
  }

  public int countRecent(LinkedList<Long> connectTimes2, long duration) {
    // Returns -1 when debug logging is off, because the count only feeds debug log lines.
    if (!LOG.isDebugEnabled()) {
      return -1;
    }
    long now = System.currentTimeMillis();
    int count = 0;
    synchronized (connectTimes2) {
      for (long time : connectTimes2) {
        // Counts samples younger than duration, strictly; no ordering of the list is assumed.
        count += (now - time) < duration ? 1 : 0;
      }
      return count;
    }
  }

  public void onDisabled() {
  }

  @Override
  public void handleFailure(PassThroughHandler handler) {
    LOG.debug("onFirstResponse {}", handler);

    // Only necessary for double tapped requests
    if (doubleTapEnabled) {
      LOG.debug("Connected id={} on {}, statSource={}", handler.getId(),
          handler.getType(), handler.getHost());
      removeHandler(handler);

      ConnectionType connectionType = handler.getType();

      // A wi-fi connect breaks any run of cellular double-tap wins.
      if (connectionType == ConnectionType.WIFI) {
        LOG.debug("DT: connected on wifi, cleared cellular DT streak");
        consecutiveCellDoubleTaps.set(0);
      }

      // Adds to the recent-types ring and the connect timestamps that isWifiGood reads.
      recordConnectionType(connectionType);
      reset();

      if (LOG.isDebugEnabled()) {
        if (connectionType == ConnectionType.WIFI) {
          if (++wifiConnectCounter % 10 == 0) {
            wifiConnectCounter = 0;
            LOG.debug("DT first: conn={} rssi={} connectTimes={}/{}", connectionType,
                rssi, countRecent(wifiConnectTimes, 2000), wifiConnectTimes);
          }
        }
      }
    }
    // Stamped on every call, whether or not double tap is enabled.
    lastConnectTime.set(System.currentTimeMillis());
  }

  /**
   * Return true if the handler was put on the double tap wait list.
   */
  @Override
  public boolean shouldRetry(PassThroughHandler handler, Exception exception, boolean firstResponse, boolean firstConnectionAttempt) {
    boolean waitForTimeout;
    // A handler is queued only before its first response, on its first connection attempt, with a
    // current response and a retryable exception; isRetryableException also requires double tap to
    // be enabled.
    if (!firstResponse && firstConnectionAttempt && handler != null && handler.getCurrentResponse() != null
        && isRetryableException(exception)) {
      synchronized (waitingHandlers) {
        // The contains check keeps the list free of duplicates; true is still returned for an
        // entry already listed.
        if (!waitingHandlers.contains(handler.getCurrentResponse())) {
          LOG.debug("Adding id={} to list", handler.getId());
          waitingHandlers.add(handler.getCurrentResponse());
        }
        waitForTimeout = true;
      }
    } else {
      waitForTimeout = false;
    }
    if (waitForTimeout) {
      LOG.warn("onProcessException: id={}, exception={}, firstReadOccurred={}, canRewindRequest={}", handler, exception, firstResponse, firstConnectionAttempt);
    } else {
      LOG.info("onProcessException: id={}, exception={}, firstReadOccurred={}, canRewindRequest={}", handler, exception, firstResponse, firstConnectionAttempt);
    }
    return waitForTimeout;
  }

  public final boolean isRetryableException(Exception exception) {
    // Only IOException and UnresolvedAddressException, and only while double tapping; handleError
    // uses the same test.
    return doubleTapEnabled && (exception instanceof IOException || exception instanceof UnresolvedAddressException);
  }

  @Override
  public boolean canRetryWrite(PassThroughHandler handler, boolean firstReadOccurred,
      HttpRequest2 httpRequest, Boolean isPostRequest) {
    boolean canRetry;
    // A write can be retried only before the first read, while double tapping, and for non-POST
    // requests. A null isPostRequest leaves the decision to the request itself.
    if (!firstReadOccurred && doubleTapEnabled && (isPostRequest == null || !isPostRequest)
        && !HttpResponseUtils.isPostRequest(httpRequest)) {
      canRetry = true;
    } else {
      canRetry = false;
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("canRetryWrite: {} id={}, firstReadOccurred={}, httpRequest={}, isPostRequest={}",
          canRetry, handler, firstReadOccurred,
          httpRequest == null ? "<NULL>" : httpRequest.getRequestLine(), isPostRequest);
    }
    return canRetry;
  }

  @Override
  public boolean registerCallback(Heartbeat hbPulse) {
    boolean shouldPulse = true;

    long threshold = MoboConfigInstance.get().getGlobal().getWifiBonding()
        .getDnsHeartbeatConfig().getDnsIdleThresholdMS();
    // Example: with a threshold of 30000 ms and a heartbeat stamped 40000 ms ago, the link counts
    // as idle.
    boolean idle = (System.currentTimeMillis() - hbPulse.timestampMs) > threshold;
    boolean screenOn = isScreenOn();
    // A pulse needs a bonding feature on, isReady, the screen on, both networks usable and
    // idleness; any one false suppresses it.
    shouldPulse = isConnected() && isReady() && screenOn && isTypeEnabled(ConnectionType.WIFI) && isTypeEnabled(ConnectionType.CELLULAR) && idle;

    LOG.debug("DNS heartbeat {}: PMallow={} screenOn={} idle={}", shouldPulse, isReady(), screenOn, idle);

    return shouldPulse;
  }

  public boolean isScreenOn() {
    // Without a notifier the screen is assumed on, so heartbeats are not blocked by a missing
    // notifier.
    return notifier == null || notifier.isScreenOn();
  }

  @Override
  public boolean isTypeEnabled(ConnectionType conn) {
    // A type is enabled if this class considers it valid, or if the connectivity manager reports
    // it as its connected type.
    return isConnectionValid(conn) || ((connectivity.getConnectionType() == conn) && connectivity.isConnected());
  }

  /**
   * Double tap task: starts waiting connections on the other network and reschedules itself
   * while connections are waiting.
   */
  @Override
  public void run() {
    LOG.debug("DT: Running DT task");
    // While double tap is off the task does nothing and does not reschedule, so waiting entries
    // stay until removed.
    if (doubleTapEnabled) {
      checkWaitingHandlers(false);
      // Locks are taken waitingHandlers first, then doubleTapLock, the same order
      // tryBindWaitingHandler uses; keeping that order avoids a deadlock between the two.
      synchronized (waitingHandlers) {
        if (waitingHandlers.size() > 0) {
          synchronized (doubleTapLock) {
            LOG.debug("DT: Submitted next DT task");
            // Replaces doubleTapTask with the next run, so submitDoubleTapTask sees a pending task
            // and does not add another.
            doubleTapTask = TaskScheduler.INSTANCE.scheduleWithInterval(this, 1000, 0);
          }
        } else {
          LOG.debug("DT: No more waiting handlers");
        }
      }
    }
    LOG.debug("DT: Ending DT task");
  }

  public abstract boolean bindWifi(SocketAccessor socket, int socketId);

  public boolean bindSocketToNetwork(SocketAccessor s, ConnectionType c,
      InetSocketAddress destination, int socketId, ProxyController controller,
      SimpleCallbackAPI<Boolean> callback) {
    boolean success = false;
    try {
      // Binding is skipped for a null socket or type, an unusable network, or a cellular bind the
      // controller bypasses; no draw is made in that case.
      if (s == null || c == null || !isConnectionValid(c)
          || !canBindToType(c, controller, destination)) {
        LOG.info("bindSocketToNetwork: nextConnectionType={} no update possible.", c);
      } else {
        if (c == ConnectionType.WIFI) {
          success = bindWifi(s, socketId);
          LOG.info("Bound id={} to wi-fi: {}", socketId, success);
        } else if (c == ConnectionType.CELLULAR) {
          success = bindCellular(s);
          LOG.info("Bound id={} to cellular: {}", socketId, success);
        } else {
          Asserts.assertWithMessage(false, "Unexpected connection type: {}" + c);
        }
        // Each attempted bind draws the type for the next request, as in bindSocketWithMethod.
        updateNextConnectionType(c);
      }
    } finally {
      // The callback runs in finally with the current result, so it always fires once, with false
      // if binding was skipped or threw.
      if (callback != null) {
        callback.callback(success);
      }
    }
    return success;
  }

  /**
   * Return true if can bind to the desired network.
   */
  public boolean canBindToType(ConnectionType c, ProxyController controller,
      InetSocketAddress destination) {
    // Wi-fi is always allowed; other types need the controller not to bypass the destination.
    return c == ConnectionType.WIFI || !controller.isBypassed(destination);
  }

  public abstract boolean bindCellular(SocketAccessor s);

  public SimpleCallbackAPI<Boolean> createBindCallback(PassThroughHandler handler, ConnectionType firstConn) {
    return new SimpleCallbackAPI<Boolean>() {
      @Override
      public void callback(Boolean t) {
        // A null result or handler changes nothing; success records the type, failure marks the
        // handler with bonding disabled.
        if (t != null && handler!= null) {
          if (t) {
            handler.setConnectionType(firstConn);
          } else {
            handler.setBondMode(BondingMode.WIFI_BONDING_DISABLED);
          }
        }
      }
    };
  }

  public ConnectionType tryBindWaitingHandler(PassThroughHandler handler, InetSocketAddress address, ProxyController controller) {
    ConnectionType otherLink = null;
    synchronized (waitingHandlers) {
      // An entry already on the wait list means this socket is the second leg of a double tap.
      boolean isDtWaiting = waitingHandlers.contains(handler.getCurrentResponse());
      if (isDtWaiting) {
        Connection2 connection2 = handler.getCurrentResponse();
        // With double tap off on the handler, otherLink stays null and bindForRequest falls back.
        if (handler.isDoubleTapEnabled()) {
          // Handler's network
          ConnectionType first = connection2.getConnectionType();
          // Other network
          otherLink = otherConnectionType(first);
          // The second leg goes to the opposite of the network the first leg used; a successful
          // bind resets the handler's stats count.
          if (otherLink != null) {
            if (bindSocketToNetwork(handler.createSocketInfo(), otherLink, address, handler.getId(), controller,
                createBindCallback(handler, otherLink))) {
              LOG.debug("DT: id={} starting second connection on {}", handler.getId(),
                  otherLink);
              handler.setStatsCount(0);
            } else {
              otherLink = null;
            }
          }
        }
      } else if (doubleTapEnabled) {
        otherLink = handler.getPreferredConnectionType();
        if (otherLink != null) {
          Connection2 parent = handler.getCurrentResponse();
          if (parent == null) {
            LOG.warn("DT: PTH {} with no parent, not adding to wait list", handler);
          } else {
            LOG.debug("DT: Adding id={} to list", handler.getId());
            waitingHandlers.add(handler.getCurrentResponse());
            // Starts the double-tap task at once so the one-second timeout is checked for this
            // entry.
            submitDoubleTapTask(true);
            if (bindSocketToNetwork(handler.createSocketInfo(), otherLink, address, handler.getId(), controller,
                createBindCallback(handler, otherLink))) {
              LOG.debug("DT: id={} starting first connection on {}", handler.getId(),
                  otherLink);
            } else {
              otherLink = null;
            }
          }
        }
      }
    }
    return otherLink;
  }

  public ConnectionType bindNonDoubleTap(PassThroughHandler handler, InetSocketAddress address, ProxyController proxy) {
    // A null preferred type returns null without binding.
    ConnectionType otherLink = handler.getPreferredConnectionType();
    if (otherLink != null) {
      if (!bindSocketToNetwork(handler.createSocketInfo(), otherLink, address, handler.getId(), proxy,
          createBindCallback(handler, otherLink))) {
        otherLink = null;
      }
    }
    return otherLink;
  }

  @Override
  public ConnectionType openSocket(PassThroughHandler handler, InetSocketAddress[] serverAddrs,
      ProxyController controller) throws IOException {
    // serverAddrs must hold at least one address; only the first is used, both for binding and for
    // the load balancer record.
    ConnectionType otherLink = bindForRequest(handler, serverAddrs, controller);
    onRequestStarted(handler.getId(), otherLink, handler.getHost(), serverAddrs[0]);
    return otherLink;
  }

  public boolean shouldBindWifi(PassThroughHandler handler, InetSocketAddress serverAddress) {
    // A captive portal with permission forces wi-fi for every request.
    if (captivePortal && wifiAllowedWhileCaptive != null && wifiAllowedWhileCaptive) {
      LOG.debug("Force binding to WiFi: captive={}/{} to={}", captivePortal, wifiAllowedWhileCaptive,
          serverAddress);
      return true;
    }
    // Otherwise wi-fi is forced only for a wi-fi handler that may not bond.
    return handler.getType() == ConnectionType.WIFI && !handler.isBondingAllowed();
  }

  public boolean shouldUseCellular(PassThroughHandler handler) {
    // Cellular is forced for a cellular handler that may not bond, or when the handler's user
    // agent is in wifiSsidAllowList, which setExcludedApps fills.
    if (handler.getType() == ConnectionType.CELLULAR && !handler.isBondingAllowed()) {
      return true;
    }
    if (wifiSsidAllowList.isEmpty()) {
      return false;
    }
    String userAgent = handler.getUserAgent();
    return userAgent != null && wifiSsidAllowList.contains(userAgent);
  }

  public ConnectionType bindForRequest(PassThroughHandler handler, InetSocketAddress[] serverAddrs,
      ProxyController controller) throws IOException {
    boolean bound = false;
    ConnectionType otherLink = null;
    // Precedence: forced wi-fi, forced cellular, double tap, then load balancing.
    if (shouldBindWifi(handler, serverAddrs[0])) {
      otherLink = ConnectionType.WIFI;
      bound =
          bindSocketToNetwork(handler.createSocketInfo(), otherLink, serverAddrs[0], handler.getId(), controller,
              createBindCallback(handler, otherLink));
    } else if (shouldUseCellular(handler)) {
      otherLink = ConnectionType.CELLULAR;
      bound =
          bindSocketToNetwork(handler.createSocketInfo(), otherLink, serverAddrs[0], handler.getId(), controller,
              createBindCallback(handler, otherLink));
    } else if (doubleTapEnabled) {
      otherLink = tryBindWaitingHandler(handler, serverAddrs[0], controller);
      bound = otherLink != null;
    } else if (loadBalancer.isEnabled()) {
      otherLink = bindNonDoubleTap(handler, serverAddrs[0], controller);
      bound = otherLink != null;
    }

    // On fallback the controller's active type is returned without binding; a mobile type maps to
    // cellular. Example: double tap returns null and the controller is on wi-fi, so WIFI is
    // returned unbound.
    if (!bound || otherLink == null) {
      LOG.debug("Bind failed: conn={}", otherLink);
      ConnectionType type = controller.getConnectionType();
      // Fall back to the controller's active network
      if (ConnectionTypeInfo.isMobileType(type)) {
        otherLink = ConnectionType.CELLULAR;
      } else if (type == ConnectionType.WIFI) {
        otherLink = ConnectionType.WIFI;
      } else {
        // Neither network active: the request fails with an IOException.
        throw new IOException("No active network");
      }
    }
    return otherLink;
  }

  @Override
  public ConnectionType resolveType(PassThroughHandler handler) {
    // Called first so the bonding notification is checked on each request.
    notifyBonding();
    ConnectionType type = null;
    // Both a bonding feature and wi-fi are needed; otherwise null tells the caller to use its
    // default.
    if (isConnected() && isWifiConnected()) {
      // While cellular is roaming, everything stays on wi-fi unless WIFI_LOADBAL_ROAMING allows
      // balancing.
      if (isWifiConnected() && isCellularRoaming()
          && !bondingConfig.getBooleanValue(SettingKey.WIFI_LOADBAL_ROAMING)) {
        LOG.debug("LB: WIFI primary, forcing WIFI because Cellular is roaming and LB disabled for roaming");
        handler.setBondMode(BondingMode.WIFI_BONDING_ENABLED);
        return ConnectionType.WIFI;
      }
      if (primaryConnectionType == ConnectionType.CELLULAR) {
        LOG.debug("LB: CELLULAR primary, e.g. wifi bad, forcing CELLULAR");
        handler.setBondMode(BondingMode.DOUBLETAPPED_CELLULAR);
        return ConnectionType.CELLULAR;
      }
      // At this point the primary can only be wi-fi or none.
      Asserts.assertCondition(isConnected() && (primaryConnectionType == ConnectionType.WIFI
          || primaryConnectionType == null));
      if (loadBalancer.isEnabled()) {
        // Throttled requests stay on wi-fi unless LOAD_BALANCE_THROTTLED_REQUESTS lets them be
        // balanced.
        if (primaryConnectionType != ConnectionType.CELLULAR && handler.getCurrentResponse() != null
            && ((ConnectionHandler) handler.getCurrentResponse()).isThrottleRequested()
            && !bondingConfig.getBooleanValue(SettingKey.LOAD_BALANCE_THROTTLED_REQUESTS)) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("LB: binding to WiFi for throttled request: to={}", handler.getAddress());
          }
          type = ConnectionType.WIFI;
        } else {
          PortalMonitor.LoadState state = loadBalancer.getState();
          // Threshold mode asks the load balancer directly; percentage mode uses the type drawn by
          // the previous bind.
          if (state.isThresholdMode()) {
            type = loadBalancer.selectConnectionType(isWifiConnected(), isCellularConnected());
            if (LOG.isDebugEnabled()) {
              LOG.debug("LB: threshold, openPendingWifis={} next={}", state.getOpenPendingWifis(), type);
            }
          } else {
            type = nextConnectionType;
            if (type == ConnectionType.CELLULAR) {
              handler.setStatsCount(state.getOverThreshold());
            }
            if (LOG.isDebugEnabled()) {
              LOG.debug("LB: %, openPendingWifis={} overThreshold={} next={}",
                  state.getOpenPendingWifis(), state.getOverThreshold(), type);
            }
          }
        }
      }
      // If load balancing gave no type, double tap falls back to the primary, which may be wi-fi
      // or null.
      if (doubleTapEnabled) {
        if (type == null) {
          type = primaryConnectionType;
        }
        LOG.debug("LB: using={} primaryConnectionType={}", type, primaryConnectionType);
      }
      // The chosen type is recorded on the handler as its bonding mode; a null type leaves bonding
      // disabled.
      BondingMode bondMode = BondingMode.WIFI_BONDING_DISABLED;
      if (type == ConnectionType.WIFI) {
        bondMode = BondingMode.WIFI_BONDING_ENABLED;
      } else if (type == ConnectionType.CELLULAR) {
        bondMode = BondingMode.LOADBALANCED_CELLULAR;
      } else {
        Asserts.assertFormatted(primaryConnectionType == null, "Unexpected connection type: {}", type);
      }
      handler.setBondMode(bondMode);
      return type;
    }
    LOG.debug("LB: Do not have both networks, returning NULL to let caller use default");
    handler.setBondMode(BondingMode.WIFI_BONDING_DISABLED);
    return null;
  }

  @Override
  public void setRoaming(boolean isHeartbeat) {
    // Counts every call, and heartbeat calls separately; totals are logged each 100th call.
    dnsTotal++;
    if (isHeartbeat) {
      dnsHeartbeatCount++;
    }
    if (dnsTotal % 100 == 0) {
      LOG.warn("Total DNS: " + dnsTotal + " heartbeat: " + dnsHeartbeatCount);
    }
  }

  @Override
  public void recordDataSent(ConnectionType connectionType, long readTime, long writeTime) {
    if (doubleTapEnabled) {
      // Only while double tapping: bad wi-fi moves the primary to cellular and resets the good-DNS
      // count.
      if (connectionType == ConnectionType.WIFI && isWifiBad(readTime, writeTime)) {
        LOG.warn(
            "Wifi bad: waittime={} cell waittime={} goodWifiDNSCount={}, rssi={} wifiTimes={} cellTimes={}",
            readTime, writeTime, goodWifiDnsCount, rssi, wifiDnsTimes,
            cellDnsTimes);
        goodWifiDnsCount = 0;
        switchPrimary(ConnectionType.CELLULAR);
      } else if (connectionType == ConnectionType.CELLULAR) {
        // Example: a cellular readTime of 2500 ms marks cellular unresponsive; 1500 ms clears it.
        if (readTime > 2 * 1000) {
          cellUnresponsive = true;
          LOG.warn("cellUnresponsive={} waitTime={}", true, readTime);
        } else {
          cellUnresponsive = false;
          LOG.trace("cellUnresponsive={} waitTime={}", false, readTime);
        }
      }
    }
  }

  public boolean isWifiBad(long readTime, long writeTime) {
    boolean bad = false;
    // Nothing at or under 2000 ms counts as bad.
    if (readTime > 2000) {
      // Don't switch primary while cellular is unresponsive too
      if ((cellDnsTimes.size() == 0 || writeTime > 2000) && isWifiConnected()) {
        cellUnresponsive = true;
        LOG.warn(
            "Wifi bad: waittime={} but cellUnresponsive (cell waittime={}), not switching primary",
            readTime, writeTime);
        return false;
      }
      // Otherwise wi-fi is bad when its DNS tracker fails or isWifiGood finds no recent activity.
      if (wifiDnsTimes.isFailing() || !isWifiGood()) {
        bad = true;
      }
    }

    return bad;
  }

  @Override
  public void recordTransfer(ConnectionType connType, long requestTime, long connectTime2,
      boolean firstRead) {
    Asserts.assertCondition (connType == ConnectionType.WIFI || connType == ConnectionType.CELLULAR);
    // The response time is stored in the settings even when double tap is off.
    dnsTracker.recordResponseTimeInSettings(bondingConfig, requestTime);
    // No metrics or switching if not double tapping
    if (!doubleTapEnabled) {
      return;
    }
    LOG.debug(
        "{} {}: time={} count={} signal={}/{} wifiTimes={} cellTimes={} handlers={}",
        connType.name(), requestTime > 2000 ? "BAD" : "GOOD", requestTime, goodWifiDnsCount, rssi,
        signalStrength, wifiDnsTimes, cellDnsTimes, waitingHandlers.size());

    if (connType == ConnectionType.WIFI) {
      // Every wi-fi sample is recorded before the bad check, so the tracker sees it.
      wifiDnsTimes.addTimestamp(requestTime);

      // A bad result returns early, so it cannot also count as good.
      if (isWifiBad(requestTime, connectTime2)) {
        goodWifiDnsCount = 0;
        LOG.warn(
            "Wifi bad: time={} count={} signal={}/{} wifiTimes={} cellTimes={}",
            requestTime, goodWifiDnsCount, rssi, signalStrength, wifiDnsTimes.toString(), cellDnsTimes.toString());
        switchPrimary(ConnectionType.CELLULAR);
        return;
      }

      // Only responses of 1000 ms or less count as good; 1001..2000 ms neither counts nor resets.
      if (requestTime <= 1000) {
        onWifiGood();

        if (primaryConnectionType == ConnectionType.CELLULAR) {
          // After enough good DNS responses, switch back to wifi
          goodWifiDnsCount++;
          // The count must exceed 5, so the sixth good response is the first that can switch back.
          // Example: six fast responses at rssi -65 move the primary to wi-fi; at rssi -75 they do
          // so only if isWifiSlow holds.
          if (goodWifiDnsCount > WIFI_GOOD_DNS_RESPONSES_PREFERRED) {
            if (!isSignalStrong(true) && !isWifiSlow()) {
              LOG.debug(
                  "Wifi good: goodWifiDNSCount={}, rssi={} too low ", goodWifiDnsCount,
                  rssi);
            } else {
              LOG.warn(
                  "Wifi good: time={} goodWifiDNSCount={}>{} signal={}/{} wifiTimes={} cellTimes={}",
                  requestTime, goodWifiDnsCount, WIFI_GOOD_DNS_RESPONSES_PREFERRED, rssi, signalStrength,
                  wifiDnsTimes, cellDnsTimes);
              switchPrimary(ConnectionType.WIFI);
            }
          } else {
            LOG.debug(
                "Good wifi: time={} goodWifiDNSCount={}", requestTime, goodWifiDnsCount);
          }
        }
      }
    } else {
      cellDnsTimes.addTimestamp(requestTime);
      // Any non-first-read cellular sample, such as those from recordDataReceived, clears
      // cellUnresponsive.
      if (!firstRead) {
        cellUnresponsive = false;
      }
    }
  }

  /**
   * Good wi-fi DNS responses, to be exceeded, before returning from cellular to wi-fi.
   */
  private final static int WIFI_GOOD_DNS_RESPONSES_PREFERRED = 5;

  @Override
  public void updateBytes(ConnectionType connectionType, long readTime) {
    // Every read is timestamped; only the log is limited to debug mode.
    recordReadTime(connectionType);
    if (LOG.isDebugEnabled()) {
      if (connectionType == ConnectionType.WIFI) {
        if (++wifiReadCounter % 30 == 0) {
          wifiReadCounter = 0;
          LOG.debug("onDataRead: conn={} rssi={} readTimes={}/{}", connectionType,
              rssi, countRecent(wifiReadTimes, 2000), wifiReadTimes);
        }
      }
    }
  }

  public boolean hasRecentConnections(ConnectionType connType, int optionValue, long duration) {
    LinkedList<Long> timesList = null;
    LinkedList<Long> debugTimes = null;
    // Any type other than wi-fi or cellular leaves the list null, so the result is false.
    if (connType == ConnectionType.CELLULAR) {
      timesList = cellConnectTimes;
      debugTimes = cellConnectTimes;
    } else if (connType == ConnectionType.WIFI) {
      timesList = wifiConnectTimes;
      debugTimes = wifiConnectTimes;
    }
    boolean result = hasRecentSamples(timesList, optionValue, duration);
    // Logged at warn on each call; the list itself is printed only in debug builds.
    LOG.warn("hasRecentConnections: type={} threshold={} hasRecent={} {}", connType, optionValue,
        result, Asserts.isDebug() ? debugTimes : "");
    return result;
  }

  public boolean hasRecentReads(ConnectionType connType, int minSamples, long duration) {
    LinkedList<Long> timesList = null;
    LinkedList<Long> debugTimes = null;
    // Same selection as hasRecentConnections, over read timestamps.
    if (connType == ConnectionType.CELLULAR) {
      timesList = cellReadTimes;
      debugTimes = cellReadTimes;
    } else if (connType == ConnectionType.WIFI) {
      timesList = wifiReadTimes;
      debugTimes = wifiReadTimes;
    }
    boolean result = hasRecentSamples(timesList, minSamples, duration);
    LOG.warn("hasRecentDataRead: type={} threshold={} hasRecent={} {}", connType, minSamples,
        result, Asserts.isDebug() ? debugTimes : "");
    return result;
  }

  @Override
  public void recordDataReceived(ConnectionType connectionUsed, long downloadTime,
      long requestTime) {
    // Passes firstRead as false, so a cellular call clears cellUnresponsive.
    recordTransfer(connectionUsed, downloadTime, requestTime, false);
  }

  public void recordReadTime(ConnectionType connectionTypeUsed) {
    LinkedList<Long> timesList = null;
    if (connectionTypeUsed == ConnectionType.CELLULAR) {
      timesList = cellReadTimes;
    } else if (connectionTypeUsed == ConnectionType.WIFI) {
      timesList = wifiReadTimes;
    }
    // Unknown types give a null list, which addTimestamp ignores.
    addTimestamp(timesList);
    // The list is printed without its lock; runtime exceptions from that are swallowed so logging
    // cannot fail the read.
    try {
      LOG.debug("{} readTimes: {}", connectionTypeUsed, timesList);
    } catch (RuntimeException re) {
    }
  }

  public final void addTimestamp(LinkedList<Long> timesList) {
    if (timesList != null) {
      synchronized (timesList) {
        // Once the list holds threshold entries the oldest is dropped first, so adds made here
        // never grow it past the cap. Example: with a cap of 10, the eleventh timestamp removes
        // the first.
        if (timesList.size() == getReadsThreshold()) {
          timesList.removeFirst();
        }
        timesList.add(System.currentTimeMillis());
      }
    }
  }

  public final int getReadsThreshold() {
    // Computed once; later setting changes are not picked up.
    if (readsThreshold == null) {
      if (Asserts.isDebug()) {
        // The cap must be at least both thresholds, since hasRecentSamples needs that many stored
        // entries; the floor is 50 in debug builds and 10 otherwise.
        readsThreshold = Math.max(50,
            Math.max(bondingConfig.getIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_READS_THRESHOLD),
                bondingConfig.getIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_CONNECTIONS_THRESHOLD)));
      } else {
        readsThreshold = Math.max(10,
            Math.max(bondingConfig.getIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_READS_THRESHOLD),
                bondingConfig.getIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_CONNECTIONS_THRESHOLD)));
      }
    }
    return readsThreshold;
  }

  public void recordConnectionTime(ConnectionType conn) {
    LinkedList<Long> timesList = null;
    if (conn == ConnectionType.CELLULAR) {
      timesList = cellConnectTimes;
    } else if (conn == ConnectionType.WIFI) {
      timesList = wifiConnectTimes;
    }
    // Shares the cap and ring logic of addTimestamp; logging failures are swallowed as in
    // recordReadTime.
    addTimestamp(timesList);
    try {
      LOG.debug("{} connectionTimes: {}", conn, timesList);
    } catch (Exception e) {
    }
  }

  public void onBadConnectivity(ConnectionType connectionUsed, String message) {
    // Only logs.
    LOG.warn("onBadConnectivity: {}: {}", connectionUsed, message);
  }

  @Override
  public void logEvent(ConnectionType connectionUsed, String format, Object... args) {
    // Formats the message before handing it to onBadConnectivity.
    onBadConnectivity(connectionUsed, LoggerWrapper.formatString(format, args));
  }

  @Override
  public boolean isMetered() {
    // True while load balancing or double tap is on.
    return isConnected();
  }

  @Override
  public void setActive(boolean active) {
    LOG.warn("DoubleTap: {}", active);
    // Always refreshes the bonding setup when the value changes.
    setDoubleTapEnabled(active, true);
  }

  @Override
  public boolean isConnected() {
    // True when either bonding feature is on.
    return loadBalancer.isEnabled() || doubleTapEnabled;
  }

  public void setDoubleTapEnabled(boolean enabled, boolean refresh) {
    // An unchanged value returns without refreshing.
    if (doubleTapEnabled == enabled) {
      return;
    }

    // When not idle, onDisabled runs and the flag keeps its old value.
    if (!isIdle()) {
      onDisabled();
      return;
    }
    doubleTapEnabled = enabled;
    if (refresh) {
      refreshBonding();
    }
    // When both features end up off, the developer overlay for this component is cleared.
    if (!isConnected()) {
      notifier.setDeveloperOverlayFragment(VpnBase.ManagedComponent.PathManager.ordinal(), null);
    }
  }

  @Override
  public boolean isIdle() {
    return true;
  }

  @Override
  public void setRetryCount(int retryCount) {
    // Stores the value and refreshes bonding.
    setPendingRetryCount(retryCount, true);
  }

  public void setPendingRetryCount(int failoverRetries, boolean updateFlags) {
    this.pendingRetryCount = failoverRetries;
    if (updateFlags) {
      refreshBonding();
    }
  }

  public void setLoadBalancing(boolean enabled, boolean restartRace) {
    // Unchanged values return early; changes apply only while isIdle.
    if (loadBalancer.isEnabled() == enabled) {
      return;
    }

    if (isIdle()) {
      loadBalancer.setEnabled(enabled);
      if (restartRace) {
        refreshBonding();
      }
    }
  }

  public void notifyConnected(ConnectionType type, List<InetAddress> connections) {
    // Flags are updated before listeners run, so they see the features already set for the new
    // network.
    updateBondingFlags(type);
    for (ConnectionListener listener : getListenersCopy()) {
      try {
        listener.onConnected(type, connections);
      } catch (Exception e) {
        LOG.warn("onConnected error", e);
      }
    }
  }

  public void notifyDisconnected(ConnectionType type) {
    // Each listener's exception is logged so the others still run.
    for (ConnectionListener listener : getListenersCopy()) {
      try {
        listener.onDisconnected(type);
      } catch (Exception e) {
        LOG.warn("onDisconnected error", e);
      }
    }
  }

  public boolean isWifiSlow() {
    // Compares the good-DNS count with the configured goodWifiRssiThreshold; recordTransfer uses
    // it as an alternative to a strong signal.
    return goodWifiDnsCount > goodWifiRssiThreshold;
  }

  /**
   * Synchronized on this instance; while double tap is off nothing is recorded.
   */
  public synchronized void recordConnectionType(ConnectionType connType) {
    if (!doubleTapEnabled) {
      return;
    }

    // Ring buffer of the last connection types
    int index = recentTypesIndex;
    // recentWifiCount stays equal to the number of WIFI slots because the overwritten slot is
    // subtracted first. Example: at index 9 with WIFI stored and CELLULAR arriving, the count
    // drops by one and the index wraps to 0.
    if (recentTypes[index] == ConnectionType.WIFI) {
      recentWifiCount--;
    }
    recentTypesIndex = index + 1;
    recentTypes[index] = connType;
    if (connType == ConnectionType.WIFI) {
      recentWifiCount++;
    }
    if (recentTypesIndex >= recentTypes.length) {
      recentTypesIndex = 0;
    }
    // Also timestamps the connect for hasRecentConnections.
    recordConnectionTime(connType);
  }

  /**
   * Maintained only by recordConnectionType under this instance's monitor.
   */
  public int recentWifiCount;
  /**
   * Starts at -127, which isSignalStrong treats as weak and canSetPrimary accepts.
   */
  public int rssi = -127;
  /**
   * Ring of the last 10 connect types; unfilled slots are null.
   */
  public ConnectionType[] recentTypes = new ConnectionType[10];
  public int recentTypesIndex;

  /**
   * Replaced wholesale by setExcludedApps and matched against user agents in shouldUseCellular.
   */
  public HashSet<String> wifiSsidAllowList = new HashSet<>();
  /**
   * Stamped by handleFailure on every call.
   */
  public final AtomicLong lastConnectTime = new AtomicLong();

  @Override
  public void setTimeout(int timeoutMs) {
    // Takes the same path as setRetryCount: the value goes into pendingRetryCount and bonding is
    // refreshed.
    setPendingRetryCount(timeoutMs, true);
  }

  @Override
  public void setPollInterval(int intValue) {
    // Passed straight to the load balancer.
    loadBalancer.setPollInterval(intValue);
  }

  @Override
  public boolean handleError(PassThroughHandler handler, Exception exception) {
    LOG.warn("onConnectException: id={}, exception={}", handler, exception);
    // Retry is possible only with a handler and a retryable exception while double tapping.
    return handler != null && isRetryableException(exception);
  }

  @Override
  public void setSecure(boolean enable) {
    LOG.warn("Load balancing: {}", enable);
    // Always refreshes the bonding setup when the value changes.
    setLoadBalancing(enable, true);
  }

  @Override
  public void setExcludedApps(String[] excludedApps) {
    // Clearing first means the set holds exactly the last array given.
    wifiSsidAllowList.clear();
    wifiSsidAllowList.addAll(Arrays.asList(excludedApps));
  }

  public boolean isSignalStrong(boolean refreshSignal) {
    if (refreshSignal) {
      refreshSignal();
    }
    // Example: rssi -69 is strong, -70 is not.
    return rssi > WIFI_SIGNAL_THRESHOLD;
  }

  public boolean isWifiGood() {
    // A degraded tracker returns true at once, skipping the activity checks.
    if (wifiDnsTimes.isDegraded()) {
      return true;
    }
    // Wi-fi is good if either connects or reads reached their thresholds within the last 2000 ms.
    boolean hasConns = hasRecentConnections(ConnectionType.WIFI,
        bondingConfig.getIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_CONNECTIONS_THRESHOLD), 2000);
    boolean hasReads = hasRecentReads(ConnectionType.WIFI,
        bondingConfig.getIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_READS_THRESHOLD), 2000);
    boolean good = hasConns || hasReads;
    if (!good) {
      LOG.warn("wifi bad: hasConns={} hasReads={} signal=W{}/C{} connected=W{}/C{}", hasConns,
          hasReads, rssi, signalStrength, isWifiConnected(), isCellularConnected());
    }
    return good;
  }

  @Override
  public void start() {
    // Clears timing history and the cellular double-tap run so a fresh start is not judged by old
    // samples.
    wifiDnsTimes.clear();
    cellDnsTimes.clear();
    consecutiveCellDoubleTaps.set(0);
  }

  @Override
  public void setDebug(boolean enable) {
    LOG.warn("CP: use wifi while captive: {}", enable);
    // Sets the permission that isConnectionValid and shouldBindWifi check while captive.
    this.wifiAllowedWhileCaptive = enable;
  }

  @Override
  public boolean isRunning(boolean isCaptive) {
    LOG.warn("CP: captive: {}, was {}", isCaptive, captivePortal);
    boolean changed = false;
    // A change in captive state discards the previous permission, so it must be set again; the
    // return value tells whether the state changed.
    if (isCaptive != captivePortal) {
      changed = true;
      wifiAllowedWhileCaptive = null;
    }
    this.captivePortal = isCaptive;
    return changed;
  }

  @Override
  public void setEnabled(boolean isHeartbeat) {
    // Only stores the flag.
    this.dnsHeartbeatFlag = isHeartbeat;
  }

  public void setSignalStrength(int signalStrength) {
    // Used only in log output in the shown code.
    this.signalStrength = signalStrength;
  }

  @Override
  public void setWifiBondingPercent(String percent) {
    try {
      // A malformed string keeps the previous percentage.
      this.wifiBondingPercent = Integer.parseInt(percent);
    } catch (NumberFormatException e) {
      LOG.error("providePathManager: '"+percent+"' bad format");
    }
    LOG.warn("Wi-fi bonding percent: " + wifiBondingPercent);
    if (wifiBondingPercent > 100) {
      wifiBondingPercent = 100;
    }
    if (wifiBondingPercent < 0) {
      wifiBondingPercent = 0;
    }

    // wifiBondingPercent is the cellular share. Example: "30" gives weights 70 and 30, total 100;
    // "150" is clamped to 100, making the wi-fi weight 0 so every draw picks cellular.
    bondWeights[0] = 100 - wifiBondingPercent;
    bondWeights[1] = wifiBondingPercent;
    totalWeight = bondWeights[0] + bondWeights[1];
    LOG.debug("Load balancing pct: {}", percent);
  }

  public static class Heartbeat {

    /**
     * Compared by registerCallback with the idle threshold.
     */
    public long timestampMs;

    public Heartbeat(long epochMilli, long dnsRequestQueueTime) {
      timestampMs = epochMilli;
    }
  }

  public enum NetworkRequestState {
    INACTIVE,
    REQUESTING,
    RELEASING,
    AVAILABLE
  }

  @Override
  public void onConnected(PassThroughHandler handler) {
    // While double tapping, the closed connection leaves the wait list so the double-tap task no
    // longer restarts it.
    if (doubleTapEnabled) {
      LOG.debug("Closed id={} on {}", handler.getId(), handler.getType());
      removeHandler(handler);
    }
  }

  @Override
  public void onDisconnected(PassThroughHandler handler) {
    ConnectionType type = handler.getType();
    // Roaming is counted as cellular, so it takes part in the cellular streak.
    if (type == ConnectionType.ROAMING) {
      // Roaming counts as cellular
      type = ConnectionType.CELLULAR;
    }
    LOG.warn("onDoubleTapWin: id={}, connectionType={} statSource={}", handler,
        type, handler.getHost());

    if (doubleTapEnabled) {
      if (type == ConnectionType.CELLULAR) {
        handler.setBondMode(BondingMode.DOUBLETAPPED_CELLULAR);
        goodWifiRequestCount = 0;

        // The streak grows only while cellular is not primary; the second cellular win in a row
        // switches the primary to cellular.
        if (primaryConnectionType != ConnectionType.CELLULAR && consecutiveCellDoubleTaps.incrementAndGet() >= 2) {
          LOG.warn("DT: {} consecutive cellular DTs, requesting primary to cellular: signal={}/{}",
              consecutiveCellDoubleTaps.get(), rssi, signalStrength);
          switchPrimary(ConnectionType.CELLULAR);
          handler.setStatsPending(true);
        }
      } else if (type == ConnectionType.WIFI) {
        handler.setBondMode(BondingMode.WIFI_BONDING_ENABLED);
        onWifiGood();

        // With cellular primary, wi-fi must win more than 5 double taps and have a strong, freshly
        // refreshed signal before the primary returns to wi-fi.
        if (primaryConnectionType == ConnectionType.CELLULAR) {
          if (++goodWifiRequestCount > WIFI_GOOD_REQUEST_COUNT_TO_BOND) {
            if (isSignalStrong(true)) {
              LOG.debug("Wifi good: goodWifiRequestCount={}, rssi={}",
                  goodWifiRequestCount, rssi);
              switchPrimary(ConnectionType.WIFI);
            } else {
              LOG.debug("Wifi good: goodWifiRequestCount={}, rssi={} too low ",
                  goodWifiRequestCount, rssi);
            }
          } else {
            LOG.debug("Good wifi: goodWifiRequestCount={}", goodWifiRequestCount);
          }
        }
      } else {
        Asserts.assertWithMessage(false, "Unexpected connection type: " + type);
      }
    }
  }

  /**
   * Wi-fi double-tap wins, to be exceeded, before returning the primary to wi-fi.
   */
  private static final int WIFI_GOOD_REQUEST_COUNT_TO_BOND = 5;

  public ConnectionType otherConnectionType(ConnectionType oldType) {
    ConnectionType newType;
    // Wi-fi maps to cellular and any mobile type to wi-fi; NONE or null give null, and callers
    // then skip the other network.
    if (oldType == ConnectionType.WIFI) {
      newType = ConnectionType.CELLULAR;
    } else if (!ConnectionTypeInfo.isMobileType(oldType)) {
      Asserts.assertWithMessage(oldType == ConnectionType.NONE || oldType == null,
          "Unexpected network type: " + oldType);
      newType = null;
    } else {
      newType = ConnectionType.WIFI;
    }
    return newType;
  }
}
