/*
 * Status contract for an outside-protocol connection. It adds queries on whether connecting is
 * allowed and whether a retry is pending, plus session validity, timing, server and host names.
 */
package app.billing2;

import com.velledex.common.BaseStatusApi;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.OutsideConnectionSettings;

public interface OutsideProtocolStatusApi extends BaseStatusApi, OutsideConnectionSettings {
    public boolean isConnectionAllowed();

    public boolean isRetryPending();

    /**
     * Callers must handle NotFoundException when no host name is available.
     */
    public String getHostName() throws NotFoundException;

    @Override
    void reset();

    OutsideProtocolConfig.OutsideProtocol getOutsideProtocol();

    boolean isSessionValid();

    long getLastUpdateTime();

    String getServerName();

    long getSessionDuration();
}
