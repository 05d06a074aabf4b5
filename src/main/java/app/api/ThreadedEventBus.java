package app.api;

import com.velledex.manager.EventBus;
import app.settings.TaskScheduler;
import e.e.c.d.d_2;

/**
 * EventBus that hands each posted event to the scheduler, so post returns without waiting for
 * delivery.
 */
public class ThreadedEventBus implements EventBus {

    public final d_2 dispatcher = new d_2();

    @Override
    public void post(final Object event) {
        // Deliver the event on the scheduler's thread
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                dispatcher.d(event);
            }
        });
    }

    @Override
    public void register(Object o) {
        dispatcher.e(o);
    }

    @Override
    public void unregister(Object o) {
        dispatcher.f(o);
    }

}
