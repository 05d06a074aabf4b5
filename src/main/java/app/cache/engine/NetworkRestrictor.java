package app.cache.engine;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.settings.SettingKey;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * Enforces network restrictions.
 */
public class NetworkRestrictor {
    /**
     * Logger
     */
    public static final Logger log = MoboLogger.INSTANCE.getLogger(NetworkRestrictor.class.getSimpleName());

    /**
     * A list of host patterns.
     */
    public Set<Pattern> hostWhitelist;

    /**
     * A list of host patterns.
     */
    public Set<Pattern> hostBlacklist;    

    /**
     * A whitelist of app ids.
     */
    public Set<Integer> appWhitelist = null;

    /**
     * A blacklist of app ids.
     */
    public Set<Integer> appBlacklist = null;

    /**
     * For resolving appids.
     */
    public final IdResolver appResolver;

    /**
     * The name of this app.
     */
    public final String selfApp;
    
    /**
     * Settings consulted for whether restriction is enabled.
     */
    public final SettingsStore2 settings;    

    /**
     * Creates a new restrictor.
     */
    public NetworkRestrictor(MoboConfig config, IdResolver resolver, String moboApp, SettingsStore2 appPreferences) {
        this.appResolver = resolver;
        this.selfApp = moboApp;
        this.settings = appPreferences;
        // Lists are built once at construction; call loadConfig again to pick up changes.
        loadConfig(config.getGlobal());
    }

    /**
     * Whether 'apps' contains the app id.
     * 
     * @param appId the appid.
     * @param apps      the apps
     * @return whether 'apps' contains the app id; false if 'apps' is {@code null}.
     */
    public final boolean containsApp(int appId, Set<Integer> apps) {
        // A null set means that list is not configured, which differs from an empty set.
        if (apps == null) {
            return false;
        }
        return apps.contains(appId);        
    }

    /**
     * Whether the app is blocked.
     * 
     * @param appId       the app id.
     * @param url         the url
     * @return whether the app or the url is blacklisted.
     */
    public final boolean isBlocked(int appId, String url) {
        return containsApp(appId, this.appBlacklist) 
            || matchesAny(url, this.hostBlacklist);
    }

    /**
     * Whether the url matches any of the patterns.
     * 
     * @param url the url
     * @param set the patterns
     * @return whether the url matches.
     */
    public final boolean matchesAny(String url,  Set<Pattern> set) {
        if (set != null) {
            if (url != null) {
                Iterator<Pattern> i = set.iterator();
                while (i.hasNext()) {
                    Pattern pattern = i.next();
                    if (pattern.matcher(url).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the restrict network setting is enabled and a whitelist is configured.
     * 
     * @return whether restriction is active.
     */
    public final boolean isRestrictionActive() {
        // With neither whitelist configured, restriction is off even when the setting is on.
        return this.settings.getBooleanValue(SettingKey.RESTRICT_NETWORK_ENABLED) &&
               ((this.appWhitelist != null) || (this.hostWhitelist != null));
    }

    /**
     * Whether the app/url are allowed access.
     * 
     * @param appId the uid of the app.
     * @param url         the url
     * @return whether the app is allowed.
     */
    public boolean isAllowed(int appId, String url) {
        // When restriction is inactive everything is allowed, including blacklisted apps and
        // hosts.
        boolean isAllowed = isRestrictionActive();
        if (!isAllowed) {
            return true;
        }
        // Allowed only when the app or url is whitelisted and neither is blacklisted; the
        // blacklist wins.
        return ((!containsApp(appId, this.appWhitelist)) && (!matchesAny(url, this.hostWhitelist))) || isBlocked(appId, url)  ? false : true;
    }

    /**
     * Updates the set of apps.
     * 
     * @param config the configuration
     * @param appName the app name
     * @param include whether to include
     * @param appId the appid.
     */
    public void updateAppList(MoboConfig config, String appName, Boolean include, int appId) {
        // Without a configured whitelist nothing is updated, not even the blacklist.
        if (this.appWhitelist == null)
            return;

        if (include) {
            // Adding to appWhiteList.
            String[] whitelist = config.getGlobal().getRestrictNetworkConfig().getAppWhitelist();
            for (String app : whitelist) {
                if (app.equals(appName)) {
                    log.warn("Adding app to whitelist: {}", appName);
                    this.appWhitelist.add(appId);
                    break;
                }
            }

            // Also add it to the blacklist if it's configured there.
            if (config.getGlobal().getRestrictNetworkConfig().getAppBlacklist() != null) {
                String[] appBlacklist = config.getGlobal().getRestrictNetworkConfig().getAppBlacklist();
                for (String app : appBlacklist) {
                    if (app.equals(appName)) {
                        log.warn("Adding app to blacklist: {}", appName);
                        // appBlacklist is created here if the blacklist was unconfigured at load
                        // time but configured now.
                        if (this.appBlacklist == null) {
                            this.appBlacklist = new HashSet<Integer>();
                        }
                        this.appBlacklist.add(appId);
                        break;
                    }
                }
            }
        } else {
            // Removing from appWhiteList.
            if (this.appWhitelist.remove(appId)) {
                log.warn("Removing app from whitelist: {}", appName);
            }
            // Also remove it from the blacklist if it's there.
            if (this.appBlacklist != null) {
                if (this.appBlacklist.remove(appId)) {
                    log.warn("Removing app from blacklist: {}", appName);
                }
            }           
        }
    }

    /**
     * Builds the set of app ids.
     * 
     * @param name    the app names; {@code null} gives {@code null}
     * @param type    the list type, for logging
     * @param addSelf whether to add this app too
     */
    public final Set<Integer> buildAppSet(String[] name, String type, boolean addSelf) {
        Set<Integer> set;
        
        // Null names give a null set, meaning unconfigured, as opposed to an empty one.
        log.warn("Updating {} apps: {}", type, name);
        if (name != null) {
            set = new HashSet<Integer>();
            for (String n: name) {
                try {
                    int appId = this.appResolver.resolveId(n);
                    set.add(appId);
                } catch (NotFoundException e) {
                    // Unresolved names are skipped, so the set may be smaller than the configured
                    // list.
                    log.error("Skipping unknown app: {}", n);
                }
            }
            // The whitelist always includes this app itself so its own traffic is not cut off.
            if (addSelf) {
                try {
                    int appId = this.appResolver.resolveId(selfApp);
                    set.add(appId);
                } catch (NotFoundException e) {
                    log.error("Unable to " + type + " self: " + selfApp);
                } 
            }
            log.warn("Setting app {}: {}", type, set.toString());  
        } else {
            set = null;
        }
        return set;
    }

    /**
     * Handles updating the configuration.
     */
    public void loadConfig(GlobalConfig config) {
        // Whitelists.
        this.appWhitelist = buildAppSet(
            config.getRestrictNetworkConfig().getAppWhitelist(), "whitelist", true);

        this.hostWhitelist = buildHostPatterns(
            config.getRestrictNetworkConfig().getHostWhitelistRegex(), "whitelist");

        // Blacklists.
        this.appBlacklist = buildAppSet(
            config.getRestrictNetworkConfig().getAppBlacklist(), "blacklist", false);

        this.hostBlacklist = buildHostPatterns(
            config.getRestrictNetworkConfig().getHostBlacklistRegex(), "blacklist");          
    }

    /**
     * Compiles the list of host patterns.
     */
    public final Set<Pattern> buildHostPatterns(String[] hostPatterns, String type) {
        Set<Pattern> patterns;
        
        log.warn("Updating {} hosts: {}", type, hostPatterns);
        if (hostPatterns != null) {
            patterns = new HashSet<Pattern>();
            // Invalid regexes are skipped; patterns must match the whole url, not just a part of
            // it.
            for (String s: hostPatterns) {
                try {
                    patterns.add(Pattern.compile(s));
                } catch (PatternSyntaxException e) {
                    log.error("Skipping bad host pattern: {}, {}", s, e.getMessage());
                }
            }
            log.warn("Setting app {}: {}", type, patterns.toString());  
        } else {
            patterns = null;
        }
        return patterns;
    }    
}
