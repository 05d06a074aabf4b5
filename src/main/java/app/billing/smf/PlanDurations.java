/*
 * Maps plan-duration labels to day counts, filled once per instance in the constructor.
 */
package app.billing.smf;

import com.velledex.utilities.logging.MoboLogger;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class PlanDurations {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(PlanDurations.class.getSimpleName());
    /**
     * Keys are exact labels: for example "Yearly" gives 365, and any unlisted label gets null from
     * get.
     */
    public final Map<String, Integer> planDurations = new HashMap<>();

    public PlanDurations() {
        planDurations.put("1 Days", 1);
        planDurations.put("Monthly Recurring", 30);
        planDurations.put("Yearly", 365);
    }

}
