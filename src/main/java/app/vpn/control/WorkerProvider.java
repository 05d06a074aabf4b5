/*
 * Supplies the problem-report submitter used to run report tasks.
 */
package app.vpn.control;

public interface WorkerProvider {

    ProblemReporterSubmitter getTaskRunner();
}
