/*
 * Holds Callback2, which receives either an HttpResponse or an Exception.
 */
package app.net.tls;

import dns.transport.HttpResponse;

public interface ResponseListener {

    interface Callback2 {
        void onResponse(HttpResponse response);

        void onError(Exception error);
    }
}
