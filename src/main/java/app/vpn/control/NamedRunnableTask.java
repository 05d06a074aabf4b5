/*
 * Runs a Runnable on an AsyncTask background thread. When the Runnable is Labeled, the label is
 * appended to the thread name for the run: with label "sync", "AsyncTask #1" becomes "AsyncTask #1
 * - (sync)". The finally block restores the old name even if run throws.
 */
package app.vpn.control;

import android.os.AsyncTask;

import app.settings.Labeled;

public class NamedRunnableTask extends AsyncTask<Void, Void, Void> {
    public final Runnable runnable;

    public NamedRunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override // android.os.AsyncTask
    public Void doInBackground(Void... params) {
        if (this.runnable instanceof Labeled) {
            String runnableLabel = ((Labeled) this.runnable).getLabel();
            Thread currentThread = Thread.currentThread();
            String origThreadName = currentThread.getName();
            currentThread.setName(origThreadName + " - (" + runnableLabel + ")");
            try {
                this.runnable.run();
                return null;
            } finally {
                currentThread.setName(origThreadName);
            }
        } else {
            this.runnable.run();
            return null;
        }
    }
}
