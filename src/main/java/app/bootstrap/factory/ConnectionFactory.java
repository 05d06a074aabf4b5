/*
 * Produces the Feature instance. createFeature delegates to createFeatureWithListener with a null
 * IP observer. That method returns a fresh DefaultFeature whatever its arguments, so no
 * collaborator is retained and no two calls share state.
 */
package app.bootstrap.factory;

import app.feature.Feature;
import app.feature.mock.DefaultFeature;
import app.feature.validation.Registry;
import app.feature.validation.ValidationListener;
import app.net.base.ServiceTag;
import app.settings.IpAddressInfo;
import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;

public class ConnectionFactory {

    public static Feature createFeature(final Registry channel, final ServiceTag parser,
                                                              final ValidationListener sender, final HostVerifier verifier,
                                                              final RequestExecutor executor) {
        // Null is acceptable for the observer because createFeatureWithListener never reads any of
        // its arguments.
        return createFeatureWithListener(channel, parser, sender, verifier, executor, null);
    }

    public static Feature createFeatureWithListener(final Registry channel, final ServiceTag parser,
                                                                          final ValidationListener sender, final HostVerifier verifier,
                                                                          final RequestExecutor executor,
                                                                          final IpAddressInfo.Callback2 ipObserver) {
        return new DefaultFeature();
    }
}
