/*
 * Carries out the dialog's choice by sending a request message with code 201 to block or 200 to
 * allow, along with the domain and the possibly null request id; isTemporary only appears in the
 * log.
 */
package com.velledex.cacheengine.app.blacklist;

import e.g.requests.RequestMessage;

public class VpnDomainBlacklistDialogActivity extends DomainBlacklistDialogActivity {

    @Override
    public void blockDomain() {
        LOGGER.warn("Blocking " + domain);
        RequestMessage.send(this, 201, domain, requestId);
    }

    @Override
    public void allowDomain(boolean isTemporary) {
        LOGGER.warn("Allowing " + domain + " temporary=" + Boolean.toString(isTemporary));
        RequestMessage.send(this, 200, domain, requestId);
    }

}
