package app.billing.smf;

import app.util.StringHelper;

import java.util.List;

public class StringMatcher {
    public List<String> values;

    /**
     * Returns false when values is empty; throws NullPointerException when it is null.
     */
    public boolean containsMatch(String arg){
        for(String check : values) {
            if(StringHelper.equalsIgnoreCase(check, arg)) {
                return true;
            }
        }
        return false;
    }
}
