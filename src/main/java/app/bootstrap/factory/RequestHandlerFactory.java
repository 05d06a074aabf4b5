/*
 * Supplies the Service2 request handler as a plain FeatureBase. All arguments are ignored, and
 * every call returns a new instance, so handlers never share state through this factory.
 */
package app.bootstrap.factory;

import app.feature.FeatureBase;
import app.feature.Service2;
import app.feature.validation.Registry;
import app.feature.validation.ValidationListener;
import app.net.base.ServiceTag;
import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;

public class RequestHandlerFactory {
    public static Service2 createRequestHandler(final Registry channel,
                                                                   final ServiceTag parser,
                                                                   final ValidationListener sender, final HostVerifier verifier,
                                                                   final RequestExecutor executor) {
        return new FeatureBase();
    }
}
