/*
 * Contract for posture monitoring: listener registration, sleep-state changes and on-demand
 * checks, plus the two signals a check can report.
 */
package app.posture;

import com.velledex.utilities.SimpleCallbackAPI;

import java.util.Set;

public interface PostureMonitor {
    void addListener(SimpleCallbackAPI<Set<PostureSignal>> listener);

    void onSleepStateChange(boolean isSleeping);

    void runCheck();

    public enum PostureSignal {
        INSTRUMENTATION,
        ROOT;

    }
}
