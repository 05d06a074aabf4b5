package openvpn.keymethod;

import java.util.HashMap;
import java.util.Map;

public class KeyMethodResponse {

    public byte[] sourceKey1;

    public byte[] sourceKey2;

    public final Map<String,String> options = new HashMap<>();

    public byte[] getSourceKey1() {
        return sourceKey1;
    }

    public byte[] getSourceKey2() {
        return sourceKey2;
    }

    /**
     * Splits on commas, then takes the first two space-separated words; a token with no space maps
     * to null, and later duplicates overwrite earlier ones.
     */
    public void parseOptions(String str) {
        String[] tokens = str.split(",");
        for(String token : tokens)
        {
            String[] parts = token.split(" ");
            if(parts.length > 1) {
                // Words after the second are dropped, e.g. "cipher AES x" stores "AES".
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

    public void setSourceKey1(byte[] bytes) {
        this.sourceKey1 = bytes;
    }

    public void setSourceKey2(byte[] bytes) {
        this.sourceKey2 = bytes;
    }

    public void setUsername(String s) {

    }
}
