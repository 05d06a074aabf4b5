/*
 * Wraps the given crash.reporting.ReporterFactory and report config in a new EventSubmitter on
 * each call. The parameter is fully qualified because this class has the same simple name.
 */
package app.bootstrap.factory;

import com.velledex.common.config.ReportConfig;

import crash.reporting.EventSubmitter;
import crash.reporting.ReportSink;

public class ReporterFactory {
    public static ReportSink createReporter(final crash.reporting.ReporterFactory factory,
                                                                final ReportConfig config) {
        return new EventSubmitter(factory, config);
    }
}
