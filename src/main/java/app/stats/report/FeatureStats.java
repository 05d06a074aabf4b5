/*
 * Mutable holder for the display strings of one feature's statistics: a main value, a second main
 * value and a sub value, each with its units, plus a general status and a sub string. The four
 * score constants are fixed in the static block, with SCORE_NONE left null.
 */
package app.stats.report;

public class FeatureStats {
    /**
     * The value and units fields start null until their setters run.
     */
    public String mainValue;
    public String mainValueUnits;
    public String mainSecondValue;
    public String mainSecondValueUnits;
    public String subValue;
    public String subValueUnits;
    /**
     * These two start as empty strings, so their getters return empty rather than null unless a
     * setter stores null.
     */
    public String generalStatus = "";
    public String generalSubString = "";
    public static final Integer SCORE_MIN;
    /**
     * Null, so unboxing it to an int throws NullPointerException.
     */
    public static final Integer SCORE_NONE;
    public static final Integer SCORE_WARN;
    public static final Integer SCORE_MAX;

    public FeatureStats() {
        super();
    }

    static {
        // Scores span 0 to 29, with SCORE_WARN at 6.
        SCORE_MIN = 0;
        SCORE_WARN = 6;
        SCORE_MAX = 29;
        SCORE_NONE = null;
    }

    public void init(String[] report) {

    }

    public String getGeneralStatus() {
        return generalStatus;
    }

    public String getGeneralSubString() {
        return generalSubString;
    }

    public String getMainSecondValue() {
        return mainSecondValue;
    }

    public String getMainSecondValueUnits() {
        return mainSecondValueUnits;
    }

    public String getMainValue() {
        return mainValue;
    }

    public String getMainValueUnits() {
        return mainValueUnits;
    }

    public String getSubValue() {
        return subValue;
    }

    public String getSubValueUnits() {
        return subValueUnits;
    }

    public void setGeneralStatus(String generalStatus) {
        this.generalStatus = generalStatus;
    }

    public void setGeneralSubString(String generalSubString) {
        this.generalSubString = generalSubString;
    }

    public void setMainSecondValue(String mainSecondValue) {
        this.mainSecondValue = mainSecondValue;
    }

    public void setMainValue(String mainValue) {
        this.mainValue = mainValue;
    }

    public void setMainValueUnits(String mainValueUnits) {
        this.mainValueUnits = mainValueUnits;
    }

    public void setSubValue(String subValue) {
        this.subValue = subValue;
    }

    public void setSubValueUnits(String subValueUnits) {
        this.subValueUnits = subValueUnits;
    }

    /**
     * Quotes every field as it is, so an unset value prints as 'null' and an unset status as ''.
     */
    @Override
    public String toString() {
        return (("FeatureStats{mainValue=\'" + mainValue + '\'' + ", mainValueUnits=\'" + mainValueUnits +
                '\'' + ", mainSecondValue=\'" + mainSecondValue + '\'' + ", mainSecondValueUnits=\'" +
                mainSecondValueUnits + '\'' + ", subValue=\'" + subValue + '\'' + ", subValueUnits=\'" +
                subValueUnits + '\'' + ", generalStatus=\'" + generalStatus + '\'' + ", generalSubString=\'"
                + generalSubString + '\'' + '}'));
    }
}
