/*
 * Takes the TXT answer for one TxtRecordQuery and hands it to the service only while the service
 * still targets that query's connection. An empty answer first uses up the query's retries.
 */
package app.vpn.control;

import com.velledex.utilities.SimpleCallbackAPI;

import app.settings.StringUtils;

public class TxtRecordCallback implements SimpleCallbackAPI<String> {
    public final TxtRecordQuery query;

    public TxtRecordCallback(TxtRecordQuery query) {
        this.query = query;
    }

    @Override
    public void callback(String txtValue) {
        // checkLocalServices updates connectionName before each new query, so an answer for an
        // older connection is only logged here.
        if (VpnServiceBase.getConnectionName(query.service).equals(query.connection.name)) {
            VpnServiceBase.LOG.warn("localServices: TXT {}", txtValue);
            // An empty record is retried; it is passed on only once the retries are used up
            if (!StringUtils.isNullOrEmpty(txtValue) || !query.retryQuery()) {
                VpnServiceBase.forwardTxtRecord(query.service, txtValue, query.connection);
            }
        } else {
            VpnServiceBase.LOG.warn(
                    "localServices: connection changed {} != {}, ignorning TXT={}",
                    VpnServiceBase.getConnectionName(query.service), query.connection.name, txtValue);
        }
    }
}
