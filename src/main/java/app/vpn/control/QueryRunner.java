/*
 * Runs the service's local services lookup again with the names, type, domain, key and callback
 * last stored in its TxtRecordQuery.
 */
package app.vpn.control;

public class QueryRunner implements Runnable {
    public final TxtRecordQuery query;

    public QueryRunner(TxtRecordQuery query) {
        this.query = query;
    }

    @Override
    public void run() {
        query.service.queryLocalServices(query.serviceNames, query.serviceType, query.serviceDomain,
                query.txtKey, query.txtCallback);
    }
}
