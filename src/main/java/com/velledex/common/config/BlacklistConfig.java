/*
 * Holds blacklist settings: an enabled flag, an availability flag, a TTL for temporary entries,
 * and three lists of database category names grouped as malware, phishing and porn. The nested
 * enum gives each group a bit flag. getBlacklistCategories combines those flags with the
 * BLACKLIST_ENABLED and BLACKLIST_LEVEL values from a SettingsStore2 to choose which name lists to
 * merge. mapDbCategory goes the other way, from a database category name to a group.
 */
package com.velledex.common.config;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BlacklistConfig implements MoboConfigBase {

    /**
     * Flags for blacklist categories
     */
    public enum BlacklistCategories {

        /**
         * The values are distinct bits, so a level can combine groups: 3 means malware and
         * phishing, and 7 means all three. CATEGORY_NONE is 0 and sets no bit.
         */
        CATEGORY_NONE(0), CATEGORY_MALWARE(1),
        CATEGORY_PHISHING(2), CATEGORY_PORN(4);

        /**
         * Adds the value of each entry that parses to 1, 2 or 4. Other entries, including
         * non-numbers, add nothing, and null or empty input gives 0. Example: {"1", "4", "x"}
         * gives 5.
         */
        public static int getEnabledCategories(Set<String> userSetCategories) {
            int result = BlacklistCategories.CATEGORY_NONE.getValue();
            if (null != userSetCategories && !userSetCategories.isEmpty()) {
                for (String catValue : userSetCategories) {
                    if (BlacklistCategories.CATEGORY_MALWARE.isEqual(catValue)) {
                        result += BlacklistCategories.CATEGORY_MALWARE.getValue();
                    } else if (BlacklistCategories.CATEGORY_PHISHING.isEqual(catValue)) {
                        result += BlacklistCategories.CATEGORY_PHISHING.getValue();
                    } else if (BlacklistCategories.CATEGORY_PORN.isEqual(catValue)) {
                        result += BlacklistCategories.CATEGORY_PORN.getValue();
                    }
                }
            }
            return result;
        }

        private final int value;

        BlacklistCategories(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * True when every bit of this value is set in categories. With 6, malware is false (6 & 1
         * = 0) while phishing and porn are true. CATEGORY_NONE is true for any input because its
         * value is 0.
         */
        public boolean isCategoryEnabled(int categories){
            return (categories & value) == value;
        }

        /**
         * Any parse failure, including a null or non-numeric string, is swallowed and gives false.
         */
        public boolean isEqual(String val) {
            boolean ret = false;
            try {
                int catVal = Integer.parseInt(val);
                if (catVal == value) {
                    ret = true;
                }
            } catch (Exception e) {
            }
            return ret;
        }
    }

    private static final long serialVersionUID = -1442209710872066543L;

    /**
     * Exact, case-sensitive match against each entry. A null array gives false.
     */
    private boolean isInCategory(String categorySet, String [] categoryArr) {
        boolean ret = false;
        if (null != categoryArr) {
            for (String id : categoryArr) {
                if (categorySet.equals(id)) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * True if the blacklist DB should be enabled.
     */
    private boolean enabled = true;

    /**
     * True if the blacklist DB is present.
     */
    private boolean available = true;

    /**
     * The blacklist categories enabled.
     */
    private int blacklistCategory = 3;

    /** Database categories mapped to malware */
    private String[] malwareCategories = new String[] { "malware" };

    /**
     * Empty by default, so the phishing bit selects no names until this list is set.
     */
    private String[] phishingCategories = new String[0];

    private String[] pornCategories = new String[] { "porn" };

    /**
     * Time to live in seconds of temporary blacklist entries.
     */
    private long temporaryTTL = 60;

    private boolean enableRequestLevelBlacklist = true;

    /**
     * Enables the lookup only when BLACKLIST_ENABLED is true in the store. The level bits then select which DB category lists are merged, duplicates
     * are dropped, and the order of the returned array is not defined.
     */
    public String[] getBlacklistCategories(SettingsStore2 store) {
        // The level comes from the store, not from the blacklistCategory field. A HashSet drops
        // names that appear in more than one list. Example with the default lists and level 5: the
        // malware and porn bits are set, giving "malware" and "porn" in either order.
        Set<String> categories =  new HashSet<>();
        if (store.getBooleanValue(SettingKey.BLACKLIST_ENABLED)) {
            int blacklistLevel = store.getIntValue(SettingKey.BLACKLIST_LEVEL);
            if (BlacklistCategories.CATEGORY_MALWARE.isCategoryEnabled(blacklistLevel)) {
                categories.addAll(Arrays.asList(getMalwareCategories()));
            }
            if (BlacklistCategories.CATEGORY_PHISHING.isCategoryEnabled(blacklistLevel)) {
                categories.addAll(Arrays.asList(getPhishingCategories()));
            }
            if (BlacklistCategories.CATEGORY_PORN.isCategoryEnabled(blacklistLevel)) {
                categories.addAll(Arrays.asList(getPornCategories()));
            }
        }
        return categories.toArray(new String[]{});
    }

    public int getBlacklistCategory() {
        return blacklistCategory;
    }

    /**
     * A null array is returned as an empty one. Otherwise the stored array itself is returned, not
     * a copy.
     */
    public String[] getMalwareCategories() {
        return null == malwareCategories ? new String [] {} : malwareCategories;
    }

    public String[] getPhishingCategories() {
        return null == phishingCategories ? new String [] {} : phishingCategories;
    }

    public String[] getPornCategories() {
        return null == pornCategories ? new String [] {} : pornCategories;
    }

    public long getTemporaryTTL() {
        return temporaryTTL;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isEnableRequestLevelBlacklist() {
        return this.enableRequestLevelBlacklist;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Checks the porn list before the phishing list, so a name in both maps to CATEGORY_PORN. The
     * malware list is not consulted here, and any name found in neither list maps to
     * CATEGORY_MALWARE.
     */
    public BlacklistCategories mapDbCategory(String dbCategory) {
        if (this.isInCategory(dbCategory, this.pornCategories)) {
            return BlacklistCategories.CATEGORY_PORN;
        } else if (this.isInCategory(dbCategory, this.phishingCategories)) {
            return BlacklistCategories.CATEGORY_PHISHING;
        }
        return BlacklistCategories.CATEGORY_MALWARE;
    }

    public void setAvailable(final boolean available) {
        this.available = available;
    }

    public void setBlacklistCategory(int category) {
        this.blacklistCategory = category;
    }

    public void setEnableRequestLevelBlacklist(boolean enable) {
        this.enableRequestLevelBlacklist = enable;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setMalwareCategories(String[] ids) {
        this.malwareCategories = ids;
    }

    public void setPhishingCategories(String[] ids) {
        this.phishingCategories = ids;
    }

    public void setPornCategories(String[] ids) {
        this.pornCategories = ids;
    }

    public void setTemporaryTTL(final long temporaryTTL) {
        this.temporaryTTL = temporaryTTL;
    }

    @Override
    public void validate() throws IllegalArgumentException {
        // The exception thrown is IllegalStateException, so a caller that catches only
        // IllegalArgumentException will not catch this one.
        if (this.enabled && !this.available) {
            throw new IllegalStateException("BlacklistConfig cannot be enabled but not available");
        }
    }

}
