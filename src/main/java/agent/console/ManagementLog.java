package agent.console;

import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public class ManagementLog {

    /** Default instance of the Logging. */
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ManagementLog.class.getSimpleName());

}
