/*
 * Queues each posted event onto the shared TaskScheduler, so Guava dispatches it to subscribers on
 * the scheduler's thread, while registration happens at once on the caller's thread.
 */
package app.api;

import com.velledex.manager.EventBus;
import app.settings.TaskScheduler;

public class ThreadedEventBus implements EventBus {

    public final com.google.common.eventbus.EventBus dispatcher = new com.google.common.eventbus.EventBus();

    @Override
    public void post(final Object event) {
        // Deliver the event on the scheduler's thread
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                dispatcher.post(event);
            }
        });
    }

    @Override
    public void register(Object o) {
        dispatcher.register(o);
    }

    @Override
    public void unregister(Object o) {
        dispatcher.unregister(o);
    }

}
