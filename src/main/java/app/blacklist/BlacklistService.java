package app.blacklist;

/**
 * User blacklist operations.
 *
 */
public interface BlacklistService {
    /**
     * Check if a given domain is blacklisted or not.
     * @param domain the domain to check
     * @return true if the domain is in the blacklist
     */
    boolean isBlacklisted(String domain);

    /**
     * True if the domain was recorded by checkDomain with remember set.
     */
    boolean isChecked(String domainName);


    long getTemporaryTtl();

    void blockDomain(String domainName);

    void allowDomain(String domainName);

    boolean isEnabled();

    /**
     * When remember is true, the domain is also recorded for isChecked.
     */
    boolean checkDomain(String domainName, boolean remember);
}
