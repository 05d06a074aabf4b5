/*
 * Holds only a class logger and the AuthMarker tag; no methods.
 */
package app.capture;

import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public class AuthLog implements AuthMarker {
	private static final Logger LOG = MoboLogger.INSTANCE.getLogger(AuthLog.class.getSimpleName());
	
}
