/*
 * Catalogue of stored settings: each constant ties a storage key string to a value type, a
 * sensitive flag and a persistent flag. A constant declared with a string uses that string as its
 * key. A constant declared with flags only takes its key from its own name, lowercased with
 * English rules. Once every constant exists, the static block indexes them all by key into an
 * unmodifiable map, and findByKey reads that map. Lookup by stored key (findByKey) and lookup by
 * constant name (valueOf) are therefore separate paths over different strings. All fields are
 * final and set once in a constructor, so the enum holds no mutable state.
 */
package app.settings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * values() returns the constants in declaration order, so that order fixes ordinal() and the order
 * in which the static block fills BY_KEY. A new constant needs no other registration: declaring it
 * here with any constructor form puts it in the index automatically, with no other list to update.
 */
public enum SettingKey
{
	/**
	 * Two-argument string form: the string is stored as the key exactly as written, sensitive
	 * defaults to false and persistent to true, through the chain of constructors below. So
	 * findByKey("savetosd") returns SAVE_TO_SDCARD, while SettingKey.valueOf needs
	 * "SAVE_TO_SDCARD"; for string-form constants the key and the constant name are unrelated
	 * strings.
	 */
	SAVE_TO_SDCARD          ("savetosd",                               PrefDataType.BOOLEAN),
	MMC_AGENT_GUID          ("mmc_agent_guid",                         PrefDataType.STRING),
	MMC_OWNER_GUID          ("mmc_owner_guid",                         PrefDataType.STRING),
	/**
	 * Keys mix camelCase and snake_case ("allowDisable" next to "enable_on_reboot"). findByKey
	 * compares exactly and case-sensitively through HashMap.get, so "allowdisable" or
	 * "ALLOWDISABLE" returns null rather than this constant.
	 */
	ALLOW_DISABLE           ("allowDisable",                           PrefDataType.BOOLEAN),
	ENABLE_ON_REBOOT        ("enable_on_reboot",                       PrefDataType.BOOLEAN),
	LOG_LEVEL               ("log_level",                              PrefDataType.STRING),
	ENABLED                 ("enabled",                                PrefDataType.BOOLEAN),
	PROXY_USE_GLOBALPROXY   ("useGlobalProxy",                         PrefDataType.BOOLEAN),
	/**
	 * The key is just "state". BY_KEY holds one constant per key string, so if a later constant
	 * were declared with "state" it would replace this entry in the map, and findByKey("state")
	 * would stop returning PROXY_STATE even though valueOf("PROXY_STATE") would still work.
	 */
	PROXY_STATE             ("state",                                  PrefDataType.INT),
	CACHE_CLEAR_FLAG        ("pref_clear_cache",                       PrefDataType.BOOLEAN),
	CACHE_PERCENT           ("pref_cache_percent",                     PrefDataType.INT),
	/**
	 * The key text does not follow the constant name, so code that stores or reads this value must
	 * use getKey() or the key field; name() and toString() both return "DEVELOPER_MODE", which
	 * findByKey does not recognise and would answer with null.
	 */
	DEVELOPER_MODE          ("pref_unlock_dev",                        PrefDataType.INT),
	/**
	 * STRINGSET entries hold a set of strings rather than a single scalar; the type field and
	 * getType() are what tell callers which kind of value sits under the key "alternateWhitelist".
	 */
	WHITELIST_ALTERNATE     ("alternateWhitelist",                     PrefDataType.STRINGSET),
	WHITELIST_CHECKBOX      ("pref_whitelist_checkbox",                PrefDataType.BOOLEAN),
	WHITELIST_SHOWN         ("pref_whitelist_shown",                   PrefDataType.BOOLEAN),
	EULA_NAVIGATED          ("navigated",                              PrefDataType.BOOLEAN),
	EULA_NOTIFICATION_SHOWN ("eula_notification_shown",                PrefDataType.INT),
	EULA_STATE              ("eula_state",                             PrefDataType.INT),
	EULA_SHOWN_TIME         ("eula_shown_time",                        PrefDataType.LONG),
	@Deprecated
	DEPRECATED_BYAPP                                  ("byApp",                                      PrefDataType.STRING),
	@Deprecated
	DEPRECATED_USE_CHROME_DCP_FORWARDING              ("useChromeDCPForwarding",                     PrefDataType.STRING),
	@Deprecated
	DEPRECATED_USE_CHROME_DCP_FORWARDING_CELLULAR_ONLY("useChromeDCPForwardingCellularOnly",         PrefDataType.STRING),
	CHROME_DCP_CACHING_ENABLE                         ("enableChromeDCPCaching",                     PrefDataType.BOOLEAN),
	GUI_NOTIFICATION_ICON_SHOW                        ("show_notification_bar",                      PrefDataType.BOOLEAN),
	GUI_PER_SITE_SHOWING                              ("show_per_site",                              PrefDataType.BOOLEAN),
	MMC_CLIENT_DISABLED                               ("mmc_client_disabled",                        PrefDataType.BOOLEAN),
	SECURITY_DIALOG_SHOWN                             ("security_dialog_shown",                      PrefDataType.BOOLEAN),
	DEVMODE_ASSERT_CRASH                              ("devmode_assert_crash",                       PrefDataType.BOOLEAN),
	ODB_REMOVED                                       ("odb_removed",                                PrefDataType.BOOLEAN),
	STATS_MMC_APPROVED_DETAILED_STATS                 ("mmc_approved_detailed_stats",                PrefDataType.BOOLEAN),
	STATS_BY_APP                                      ("statsByApp",                                 PrefDataType.BOOLEAN),
	STATS_POST_USAGE                                  ("send_usage_data",                            PrefDataType.BOOLEAN),
	STATS_MONTHLY_STATS_UPDATE                        ("monthly_stats_update",                       PrefDataType.LONG),
	/**
	 * Declared as STRING although most neighbouring entries are BOOLEAN; getType() reports STRING
	 * for "stats_enabled", and the type is fixed per constant, so every read and write of this key
	 * is described by that single value.
	 */
	STATS_ENABLED                     ("stats_enabled",                                               PrefDataType.STRING),
	STATUSCHECK_TIME                  ("pref_statuscheck_time",                                       PrefDataType.LONG),
	SOFTWAREUPDATECHECK_TIME          ("pref_softwareupdatecheck_time",                               PrefDataType.LONG),
	CLIENTENABLEDCHECK_TIME           ("pref_clientenabledcheck_time",                                PrefDataType.LONG),
	AUTOUPDATE_ENABLED                ("pref_autoupdate_enabled",                                     PrefDataType.BOOLEAN),
	LAST_SEEN_ENABLED_STATE           ("pref_last_seen_enabled_state",                                PrefDataType.BOOLEAN),
	APP_VERSION                       ("app_version",                                                 PrefDataType.STRING),
	DCP_POLLING_ENABLED               ("dcp_polling",                                                 PrefDataType.BOOLEAN),
	DCP_SERVER_REGION                 ("server_region"            ,                                   PrefDataType.STRING),
	DCP_SERVER_REGION_DEV             ("server_region_dev"        ,                                   PrefDataType.STRING),
	DCP_MAX_SERVER_QUOTA              ("max_server_quota",                                            PrefDataType.LONG),
	SERVER_QUOTA_EXPIRATION_DATE      ("server_quota_expiration_date",                                PrefDataType.LONG),
	/**
	 * Key "aoid" with type LONG. The entry OLDPREF_AOID further down has its own key,
	 * "preferences.agentOid", and its own map slot; the two entries share only their type, and
	 * nothing in this enum copies one value to the other.
	 */
	AOID                              ("aoid",                                                        PrefDataType.LONG),
	/**
	 * Three-argument string form with sensitive set to true; persistent still defaults to true
	 * through the four-argument constructor. Sensitive and persistent are independent flags, so
	 * this entry is both sensitive and persistent.
	 */
	PR_EMAIL                          ("pr_email",      true,                                         PrefDataType.STRING),
	CCPA_EMAIL                        ("ccpa_email",                                                  PrefDataType.STRING),
	PROBLEMREPORTCHECK_TIME           ("pref_problemreportcheck_time",                                PrefDataType.LONG),
	THROTTLING_WIFI_VIDEO             ("wifi_video_throttling",                                       PrefDataType.BOOLEAN),
	PREVIOUS_APP_VERSION              ("previous_app_version",                                        PrefDataType.STRING),
	/**
	 * Deprecated, but "maxkbps" still resolves through findByKey. CLEAR_MAX_KBPS and
	 * THROTTLING_MAX_KBPS_OVERRIDE further down have their own keys and types; none of them is an
	 * alias of this one.
	 */
	@Deprecated
	THROTTLING_MAX_KBPS               ("maxkbps"                  ,                                   PrefDataType.STRING),
	/**
	 * A STRINGSET key; like every two-argument string entry it is not sensitive and is persistent.
	 */
	UNEXPECTED_INITIALIZATION_TIMES   ("pref_unexpected_initialization_times",                        PrefDataType.STRINGSET),
	DISABLED_EXCESSIVE_RESTARTS       ("pref_disabled_excessive_restarts",                            PrefDataType.BOOLEAN),
	LAST_SHUTDOWN_TIMESTAMP           ("pref_last_shutdown_timestamp",                                PrefDataType.LONG),
	LAST_SHUTDOWN_PID                 ("last_shutdown_pid",                                           PrefDataType.INT),
	SHUTDOWN_TIMES                    ("shutdown_times",                                              PrefDataType.STRINGSET),
	NOT_RUNNING_SINCE_TIMESTAMP       ("pref_not_running_since_timestamp",                            PrefDataType.LONG),
	LAST_RESTART_TIMESTAMP            ("pref_last_restart_timestamp",                                 PrefDataType.LONG),
	DEBUG_MODE                        ("debug_mode",                                                  PrefDataType.STRING),
	LICENSE_ACTIVE                    ("pref_license_active",                                         PrefDataType.BOOLEAN),
	PRODUCT_UPDATE_TIME               ("pref_product_update_time",                                    PrefDataType.LONG),
	LICENSE_UPDATE_TIME               ("pref_license_update_time",                                    PrefDataType.LONG),
	TETHERING_DISALLOWED              ("pref_disallowed_tethering",                                   PrefDataType.BOOLEAN),
	PURCHASE_TO_MMC_STATE_KNOWN       ("pref_purchase_to_mmc_state_known",                            PrefDataType.BOOLEAN),
	NETWORK_OPERATOR                  ("network_operator",                                            PrefDataType.STRING),
	PAUSE_APP                         ("pausingApp",                                                  PrefDataType.STRING),
	DUPLICATE_RESPONSE                ("dup_response_detect",                                         PrefDataType.BOOLEAN),
	OPTIMIZATION_LEVEL                ("optimization_level",                                          PrefDataType.STRING),
	OPTIMIZATION_ROAMING_ONLY         ("optimization_roaming_only",                                   PrefDataType.BOOLEAN),
	WIFI_PRIVACY                      ("wifi_privacy",                                                PrefDataType.BOOLEAN),
	AUTO_SECURE_WIFIS                 ("auto_secure_wifis",                                           PrefDataType.BOOLEAN),
	MANUAL_MODE_CAN_GET_SSIDS         ("manual_mode_can_get_ssids",                                   PrefDataType.BOOLEAN),
	STASHED_ACTIVATION_GROUP          ("activation_group",                                            PrefDataType.STRING),
	DNS_SAFE_DNS_LEVEL                ("safe_dns_level",                                              PrefDataType.STRING),
	DNS_USE_SAFE_DNS                  ("use_safe_dns",                                                PrefDataType.BOOLEAN),
	DNS_EXPLICIT                      ("explicit_dns",                                                PrefDataType.BOOLEAN),
	DNS_METHOD                        ("dns_method",                                                  PrefDataType.STRING),
	DNS_PRIMARY_DNS_IP                ("primary_dns_ip",                                              PrefDataType.STRING),
	DNS_SECONDARY_DNS_IP              ("secondary_dns_ip",                                            PrefDataType.STRING),
	DNS_CUSTOM_TYPE                   ("dns_custom_method_type",                                      PrefDataType.STRING),
	DNS_PRIMARY_DNS_IP6               ("primary_dns_ip6",                                             PrefDataType.STRING),
	DNS_SECONDARY_DNS_IP6             ("secondary_dns_ip6",                                           PrefDataType.STRING),
	DNS_PREVENT_DOT                   ("dns_prevent_dot",                                             PrefDataType.BOOLEAN),
	DNS_PAUSE4DOT                     ("dns_pause4dot",                                               PrefDataType.BOOLEAN),
	EXTERNAL_IP                       ("external_ip",                                                 PrefDataType.STRING),
	HASVPN                            ("hasVpn",                                                      PrefDataType.BOOLEAN),
	VPN_REVOKED                       ("vpn_revoked",                                                 PrefDataType.BOOLEAN),
	SDK_OTHER_VPN_RUNNING             ("sdk_other_vpn_running",                                       PrefDataType.BOOLEAN),
	ZTNA_ENABLED                      ("ztna_enabled",                                                PrefDataType.BOOLEAN),
	SECURE_WIFI_DOWN_ACTIVITY_SHOWN   ("secure_wifi_down_activity_shown",                             PrefDataType.BOOLEAN),
	ACTIVATE_SECURE_WIFI_PURCHASING   ("activate_secure_wifi_purchasing",                             PrefDataType.BOOLEAN),
	USER_BLOCKED_DOMAINS              ("user_blocked_domains",                                        PrefDataType.STRINGSET),
	BLACKLIST_ENABLED                 ("blacklist_enabled",                       PrefDataType.BOOLEAN),
	BLACKLIST_LEVEL                   ("blacklist_protection_level",              PrefDataType.INT),
	WIFI_NETWORKS_TO_SECURE           ("networks_to_secure",                      PrefDataType.STRING),
	/**
	 * A separate key from CACHE_PERCENT ("pref_cache_percent" versus "pref_cache_percent_new"),
	 * with a different type, STRING rather than INT; the enum keeps them as two independent map
	 * entries.
	 */
	CACHE_PERCENTAGE_NEW              ("pref_cache_percent_new",                  PrefDataType.STRING),
	UPGRADE_TO_BLACKLIST              ("upgrade_to_blacklist",                    PrefDataType.BOOLEAN),
	DATA_SAVINGS_LEVEL_UI             ("data_savings_level_ui",                   PrefDataType.STRING),
	CLEAR_BLOCKED_SITES               ("clear_blocked_sites",                     PrefDataType.BOOLEAN),
	COPY_APPDATA                      ("copy_appdata",                            PrefDataType.BOOLEAN),
	SHOW_PREFS                        ("show_preferences",                        PrefDataType.STRING),
	/**
	 * The key is only the bare prefix "pref_". findByKey matches whole strings, so keys that
	 * merely start with it, such as "pref_clear_cache", resolve to their own constants and never
	 * to this one; only the exact five-character string maps here.
	 */
	@Deprecated
	BOKU_KEY                          ("pref_",                                   PrefDataType.STRING),
	LICENSES_SERVER_REACHABLE         ("pref_licenses_server_reachable",          PrefDataType.BOOLEAN),
	LAST_REACHED_LICENSES_SERVER      ("pref_last_reached_licenses_server",       PrefDataType.LONG),
	ALLOW_WIFI_COMPRESSION            ("pref_allow_wifi_compression",             PrefDataType.BOOLEAN),
	DETECT_USER_ACTIVITY              ("pref_display_user_activity",              PrefDataType.BOOLEAN),
	FAST_ACTIVITY_IGNORES_RESPONSIVE_WIFI("fast_activity_ignores_responsive_wifi",PrefDataType.BOOLEAN),
	THROW_RUNTIME_EXCEPTION           ("pref_throw_runtime_exception",            PrefDataType.BOOLEAN),
	DATA_WHITELIST_CONFIG_HASH        ("data_config_whitelist_hash",              PrefDataType.INT),
	CLEAR_MAX_KBPS                    ("pref_clear_maxkbps",                      PrefDataType.BOOLEAN),
	TRACE_DUMP                        ("trace_dump",                              PrefDataType.BOOLEAN),
	ENABLED_BANDWIDTH_MANAGEMENT_CONFIGS("enabled_bandwidth_management_configs",  PrefDataType.STRINGSET),
	THROTTLING_MAX_KBPS_OVERRIDE      ("throttling_max_kbps_override",            PrefDataType.STRING),
	READ_PHONE_STATE_PROMPTED         ("read_phone_state_prompted",               PrefDataType.BOOLEAN),
	ACCESS_COARSE_LOCATION_PROMPTED   ("access_coarse_location_prompted",         PrefDataType.BOOLEAN),
	ACCESS_FINE_LOCATION_PROMPTED     ("access_fine_location_prompted",           PrefDataType.BOOLEAN),
	/**
	 * Flag-only form: no key is passed, so the constructor derives it from the name, giving
	 * "access_background_location_prompted"; sensitive is false, and persistent defaults to true
	 * through the three-argument flag constructor.
	 */
	ACCESS_BACKGROUND_LOCATION_PROMPTED(false,                                    PrefDataType.BOOLEAN),
	ACTIVITY_RECOGNITION_PERMISSION_PROMPTED(false,                               PrefDataType.BOOLEAN),
	INTRO_NEW_FEATURES                ("intro_new_features",                      PrefDataType.BOOLEAN),
	READ_PHONE_STATE_PERMISSION_PROMPT_MILLS("read_phone_state_permission_prompt_mills",  PrefDataType.LONG),
	@Deprecated
	RESUBSCRIBE                       ("pref_resubscribe",                        PrefDataType.BOOLEAN),
	FCM_TOKEN                         ("fcm_token",                               PrefDataType.STRING),
	SSID                              ("ssid",                                    PrefDataType.STRING),
	@Deprecated
	LAST_SECURE_WIFI_SINGLE_EXPIRATION_CHECKED("pref_last_secure_wifi_single_expiration_checked", PrefDataType.LONG),
	@Deprecated
	LAST_SECURE_WIFI_SUB_EXPIRATION_CHECKED   ("pref_last_secure_wifi_sub_expiration_checked",    PrefDataType.LONG),
	LAST_LICENSE_CHECK_TIME           ("last_license_check_time",                 PrefDataType.LONG),
	WIFI_LOADBAL_ENABLED              ("wifi_loadbal_enabled",                    PrefDataType.BOOLEAN),
	/**
	 * This STRING entry and the INT entry WIFI_LOADBAL_WIFITHRESHOLD two lines down use different
	 * keys ("wifi_loadbal_wifithreshold_stub" and "wifi_loadbal_wifi_threshold"), so they are
	 * stored and looked up separately; nothing in this enum keeps their values in step.
	 */
	WIFI_LOADBAL_PERCENT              ("wifi_loadbal_percent",                    PrefDataType.STRING),
	WIFI_LOADBAL_WIFITHRESHOLD_STRING ("wifi_loadbal_wifithreshold_stub",         PrefDataType.STRING),
	WIFI_LOADBAL_WIFITHRESHOLD        ("wifi_loadbal_wifi_threshold",             PrefDataType.INT),
	WIFI_LOADBAL_ROAMING              ("wifi_loadbal_roaming",                    PrefDataType.BOOLEAN),
	WIFI_RSSI_AUTOSWITCH              ("wifi_rssi_autoswitch",                    PrefDataType.BOOLEAN),
	BOND_SWITCH_RESETHANDLERS         ("bond_switch_resethandlers",               PrefDataType.BOOLEAN),
	DOUBLE_TAP                        ("double_tap",                              PrefDataType.BOOLEAN),
	DOUBLE_TAP_MINRSSI                ("doubletap_minrssi",                       PrefDataType.STRING),
	/**
	 * Derived key "track_dead_zones", placed among constants that spell out their keys; both forms
	 * can be mixed freely, because each constant sets its own key field before the static index is
	 * built.
	 */
	TRACK_DEAD_ZONES                  (false,                                     PrefDataType.BOOLEAN),
	DOUBLE_TAP_GOOD_WIFI_CONNECTIONS_THRESHOLD("doubletap_good_wifi_connections_threshold", PrefDataType.INT),
	DOUBLE_TAP_GOOD_WIFI_READS_THRESHOLD("doubletap_good_wifi_reads_threshold",   PrefDataType.INT),
	EVENT_NOTIFICATION_LISTENERS      ("event_notification_listeners",            PrefDataType.STRINGSET),
	BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS("blocked_traffic_pending_notifications",PrefDataType.STRINGSET),
	PAUSED_DISALLOWED_SIM             ("paused_disallowed_sim",                   PrefDataType.BOOLEAN),
	PERM_PROMPTED                     ("permission_prompted",                     PrefDataType.BOOLEAN),
	VPN_USER_CANCELLED                ("vpn_user_cancelled",                      PrefDataType.BOOLEAN),
	UPDATE_NOTIFICATION_DISMISS_TIMES ("update_notification_shown_times",         PrefDataType.INT),
	LAST_UPDATE_NOTIFICATION_SHOWN_TIME("last_update_notification_shown_time",    PrefDataType.LONG),
	UPDATE_NOTIFICATION_INTERVAL_TIME_MILLIS("update_notification_interval_time_millis",PrefDataType.LONG),
	LATEST_VERSION_AVAILABLE          ("latest_version_available",                PrefDataType.STRING),
	@Deprecated
	FREE_PERIOD                       ("free_period",                             PrefDataType.INT),
	MMC_ADDRESS                       ("mmc_value",                               PrefDataType.STRING),
	DOWNLOAD_URL                      ("download_url",                            PrefDataType.STRING),
	ADMIN_URL                         ("admin_url",                               PrefDataType.STRING),
	PROBLEM_REPORT_SSL                ("problem_report_ssl",                      PrefDataType.BOOLEAN),
	BILLING_METHOD                    ("billing_method",                          PrefDataType.STRING),
	FORWARD_ALL_CELLULAR_TRAFFIC      ("forward_all_cellular_traffic",            PrefDataType.BOOLEAN),
	RESTRICT_NETWORK_ENABLED          ("restrict_network_enabled",                PrefDataType.BOOLEAN),
	FREE_PERIOD_DIALOG_SHOWN          ("free_period_dialog_shown",                PrefDataType.BOOLEAN),
	FREE_PERIOD_EXPIRATION            ("free_period_expiration",                  PrefDataType.STRING),
	PROTECT_SECURE_WIFIS              ("protect_secure_wifis",                    PrefDataType.BOOLEAN),
	AUTO_WHITELIST_SECURE_WIFIS       ("auto_whitelist_secure_wifis",             PrefDataType.BOOLEAN),
	SWF_TEMPORARILY_DISABLED_FOR_SSID ("swf_temporarily_disabled_for_ssid",       PrefDataType.BOOLEAN),
	UNEXPECTED_SHUTDOWN_REASON        ("unexpected_shutdown_reason",              PrefDataType.STRING),
	LICENSES_TO_RESUBSCRIBE           ("licenses_to_resubscribe",                 PrefDataType.STRINGSET),
	RESUBSCRIBE_TIME                  ("resubscribe_time",                        PrefDataType.LONG),
	RESUBSCRIBE_COMM_ERROR            ("resubscribe_comm_error",                  PrefDataType.BOOLEAN),
	WIFI_CACHING                      ("wifi_caching",                            PrefDataType.BOOLEAN),
	BACKGROUND_EXECUTION_LIMITS_DETECTED       ("background_execution_limits_detected",       PrefDataType.BOOLEAN),
	BACKGROUND_EXECUTION_LIMITS_MMC_REPORTED   ("background_execution_limits_mmc_reported",   PrefDataType.BOOLEAN),
	/**
	 * Three entries with three keys and three types (LONG, BOOLEAN, STRING) for the same interval;
	 * each has its own map slot, and any link between their values is outside this enum.
	 */
	MMC_REQUEST_INTERVAL              ("mmc_request_interval",                    PrefDataType.LONG),
	MMC_REQUEST_INTERVAL_OVERRIDDEN   ("mmc_request_interval_overridden",         PrefDataType.BOOLEAN),
	MMC_REQUEST_INTERVAL_STRING       ("mmc_request_interval_string",             PrefDataType.STRING),
	NEVER_ASK_READ_PHONE_STATE_PERMISSION("never_ask_read_phone_state_permission",   PrefDataType.BOOLEAN),
	/**
	 * Flag-only form with a STRINGSET type: the derived key is "has_prompted_permissions_set", and
	 * the next entry becomes "never_ask_permissions_set" in the same way.
	 */
	HAS_PROMPTED_PERMISSIONS_SET      (false,                                     PrefDataType.STRINGSET),
	NEVER_ASK_PERMISSIONS_SET         (false,                                     PrefDataType.STRINGSET),
	PARTNER                           ("partner",                                 PrefDataType.STRING),
	BILLING_PROVIDER_INITIALIZED_LICENSES("billing_provider_initialized_licenses",PrefDataType.STRINGSET),
	CRASH_DEBUG                       ("crash_debug",                             PrefDataType.INT),
	SMF_ISACTIVEUSER_TIMESTAMP        ("smf_isactiveuser_timestamp",              PrefDataType.LONG),
	SMF_ISACTIVEUSER                  ("smf_isactiveuser",                        PrefDataType.BOOLEAN),
	SMF_CLIENT_ERROR_REQUEST_CODE     ("smf_client_error_request_code",            PrefDataType.INT),
	SMF_CLIENT_ERROR_ERROR_CODE       ("smf_client_error_error_code",             PrefDataType.INT),
	SMF_CLIENT_TMO_NON_XP             ("smf_client_tmo_none_xp",                  PrefDataType.BOOLEAN),
	SMF_SUBINFO_SUBID                 ("smf_subinfo_subid",                       PrefDataType.STRING),
	SMF_SUBINFO_BRAND                 ("smf_subinfo_brand",                       PrefDataType.STRING),
	SMF_SUBINFO_ACCT_STATUS           ("smf_subinfo_acct_status",                 PrefDataType.STRING),
	SMF_SUBINFO_STATUS                ("smf_subinfo_status",                      PrefDataType.STRING),
	SMF_SUBINFO_ACCT_TYPE             ("smf_subinfo_acct_type",                   PrefDataType.STRING),
	SMF_SUBINFO_ACCT_SUB_TYPE         ("smf_subinfo_acct_sub_type",               PrefDataType.STRING),
	SMF_SUBINFO_XP_STATUS             ("smf_subinfo_xp_status",                   PrefDataType.STRING),
	SMF_SUBINFO_CACHED_ERROR_MESSAGE  ("smf_subinfo_cached_error_message",        PrefDataType.STRING),
	SMF_SUBINFO_UPDATE_TIME_MILLS     ("smf_subinfo_update_time_mills",           PrefDataType.LONG),
	DISABLED_BILLING_METHODS          ("disabled_billing_methods",                PrefDataType.STRINGSET),
	DISH_SUBSCRIBER_ID                ("dish_subscriber_id",                      PrefDataType.STRING),
	DISH_SUBSCRIBER_LINE_ID           ("dish_subscriber_line_id",                 PrefDataType.STRING),
	DISH_CARRIER_STATUS               ("dish_carrier_status",                     PrefDataType.INT),
	DISH_SUBSCRIBER_STATUS            ("dish_subscriber_status",                  PrefDataType.INT),
	DISH_REFRESH_TIME                 ("dish_refresh_time",                       PrefDataType.LONG),
	MMC_BILLING_SUBSCRIBER_ID         ("mmc_billing_subscriber_id",               PrefDataType.STRING),
	SOFTWAREUPDATEMGR_INTERVAL        ("softwareupdatemgr_interval",              PrefDataType.LONG),
	MITM_DETECTION                    ("mitm_detection",                          PrefDataType.BOOLEAN),
	MITM_SIMULATE                     ("mitm_simulate",                           PrefDataType.BOOLEAN),
	ETP_BROWSER_ONLY_MODE             ("etp_browser_only_mode",                   PrefDataType.BOOLEAN),
	ETP_FORCE_PROXY_PROBE_FAIL        ("etp_force_proxy_probe_fail",              PrefDataType.BOOLEAN),
	/**
	 * Both deprecated LONG entries stay indexed, so their keys still resolve through findByKey and
	 * still report LONG from getType().
	 */
	@Deprecated
	SERVICE_PLAN_VERIFY_DATE          ("service_plan_verify_date",                PrefDataType.LONG),
	@Deprecated
	SERVICE_PLAN_VERIFY_START_TIME    ("service_plan_verify_start_time",          PrefDataType.LONG),
	LAST_NETWORK_TYPE                 ("last_network_type",                       PrefDataType.INT),
	EMBEDDED_YML_FILENAME             ("embedded_yml_filename",                   PrefDataType.STRING),
	BSSID                             ("bssid",                                   PrefDataType.STRING),
	NETWORK_ACCESS_POINT_ID           ("network_access_point_id",                 PrefDataType.LONG),
	USER_HAS_BEEN_PROMPTED_FOR_READ_PHONE_STATE_PERM("user_has_been_prompted_for_read_phone_state_perm", PrefDataType.BOOLEAN),
	READ_PHONE_STATE_LAST_PROMPT_AT_MILLIS("read_phone_state_last_prompt_at_millis", PrefDataType.LONG),
	TRACE_PACKETS                     ("trace_packets",                           PrefDataType.BOOLEAN),
	UPGRADE_SERVICE_PLAN_FIX          ("upgrade_service_plan_fix",                PrefDataType.BOOLEAN),
	DEVOPTION_OVERLAY_ENABLED         ("devoption_overlay_enabled",               PrefDataType.BOOLEAN),
	SHOW_BANDWIDTH_OVERLAY            ("show_bandwidth_overlay",                  PrefDataType.BOOLEAN),
	CLEANED_SERVICE_PLANS             ("cleaned_service_plans",                   PrefDataType.BOOLEAN),
	SOC_VERIFY_DATE                   ("boost_soc_verify_date",                   PrefDataType.LONG),
	SOC_FALLBACK_USED                 ("boost_soc_fallback_used",                 PrefDataType.BOOLEAN),
	SOC_COMPLIMENTARY_END_DATE        ("boost_soc_complimentary_start_date",      PrefDataType.LONG),
	TEST_OTHER_SOC_STATUS             ("test_other_soc_status",                   PrefDataType.BOOLEAN),
	TEST_INACTIVE_AGENT_STATUS        ("test_inactive_agent_status",              PrefDataType.BOOLEAN),
	SIMULATE_SMF_GET_SUBSCRIBER_FAILURE         ("simulate_smf_get_subscriber_failure",       PrefDataType.BOOLEAN),
	SIMULATE_SMF_GET_SUBSCRIBER_EXCEPTION       ("simulate_smf_get_subscriber_exception",     PrefDataType.STRING),
	SIMULATE_SMF_GET_FEATURE_FAILURE            ("simulate_smf_get_feature_failure",          PrefDataType.BOOLEAN),
	SIMULATE_SMF_GET_FEATURE_RETURN_EMPTY       ("simulate_smf_get_feature_return_empty",     PrefDataType.BOOLEAN),
	SIMULATE_SMF_GET_SUB_DAT_TOKEN_EXPIRATION   ("simulate_smf_get_dat_token_expiration",     PrefDataType.BOOLEAN),
	AGENT_NAI                         ("agent_nai",                               PrefDataType.STRING),
	PLACE_SHIFTING                    ("place_shifting",                          PrefDataType.BOOLEAN),
	/**
	 * The key "activation_email" leaves out the "_sent" in the constant name; lookups must use the
	 * key string, and findByKey("activation_email_sent") returns null.
	 */
	ACTIVATION_EMAIL_SENT             ("activation_email",                        PrefDataType.BOOLEAN),
	/**
	 * a queue of messages for agent util task results
	 */
	AGENT_UTIL_TASK_RESULT_QUEUE      ("agent_util_task_result_queue",            PrefDataType.STRING),
	SETUP_WIFI_STATE_IGNORED          ("setup_wifi_state_ignored",                PrefDataType.BOOLEAN),
	MMC_WAITING_FOR_REGISTRATION      ("mmc_waiting_for_registration",            PrefDataType.BOOLEAN),
	UNAVAILABLE_SOCS                  ("unavailable_socs",                        PrefDataType.STRINGSET),
	REDUCED_BILLING_PROVIDER_CHECK    ("reduced_billing_provider_check",          PrefDataType.BOOLEAN),
	HAS_USED_FREE_TRIAL               ("has_used_free_trial",                     PrefDataType.BOOLEAN),
	MANAGE_NETWORKS_ALLOWED           ("manage_networks_allowed",                 PrefDataType.BOOLEAN),
	UI_SHOW_SAVERS                    ("ui_show_savers",                          PrefDataType.BOOLEAN),
	NOTIFY_OPEN_WIFI                  ("notify_open_wifi",                        PrefDataType.BOOLEAN),
	BOOST_OPEN_WIFI_SSID              ("boost_open_wifi_ssid",                    PrefDataType.STRING),
	BOOST_OPEN_WIFI_NOTIFICATION_TIME ("boost_open_wifi_notification_time",       PrefDataType.LONG),
	LAST_PROTECTED_WIFI_SSID          ("last_protected_wifi_ssid",                PrefDataType.STRING),
	LAST_PROTECTED_WIFI_TIME          ("last_protected_wifi_time",                PrefDataType.LONG),
	AUTO_EXCLUDED_APPS                ("auto_excluded_apps",                      PrefDataType.STRINGSET),
	SSID_AUTO_SECURE_WHITELIST        ("ssid_auto_secure_list",                   PrefDataType.STRINGSET),
	SSID_AUTO_SECURE_BLACKLIST        ("ssid_auto_secure_blacklist",              PrefDataType.STRINGSET),
	OPTIMIZE_OPTED_IN                 ("optimize_opted_in",                       PrefDataType.BOOLEAN),
	LAST_PR_RESULT                    ("pr_send_result",                          PrefDataType.STRING),
	DEVICE_GUID                       ("device_guid",                             PrefDataType.STRING),
	DEVICE_NAME                       ("device_name",                             PrefDataType.STRING),
	APP_BUNDLE_ID                     ("app_bundle_id",                           PrefDataType.STRING),
	APP_DISPLAY_NAME                  ("app_display_name",                        PrefDataType.STRING),
	SDK_VERSION                       ("sdk_version",                             PrefDataType.STRING),
	WIFI_BONDING_POLICY               ("wifi_bonding_policy",                     PrefDataType.STRING),
	LOAD_BALANCE_THROTTLED_REQUESTS   ("load_balance_throttled_requests",         PrefDataType.BOOLEAN),
	/**
	 * Flag-only form: the key becomes "bond_keep_vpn_on_cellular", and the next constant becomes
	 * "show_bond_notifications"; both are non-sensitive and persistent.
	 */
	BOND_KEEP_VPN_ON_CELLULAR                                                                 (false, PrefDataType.BOOLEAN),
	SHOW_BOND_NOTIFICATIONS                                                                   (false, PrefDataType.BOOLEAN),
	DISABLE_MMC_REPORTING             ("disable_mmc_reporting",              PrefDataType.BOOLEAN),
	SIMULATE_VALIDATION_ERROR         ("simulate_validation_error",          PrefDataType.BOOLEAN),
	DEVICE_GUID_TYPE                  ("device_guid_type",                   PrefDataType.STRING),
	SIMULATE_PROVIDER_SUBSCRIPTION_RETRY("simulate_provider_subscription_retry", PrefDataType.BOOLEAN),
	LAST_NETWORK_CHANGE_TIME          ("last_network_change_time",           PrefDataType.LONG),
	LAST_LICENSE_RESTORE_ATTEMPT_TIME ("last_license_restore_attempt_time",  PrefDataType.LONG),
	BP_QUERY_INTERVAL                 ("bp_query_interval",                  PrefDataType.LONG),
	BP_QUERY_INTERVAL_OVERRIDDEN      ("bp_query_interval_overridden",       PrefDataType.BOOLEAN),
	BP_QUERY_INTERVAL_STRING          ("bp_query_interval_string",           PrefDataType.STRING),
	/**
	 * A LONG value and its STRING counterpart on the next line live under two keys,
	 * "billing_sub_grace_period_ms" and "billing_sub_grace_period_ms_string", with no conversion
	 * between them here.
	 */
	BILLING_SUB_GRACE_PERIOD_MS       ("billing_sub_grace_period_ms",        PrefDataType.LONG),
	BILLING_SUB_GRACE_PERIOD_MS_STRING("billing_sub_grace_period_ms_string", PrefDataType.STRING),
	SIMULATE_TOO_MANY_UNEXPECTEDINITS ("pref_simulate_too_many_unexpectedinits", PrefDataType.BOOLEAN),
	PREVENT_DISABLE_ON_TOO_MANY_UNEXPECTEDINITS("prevent_disable_on_too_many_unexpectedinits", PrefDataType.BOOLEAN),
	ITUNES_SUB_GRACE_PERIOD_MS        ("itunes_sub_grace_period_ms",         PrefDataType.LONG),
	GRACE_PERIOD_OVERRIDDEN           ("grace_period_overridden",            PrefDataType.BOOLEAN),
	SERVICE_MANAGER_STATE_INITIALIZED ("svc_mgr_state_initialized",         PrefDataType.BOOLEAN),
	BILLING_SIMULATE_SOC              ("billing_simulate_soc",               PrefDataType.BOOLEAN),
	COARSE_LOCATION_PERMISSION_DENIED ("coarse_location_permission_denied",  PrefDataType.BOOLEAN),
	FINE_LOCATION_PERMISSION_DENIED   ("fine_location_permission_denied",    PrefDataType.BOOLEAN),
	LAST_UNLICENSED_PROMPT_MILLS      ("last_unlicensed_prompt_mills",       PrefDataType.LONG),
	UNLICENSED_PROMPT_TEST            ("unlicensed_prompt_test",             PrefDataType.BOOLEAN),
	LAST_LOCATION_PERMISSION_PROMPT_MILLS("last_location_permission_prompt_mills", PrefDataType.LONG),
	FORCE_UPDATE_LICENSE              ("force_update_license",               PrefDataType.BOOLEAN),
	NETWORK_TRAFFIC_REDIRECTING_STATE ("network_traffic_redirecting_state",  PrefDataType.STRING),
	IS_WIFI_PRIVACY_ON                ("is_wifi_privacy_on",                 PrefDataType.BOOLEAN),
	FORCE_GET_MMC_MESSAGES            ("force_get_mmc_messages",             PrefDataType.BOOLEAN),
	DISABLE_PORT_BLOCKING             ("disable_port_blocking",              PrefDataType.BOOLEAN),
	/**
	 * The reminder and survey sets from here on are STRINGSET entries, each with its own explicit
	 * key; the OVERRIDE entries between them are plain BOOLEAN keys.
	 */
	SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID("scheduled_survey_reminders_notification_id",  PrefDataType.STRINGSET),
	SCHEDULED_SURVEY_REMINDERS_ID     ("scheduled_survey_reminders_id",      PrefDataType.STRINGSET),
	SURVEY_COMPLETED                  ("survey_completed",                   PrefDataType.STRINGSET),
	OVERRIDE_SURVEY_REMINDER_SCHEDULES("override_survey_reminder_schedules", PrefDataType.BOOLEAN),
	SCHEDULED_UPGRADE_REMINDERS_ID    ("scheduled_upgrade_reminders_id",     PrefDataType.STRINGSET),
	SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID("scheduled_upgrade_reminders_notification_id", PrefDataType.STRINGSET),
	OVERRIDE_UPGRADE_REMINDER_SCHEDULES("override_upgrade_reminder_schedules",PrefDataType.BOOLEAN),
	OVERRIDE_GENERIC_REMINDER_SCHEDULES("override_generic_reminder_schedules",PrefDataType.BOOLEAN),
	SCHEDULED_GENERIC_REMINDERS_ID    ("scheduled_generic_reminders_id",  PrefDataType.STRINGSET),
	SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS("scheduled_generic_reminders_notification_id", PrefDataType.STRINGSET),
	ACTIVATE_ALL_LICENSES_MINS        ("activate_all_licenses_mins",         PrefDataType.LONG),
	SET_UNDERLYING_NETWORK            ("set_underlying_network",         PrefDataType.BOOLEAN),
	FEATURE_OVERRIDE_SECURE           ("feature_override_secure",        PrefDataType.BOOLEAN),
	FEATURE_OVERRIDE_OPTIMIZE         ("feature_override_optimize",        PrefDataType.BOOLEAN),
	FEATURE_OVERRIDE_BOND             ("feature_override_bond",        PrefDataType.BOOLEAN),
	FEATURE_OVERRIDE_BLOCK            ("feature_override_block",        PrefDataType.BOOLEAN),
	FEATURE_OVERRIDE_ZTNA             ("feature_override_ztna",        PrefDataType.BOOLEAN),
	SETUP_WIZARD_STEPS_COMPLETED      ("setup_wizard_prefrences_completed", PrefDataType.STRINGSET),
	SETUP_WIZARD_SHOWN				  ("setup_wizard_shown", 			PrefDataType.BOOLEAN),
	SETUP_WIZARD_AUTO_ACTIVATION_TIMEOUT("setup_wizard_auto_activation_timeout", PrefDataType.BOOLEAN),
	MAIN_UI_SHOWN_WITH_LICENSE        ("main_ui_shown_with_license",         PrefDataType.BOOLEAN),
	UPGRADE_NOTIFICATIONS_SCHEDULED		("upgrade_notifications_scheduled", PrefDataType.BOOLEAN),
	ACTIVE_LICENSE_SOURCE          		("active_license_source",         PrefDataType.STRING),
	IN_APP_LICENSE_ACTIVATION           ("in_app_license_activation",         PrefDataType.BOOLEAN),
	SURVEY_REMINDER_SCHEDULER_SETUP_DATE("survey_reminder_scheduler_setup_date",       PrefDataType.LONG),

	/**
	 * Sensitive string-form entries: sensitive is true and persistent stays true. The sensitive
	 * flag is just a stored boolean exposed through getSensitive(); this enum attaches no handling
	 * of its own to it.
	 */
	USERS_FULL_NAME                   ("users_full_name",                             true, PrefDataType.STRING),
	USERS_EMAIL                       ("users_email",                             true, PrefDataType.STRING),
	/**
	 * The key is "activation_link", not the lowercased name. findByKey("activation_input") returns
	 * null, because derived keys are only computed for constants declared without a string.
	 */
	ACTIVATION_INPUT                  ("activation_link",                             true, PrefDataType.STRING),
	ACTIVATION_REQUIRED               ("activation_required",                         PrefDataType.BOOLEAN),
	SETUP_WIZARD_NEEDS_PROBLEM_REPORT ("setup_wizard_needs_problem_report",           PrefDataType.BOOLEAN),
	VPN_MTU                           ("vpn_mtu",                                     PrefDataType.STRING),
	CONNPOLLER_ALARM_INTERVAL         ("connpoller_alarm_interval",                   PrefDataType.INT),
	CANCELLED_LICENSES                ("cancelled_licenses",                          PrefDataType.STRINGSET),
	SIMULATE_UNSUBSCRIBE              ("simulate_unsubscribe",                        PrefDataType.BOOLEAN),
	SIMULATE_DNS_BLOCKING             ("simulate_dns_blocking",                       PrefDataType.BOOLEAN),
	SIMULATE_UNRESPONSIVE_WIFI_DNS    ("simulate_unresponsive_wifi_dns",              PrefDataType.BOOLEAN),
	/**
	 * Flag-only form; the derived key "simulate_unresponsive_cell_dns" follows the same pattern as
	 * the explicit "simulate_unresponsive_wifi_dns" on the line above, so the pair looks alike in
	 * storage even though they are built through different constructors.
	 */
	SIMULATE_UNRESPONSIVE_CELL_DNS    (false,                                         PrefDataType.BOOLEAN),
	SIMULATE_DOH_SSL_HANDSHAKE_EXCEPTION("simulate_doh_ssl_handshake_exception",      PrefDataType.BOOLEAN),
	SSID_IGNORE_SET                   ("ssid_ignore_set",                             PrefDataType.STRINGSET),
	LAST_CONNECTED_WIFI_SSID          ("last_connected_ssid",                         PrefDataType.STRING),
	LAST_CONNECTED_WIFI_TIME          ("last_connected_wifi_time",                    PrefDataType.LONG),
	/**
	 * INT entry under "subscription_period", with a separate STRING entry under
	 * "subscription_period_string" on the next line; each holds its own value.
	 */
	SUBSCRIPTION_PERIOD_MINUTES       ("subscription_period",                         PrefDataType.INT),
	SUBSCRIPTION_PERIOD_MINUTES_STRING("subscription_period_string",                  PrefDataType.STRING),
	SHOW_OLD_UI                       ("show_old_ui",                                 PrefDataType.BOOLEAN),
	DO_NOT_SELL                       ("do_not_sell",                                 PrefDataType.BOOLEAN),
	TEST_DO_NOT_SELL_URL              ("test_dns_url",                                PrefDataType.BOOLEAN),

	/**
	 * Deprecated but still indexed; FIRST_RUN_DATE on the next line is a different key
	 * ("first_run_date") of the same LONG type.
	 */
	@Deprecated
	IOS_FIRST_RUN_DATE                ("ios_first_run_date",                          PrefDataType.LONG),
	FIRST_RUN_DATE                    ("first_run_date",                              PrefDataType.LONG),
	HAS_CONSUMED_INSTALL_REFERRER     ("has_consumed_install_referrer",               PrefDataType.BOOLEAN),
	SHOW_GLOBAL_ENABLED_TOGGLE        ("show_global_enabled_toggle",                  PrefDataType.BOOLEAN),
	SHOW_FEATURES_ENABLED_TOGGLES     ("show_feature_enabled_toggles",                PrefDataType.BOOLEAN),
	HAS_SHOWN_SPLASH_SCREEN           ("has_shown_splash_screen",                     PrefDataType.BOOLEAN),
	CHECK_BONDING_ALLOWED             ("check_bonding_allowed",                       PrefDataType.BOOLEAN),
	ANDROID_ADVERTISING_ID            ("android_advertising_id",                      PrefDataType.STRING),
	SDK_ACTIVATION_INPUT              ("sdk_activation_input",                        PrefDataType.STRING),
	SDK_ACTIVATION_TYPE               ("sdk_activation_type",                         PrefDataType.STRING),
	ON_AUTH_CHANGE                    ("on_auth_change",                              PrefDataType.STRING),
	ON_PROTECTION_STATUS_CHANGE       ("on_protection_status_change",                 PrefDataType.STRING),
	ON_ZTNA_STATUS_CHANGE             ("on_ztna_status_change",                       PrefDataType.STRING),
	/**
	 * These three STRING entries use derived keys, "on_optimize_status_change",
	 * "on_bond_status_change" and "on_encrypt_status_change", which match the snake_case style of
	 * the explicit keys just above them.
	 */
	ON_OPTIMIZE_STATUS_CHANGE         (false,                                         PrefDataType.STRING),
	ON_BOND_STATUS_CHANGE             (false,                                         PrefDataType.STRING),
	ON_ENCRYPT_STATUS_CHANGE          (false,                                         PrefDataType.STRING),
	DEV_ZTNA_SELECTION                ("dev_ztna_selection",                          PrefDataType.INT),
	CAS_APIDOMAIN                     ("cas_apidomain",                               PrefDataType.STRING),
	SPS_ENTITLEMENTCODE               ("sps_entitlement_code",                        PrefDataType.STRING),
	SPS_REGISTRATIONID                ("sps_registration_id",                         PrefDataType.STRING),
	SPS_DEVICEINFO                    ("sps_device_info",                             PrefDataType.STRING),
	/**
	 * The explicit key is needed here to get this spelling: name() lowercased would give
	 * "sps_customerid", while the stored key is "sps_customer_id". Sensitive is true, persistent
	 * true.
	 */
	SPS_CUSTOMERID                    ("sps_customer_id",                  true,      PrefDataType.STRING),
	SPS_DEVICEID                      ("sps_device_id",                    true,      PrefDataType.STRING),
	SPS_AUTHNKEYID                    ("sps_authn_key_id",                 true,      PrefDataType.STRING),
	SPS_AUTHNKEY                      ("sps_authn_key",                    true,      PrefDataType.STRING),
	SPS_AUTHNKEYTYPE                  ("sps_authn_key_type",               true,      PrefDataType.STRING),
	SPS_AUTHZTOKEN                    ("sps_authz_token",                  true,      PrefDataType.STRING),
	SPS_AUTHZTOKEN_PROXY              ("sps_authz_token_proxy",            true,      PrefDataType.STRING),
	/**
	 * LONG timestamps under explicit keys; the key "sps_authz_token_refresh_time_millis" on the
	 * next line differs from the lowercased name "sps_authztokenrefreshtimemillis".
	 */
	SPS_AUTHZTOKEN_EXPIRATION_TIME_MILLIS ("sps_authz_token_expiration_time_millis", PrefDataType.LONG),
	SPS_AUTHZTOKENREFRESHTIMEMILLIS  ("sps_authz_token_refresh_time_millis", PrefDataType.LONG),
	SPS_CONFIGREFRESHTIMEMILLIS       ("sps_config_refresh_time_millis",              PrefDataType.LONG),
	SPS_USER_FNAME                    ("sps_user_fname",                   true,      PrefDataType.STRING),
	SPS_USER_LNAME                    ("sps_user_lname",                   true,      PrefDataType.STRING),
	SPS_LAST_EVENT_REPORTTIME         ("sps_last_event",                              PrefDataType.LONG),
	SPS_LAST_STAT_REPORTTIME          ("sps_last_stat",                               PrefDataType.LONG),
	ETP_FORCE_ONNET_TEST              ("force_onnet_test",                            PrefDataType.BOOLEAN),
	ETP_PROXYING_DISABLED             ("etp_proxying_disabled",                       PrefDataType.BOOLEAN),
	APA_USER_EMAIL                    ("apa_user_email",                   true,      PrefDataType.STRING),
	APA_CONNECTOR_PRIVATE_KEY         ("apa_connector_private_key",         true,      PrefDataType.STRING),
	APA_CONFIG_VERSION                ("apa_config_version",                true,      PrefDataType.STRING),
	IS_SUPPORTED_VERSION              ("is_supported_version",                        PrefDataType.BOOLEAN),
	SIMULATE_NOT_SUPPORTED_CLIENT_VERSION("simulate_not_supported_client_version",    PrefDataType.BOOLEAN),
	SIMULATE_STATUS_CODE              ("simulate_status_code",                        PrefDataType.STRING),
	SPS_LAST_DNS_STAT_REPORT          ("sps_last_dns_stat_report",                    PrefDataType.LONG),
	/**
	 * Three-argument flag form: the key is derived as "sps_avg_dns_response_time", sensitive is
	 * false, and the final false makes persistent false. The next entry is built the same way, as
	 * "sps_dns_response_count".
	 */
	SPS_AVG_DNS_RESPONSE_TIME         (false,                                         PrefDataType.LONG, false),
	SPS_DNS_RESPONSE_COUNT            (false,                                         PrefDataType.LONG, false),
	IS_PROTECTION_STATUS_ON_NET       ("is_protection_status_on_net",                 PrefDataType.BOOLEAN),
	IS_PROTECTION_STATUS_OFF_NET      ("is_protection_status_off_net",                PrefDataType.BOOLEAN),
	/**
	 * Sibling entries differ in type: the DNS and PROXY entries are INT while PROVIDER_GOOD is
	 * BOOLEAN, so getType() must be checked per key rather than assumed from the naming.
	 */
	IS_CASCLIENTSTATE_DNS_GOOD        ("is_casclientstate_dns_good",                  PrefDataType.INT),
	IS_CASCLIENTSTATE_PROXY_GOOD      ("is_casclientstate_proxy_good",                PrefDataType.INT),
	IS_CASCLIENTSTATE_PROVIDER_GOOD   ("is_casclientstate_provider_good",             PrefDataType.BOOLEAN),
	CASCLIENTSTATE_ACTIVEEXPLICITDNSTYPE("casclientstate_activeexplicitdnstype",      PrefDataType.INT),
	IS_PROTECTION_STATUS_SUSPENDED    ("is_protection_status_suspended",              PrefDataType.BOOLEAN),
	SPS_AUTHZTOKEN_INFO               ("sps_authztoken_info",                         PrefDataType.STRING),
	CASCLIENTSTATE_POLICYRESPONSE     ("casclientstate_policyresponse",               PrefDataType.STRING),
	DNS_HANDLER_SIMULATE_ERROR_CODE   ("dns_handler_simulate_error_code",   PrefDataType.INT),
	DNS_HANDLER_SIMULATE_ERROR_CODE_STRING("dns_handler_simulate_error_code_string",  PrefDataType.STRING),
	SIMULATE_DEVICE_SUSPENDED         ("simulate_device_suspended",         PrefDataType.BOOLEAN),
	SIMULATE_CLIENT_DISABLED_BY_ADMIN ("simulate_client_disabled_by_admin", PrefDataType.BOOLEAN),
	DNS_SERVER_NOT_ANSWERING_COUNT    ("dns_server_not_answering_count",    PrefDataType.LONG),
	AUTH_PROVIDER_NOT_AVAILABLE_COUNT ("auth_provider_not_available_count", PrefDataType.LONG),
	DNS64_SUPPORTED                   ("dns64_supported",                   PrefDataType.BOOLEAN),
	/**
	 * The key "ipv6_tunnel_routes" shares no wording with the constant name, so only that exact
	 * string reaches DNS64_ROUTES through findByKey.
	 */
	DNS64_ROUTES                      ("ipv6_tunnel_routes",                PrefDataType.STRINGSET),
	INTERFACE_ADDRESSES_WIFI          ("interface_addresses_wifi",          PrefDataType.STRINGSET),
	INTERFACE_ADDRESSES_CELLULAR      ("interface_addresses_cellular",      PrefDataType.STRINGSET),
	EVENTREPORTER_LAST_ERROR_TIME     ("eventreporter_last_error_time",     PrefDataType.LONG),
	ETP_AX_DOT_IP                     ("etp_ax_dot_ip",                     PrefDataType.STRING),
	ETP_TRUE_CLIENT_IP                ("etp_true_client_ip",                PrefDataType.STRING),
	CAS_DISABLE_PERSISTENT_DEVICEGUID ("cas_disable_persistent_device_guid",PrefDataType.BOOLEAN),
	PROTECTED_NETWORK_ID              ("protected_network_id",              PrefDataType.STRING),
	/**
	 * These two keys differ by a single letter, yet each is its own map entry;
	 * findByKey("protcted_network_id") returns PROTECTED_NETWORK_ID_PREVIOUS, and
	 * findByKey("protected_network_id") returns PROTECTED_NETWORK_ID.
	 */
	PROTECTED_NETWORK_ID_PREVIOUS     ("protcted_network_id",               PrefDataType.STRING),
	PAUSE_ON_STARTUP                  ("pause_on_startup",                  PrefDataType.STRING),
	OVERRIDE_UPDATE_CHECK_INTERVAL    ("override_update_check_interval",    PrefDataType.INT),
	DEVOPTION_RESTART_SERVICE         ("pref_restart_service",              PrefDataType.BOOLEAN),
	DEVOPTION_RESTART_VPN             ("pref_restart_vpn",                  PrefDataType.BOOLEAN),
	FORCE_REPORT_ERROR_ON_DISABLE     ("check_force_report_error_on_disable",PrefDataType.BOOLEAN),
	DISABLE_NOTIFICATIONS             ("disable_notifications",             PrefDataType.BOOLEAN),
	DISABLE_IPV6_INTERFACE            ("disable_ipv6_interface",            PrefDataType.BOOLEAN),
	SIMULATE_IPV6_ENETUNREACH_ERRORS  ("simulate_ipv6_enetunreach_errors",  PrefDataType.BOOLEAN),
	POST_NOTIFICATION_PERM_PROMPTED   ("post_notification_permission_prompted",PrefDataType.BOOLEAN),
	DEVOPTION_DISABLE_AUTHZ_REFRESH   ("devoption_disable_authz_refresh",   PrefDataType.BOOLEAN),
	EXCLUDED_IPV4                     ("excluded_ipv4",                     PrefDataType.STRINGSET),
	EXCLUDED_IPV6                     ("excluded_ipv6",                     PrefDataType.STRINGSET),
	EXCLUDED_IPS_PENDING              ("excluded_ip_pending",               PrefDataType.BOOLEAN),
	SIMULATE_CASAPI_TIMEOUT           ("simulate_casapi_timeout",          PrefDataType.BOOLEAN),

	/**
	 * Flag-only form: the derived keys are "vpn_override_localip" and, on the next line,
	 * "vpn_override_mtu"; both are non-sensitive and persistent.
	 */
	VPN_OVERRIDE_LOCALIP                                           (false,                    PrefDataType.STRING),
	VPN_OVERRIDE_MTU                                               (false,                    PrefDataType.INT),
	/**
	 * Flag-only form with sensitive true: the key is "outsideprotocol_username" (and
	 * "outsideprotocol_password" next), and persistent defaults to true.
	 */
	OUTSIDEPROTOCOL_USERNAME                                       (true,                     PrefDataType.STRING),
	OUTSIDEPROTOCOL_PASSWORD                                       (true,                     PrefDataType.STRING),
	/**
	 * Non-sensitive and non-persistent, like the two LONG entries after it; together with the two
	 * SPS DNS entries above, these are the five constants whose persistent field is false.
	 */
	DEV_OVERRIDE_OUTSIDEPROTOCOL_PASSWORD                          (false,                    PrefDataType.STRING, false),
	OUTSIDEPROTOCOL_BYTES                                          (false,                    PrefDataType.LONG,   false),
	OUTSIDEPROTOCOL_SESSION_DURATION                               (false,                    PrefDataType.LONG,   false),

	/**
	 * Legacy keys in the "preferences." namespace.
	 */
	OLDPREF_MCAG                      ("preferences.managementConsoleAgentGuid",         PrefDataType.STRING),
	/**
	 * Dotted keys are stored as written, so the "preferences." prefix is part of the map key.
	 * findByKey("preferences.managementConsoleOwnerGuid") returns OLDPREF_MCOG, while
	 * "managementConsoleOwnerGuid" alone returns null.
	 */
	OLDPREF_MCOG                      ("preferences.managementConsoleOwnerGuid",         PrefDataType.STRING),
	OLDPREF_MCBG                      ("preferences.managementConsoleBaseGuid",          PrefDataType.STRING),
	/**
	 * A LONG entry separate from AOID ("aoid"); the two keys share a type but not a map slot.
	 */
	OLDPREF_AOID                      ("preferences.agentOid",                           PrefDataType.LONG),
	OLDPREF_DAYSACTIVE_COUNT          ("preferences.daysActiveCount",                    PrefDataType.LONG),
	OLDPREF_DAYSACTIVE_LASTPOSTED     ("preferences.daysActiveCountLastPosted",          PrefDataType.LONG),
	OLDPREF_DAYSACTIVE_UPDATEDATE     ("preferences.daysActiveUpdateDate",               PrefDataType.LONG),
	OLDPREF_MMC_LASTPOSTTIME          ("preferences.lastMmcPostTime",                    PrefDataType.LONG),

	/**
	 * Derived key "conntype_restarted_for_dnsaddr_change"; STRING type, non-sensitive, persistent.
	 */
	CONNTYPE_RESTARTED_FOR_DNSADDR_CHANGE (false,                                        PrefDataType.STRING),

	ENABLE_CLIENT_DEV_OPTIONS         ("enable_client_dev_options", PrefDataType.BOOLEAN),
	RESET_PRODUCT_LICENSE_DB_ON_UPGRADE("clear_product_license_db_on_upgrade", PrefDataType.BOOLEAN),
	/**
	 * The explicit key "billing_test_msisdn" is not sensitive, unlike MSISDN further down, which
	 * is sensitive; the two are unrelated map entries.
	 */
	BILLING_TEST_MSISDN				  ("billing_test_msisdn", PrefDataType.STRING),
	SHOW_WELCOME_DIALOG               ("show_welcome_dialog", PrefDataType.BOOLEAN),
	/**
	 * toLowerCase only changes letters, so the digit in the name carries through: the derived key
	 * is "devoption_force_cell_ipv6".
	 */
	DEVOPTION_FORCE_CELL_IPV6         (false,                                            PrefDataType.BOOLEAN),
	USE_SHARED_DNSSERVICEREF          (false,                                            PrefDataType.BOOLEAN),
	EXIT_ON_BAD_POSTURE               ("exit_on_bad_posture", PrefDataType.BOOLEAN),
	SIMULATE_INSTRUMENTATION_ONCE     ("simulate_instrumentation_once", PrefDataType.BOOLEAN),
	SIMULATE_ROOT                     ("simulate_root", PrefDataType.BOOLEAN),
	CLEAR_AUTH_STATE                  ("clear_auth_state", PrefDataType.BOOLEAN),
	SUBSCRIBE_SUBSCRIPTION_LEVEL      ("subscribe_license_level", PrefDataType.STRING),
	UNSUBSCRIBE_SUBSCRIPTION_LEVEL    ("unsubscribe_license_level", PrefDataType.STRING),

	/**
	 * Flag-only form with sensitive true; the derived key is "msisdn", and ACTIVATION_OTP_CODE on
	 * the next line becomes "activation_otp_code" in the same way.
	 */
	MSISDN							  (true, PrefDataType.STRING),
	ACTIVATION_OTP_CODE  			  (true, PrefDataType.STRING),
	ACTIVATION_OTP_VERIFIED           	  (false, PrefDataType.BOOLEAN),
	/**
	 * INT entries with derived keys "simulate_otp_request_response" and, next,
	 * "simulate_otp_verification_response".
	 */
	SIMULATE_OTP_REQUEST_RESPONSE         (false, PrefDataType.INT),
	SIMULATE_OTP_VERIFICATION_RESPONSE    (false, PrefDataType.INT),
	OTP_TERMS_AND_CONDITIONS_ACCEPTED   (false, PrefDataType.BOOLEAN),
	/**
	 * Last constant: its derived key is "private_dns", and the semicolon after it closes the
	 * constant list, so any new constant must go before that semicolon.
	 */
	PRIVATE_DNS                         (false, PrefDataType.BOOLEAN)
	;

	/**
	 * Public and readable directly, but it holds an unmodifiable view, so a put or remove through
	 * it throws UnsupportedOperationException.
	 */
	public static final Map<String, SettingKey> BY_KEY;

	/**
	 * Enum constants are created before any other static initializer runs, so by the time this
	 * block executes, values() already holds every constant with its key set. The constructors
	 * cannot use BY_KEY, because it is still unassigned while they run.
	 */
	static
	{
		// A HashMap is used only for lookup by key; iterating BY_KEY gives no defined order, and
		// values() is where declaration order lives.
		Map<String, SettingKey> map = new HashMap<>();
		// values() returns a fresh array in declaration order, so the loop visits every constant
		// exactly once.
		for (SettingKey setting : SettingKey.values())
		{
			// put replaces any earlier entry with the same key. If two constants shared a key, the
			// one declared later would own the map entry, and the earlier one could then be
			// reached only through valueOf, not through findByKey.
			map.put(setting.getKey(), setting);
		}
		// The local map is not referenced anywhere else after this line, so the unmodifiable view
		// is the only handle on it, and the index cannot change after class initialisation.
		BY_KEY = Collections.unmodifiableMap(map);
	}

	/**
	 * Exact, case-sensitive lookup by stored key. An unknown key returns null, so callers must
	 * handle null: findByKey("savetosd") gives SAVE_TO_SDCARD, while findByKey("SAVE_TO_SDCARD")
	 * gives null. A null argument also returns null, because HashMap accepts a null key and no
	 * constant has one.
	 */
	public static SettingKey findByKey(String key)
	{
		return BY_KEY.get(key);
	}

	/**
	 * Map key for BY_KEY: either the explicit string from the constant's declaration or the
	 * lowercased name.
	 */
	public final String key;
	/**
	 * True only for constants that pass true as the sensitive argument; the two-argument string
	 * constructor always leaves it false.
	 */
	public final boolean sensitive;
	/**
	 * The value type declared with each constant, fixed for the life of the enum.
	 */
	public final PrefDataType type;
	/**
	 * False only for constants whose last argument is an explicit false; every shorter constructor
	 * passes true down the chain.
	 */
	public final boolean persistent;

	/**
	 * Delegates with sensitive false. Because the constants calling these deprecated constructors
	 * sit in the same class, Java raises no deprecation warning for those calls.
	 */
	@Deprecated
	SettingKey(String key, PrefDataType type)
	{
		this(key, false, type);
	}

	/**
	 * Fills in persistent as true and hands off to the four-argument constructor, the only
	 * string-form constructor that assigns the fields.
	 */
	@Deprecated
	SettingKey(String key, boolean sensitive, PrefDataType type)
	{
		this(key, sensitive, type, true);
	}

	/**
	 * The fourth parameter is what ends up in persistent; the explicit key string is kept exactly
	 * as given, with no case change or trimming.
	 */
	@Deprecated
	SettingKey(String key, boolean sensitive, PrefDataType type, boolean mirrorToLegacyClient)
	{
		this.key = key;
		this.sensitive = sensitive;
		this.type = type;
		this.persistent = mirrorToLegacyClient;
	}

	/**
	 * Flag-only form with persistent defaulting to true; the key is computed in the three-argument
	 * constructor it delegates to.
	 */
	SettingKey(boolean sensitive, PrefDataType type)
	{
		this(sensitive, type, true);
	}

	// the key is derived from the constant's name
	SettingKey(boolean sensitive, PrefDataType type, boolean persistent)
	{
		// Locale.ENGLISH keeps the derived key the same on every device: under a Turkish default
		// locale, lowercasing the "I" in PRIVATE_DNS would give a dotless i, so the key would no
		// longer be "private_dns" and lookups by the expected string would miss.
		this.key = this.name().toLowerCase(Locale.ENGLISH);
		this.sensitive = sensitive;
		this.type = type;
		this.persistent = persistent;
	}

	/**
	 * Returns the same value as the public type field.
	 */
	public PrefDataType getType()
	{
		return type;
	}

	/**
	 * Returns the same value as the public persistent field: false only for the five constants
	 * built with a trailing false.
	 */
	public boolean getPersistent()
	{
		return persistent;
	}

	/**
	 * The string the static block indexes on; pass this, not name(), to findByKey.
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Returns the same value as the public sensitive field.
	 */
	public boolean getSensitive()
	{
		return sensitive;
	}

	/**
	 * Returns the constant name, not the storage key, so string concatenation or logging of
	 * SAVE_TO_SDCARD prints "SAVE_TO_SDCARD" rather than "savetosd"; use getKey() for the stored
	 * string.
	 */
	@Override
	public String toString()
	{
		return name();
	}
}
