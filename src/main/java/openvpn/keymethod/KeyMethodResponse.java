/*
 * Holds the randoms and the options map parsed from a key method response.
 */
package openvpn.keymethod;

import java.util.HashMap;
import java.util.Map;

public class KeyMethodResponse {

    public byte[] random1;

    public byte[] random2;

    public final Map<String,String> options = new HashMap<>();

    public byte[] getRandom1() {
        return random1;
    }

    public byte[] getRandom2() {
        return random2;
    }

    /**
     * Splits on commas, then takes the first two space-separated words of each token as key and
     * value; "cipher AES,tls-client" gives cipher→AES and tls-client→null. A repeated key keeps
     * its last value, and words after the second are dropped.
     */
    public void parseOptions(String str) {
        String[] tokens = str.split(",");
        for(String token : tokens)
        {
            String[] parts = token.split(" ");
            if(parts.length > 1) {
                options.put(parts[0], parts[1]);
            }
            else {
                options.put(parts[0], null);
            }
        }
    }

    public void setKeyMethod(byte b) {

    }

    public void setPassword(String s) {

    }

    public void setRandom1(byte[] bytes) {
        this.random1 = bytes;
    }

    public void setRandom2(byte[] bytes) {
        this.random2 = bytes;
    }

    public void setUsername(String s) {

    }
}
