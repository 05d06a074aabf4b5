/*
 * Holds one error entry, made of a numeric code, a message and a reason, and exposes two static
 * lists of error-code strings.
 */
package app.billing.smf;

import com.velledex.utilities.logging.MoboLogger;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class SmfErrorInfo {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SmfErrorInfo.class.getName());

    /**
     * Fixed-size list from Arrays.asList: add or remove throws UnsupportedOperationException, and
     * contains checks each entry in turn.
     */
    public final static List<String> ignoredErrorCodes = Arrays.asList
            ("ERR-3401", "ERR-3428", "ERR-3431", "ERR-3430", "ERR-3429",
            "ERR-3400", "ERR-3407", "ERR-3412", "ERR-3417", "ERR-3422",
            "ERR-3433", "ERR-3438", "ERR-3500",
            "ERR-400", "ERR-403", "ERR-401", "ERR-400", "ERR-404", "ERR-500");

    public final static List<String> knownErrorCodes = Arrays.asList
            ("ERR-3201", "ERR-3202");
    public int code;
    public String message;
    public String reason;

    /**
     * Only three of the five arguments are kept: systemMessage becomes message, the last argument
     * becomes reason, and friendlyDescription and systemCode are dropped. SmfErrorException.create
     * therefore ends up with its error code string in message.
     */
    public SmfErrorInfo(int code, String friendlyDescription, String systemMessage,
                        String systemCode, String  message) {
        this.code = code;
        this.message = systemMessage;
        this.reason = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString(){
        return "code: " + code + " message: " + message + " reason: " + reason;
    }
}
