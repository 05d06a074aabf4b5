/*
 * Extends the request matcher config with two flags, each of which adds a check of the requested
 * URL against the account's URL and host aliases after the generic first-match lookup succeeds.
 */
package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;
import app.net.tls.UrlUtils;

public class AccountMatchConfig
    extends RequestMatcherConfig
{
    /**
     * A fixed serialVersionUID keeps existing serialized instances readable; changing it makes
     * them fail to deserialize.
     */
    private static final long serialVersionUID = 580969513207867911L;
    // Compares URL host/port to the requested URL host/port if true
    private boolean hostPort = false;
    // Compares the account hostname to the requested URL hostname if true
    private boolean _hostMatch = false;

    public static AccountMatchConfig getFirstMatch(
        RequestMatcherConfig[] configs,
        Account2 account,
        boolean keepFull,
        String requestedUrl,
        String requestedSslProhibited,
        String requestedCrossOrigin)
        throws NotFoundException
    {
        // The parent's result is cast, so a matched config of another RequestMatcherConfig
        // subclass would throw ClassCastException here.
        AccountMatchConfig acctConfig =
            (AccountMatchConfig) getFirstMatch(
                configs,
                keepFull,
                requestedUrl,
                requestedSslProhibited,
                requestedCrossOrigin);

        // The hostPort check passes false as the last argument and the hostMatch check passes
        // true; if either check fails, NotFoundException is thrown, and a config with both flags
        // off is returned without consulting the account.
        if ((acctConfig.getHostPort() && !UrlUtils.isAllowedUrl(account.getUrl(), account.getHostAliasList(), requestedUrl, false))
            || (acctConfig.isHostMatch() && !UrlUtils.isAllowedUrl(account.getUrl(), account.getHostAliasList(), requestedUrl, true))) {
            throw new NotFoundException("Mismatch on the host/port: reqUrl=" + requestedUrl + " acctUrl=" + account.getUrl());
        }
        return acctConfig;
    }

    public boolean getHostPort() {
        return hostPort;
    }

    public boolean isHostMatch() {
        return _hostMatch;
    }

    public void setHostMatch(boolean hostMatch) {
        _hostMatch = hostMatch;
    }

    public void setHostPort(boolean hostPort) {
        this.hostPort = hostPort;
    }
}
