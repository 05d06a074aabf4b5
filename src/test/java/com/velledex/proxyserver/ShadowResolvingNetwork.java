package com.velledex.proxyserver;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The host side of Network.getAllByName for every test (robolectric.properties): Robolectric
 * calls the platform's InetAddress.getAllByNameOnNet, which the JVM lacks; a network-bound lookup
 * resolves through the JVM instead.
 */
@Implements(Network.class)
public class ShadowResolvingNetwork extends ShadowNetwork {
    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
