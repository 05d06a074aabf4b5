/*
 * Looks up a property of a discovered service, delivering the resulting string through a callback.
 */
package app.vpn.control;

import com.velledex.utilities.SimpleCallbackAPI;

public interface ServiceQuery {
    void queryService(String[] serviceTypes, String namePrefix, String domain, 
            String propertyName, SimpleCallbackAPI<String> callback);
}
