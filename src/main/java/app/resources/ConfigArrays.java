package app.resources;

/**
 * Static int constants that name array resources. They are numbered one apart from 2130903040, in
 * alphabetical order of name. Many come as matching _names and _values constants, for example
 * cache_percent, data_savings_level, debug, mmc, safe_dns, safe_web, server_region and
 * wifi_networks_to_secure.
 */
public final class ConfigArrays {
    public static final int admin_urls = 2130903040;

    public static final int cache_percent_names = 2130903041;

    public static final int cache_percent_values = 2130903042;

    public static final int crypto_fingerprint_fallback_prefixes = 2130903043;

    public static final int crypto_fingerprint_fallback_vendors = 2130903044;

    public static final int data_savings_level_names = 2130903045;

    public static final int data_savings_level_values = 2130903046;

    public static final int debug_names = 2130903047;

    public static final int debug_values = 2130903048;

    public static final int download_urls = 2130903049;

    public static final int hide_fingerprint_instantly_prefixes = 2130903050;

    public static final int log_level_names = 2130903051;

    public static final int mmc_names = 2130903052;

    public static final int mmc_values = 2130903053;

    public static final int safe_dns_names = 2130903054;

    public static final int safe_dns_values = 2130903055;

    public static final int safe_web_names = 2130903056;

    public static final int safe_web_values = 2130903057;

    /**
     * Server regions come in two variants, with and without the nondev suffix, and each variant
     * has its own names and values constant. Ids 2130903058 through 2130903061 cover all four.
     */
    public static final int server_region_names = 2130903058;

    public static final int server_region_names_nondev = 2130903059;

    public static final int server_region_values = 2130903060;

    public static final int server_region_values_nondev = 2130903061;

    public static final int signal_level_names = 2130903062;

    public static final int wifi_networks_to_secure_names = 2130903063;

    public static final int wifi_networks_to_secure_values = 2130903064;
}
