/*
 * Case-insensitive membership test over a public list of strings.
 */
package app.billing.smf;

import app.settings.StringUtils;

import java.util.List;

public class StringMatcher {
    public List<String> values;

    public boolean containsMatch(String arg){
        // Iterates values directly, so the list must be set before the call; the first match
        // returns true.
        for(String check : values) {
            if(StringUtils.equalsIgnoreCase(check, arg)) {
                return true;
            }
        }
        return false;
    }
}
