package app.api;

/**
 * The ActivityRecognizer interface provides methods for retrieving the current activity of the user.
 * The activity can then be used by other components.
 *
 */
public interface ActivityRecognizer {

    /**
     * Return true if the specified activity type is moving at some speed, false otherwise.
     * @param type The activity type to check.
     * @return true if activity type is moving
     */
    public static boolean isMoving(ActivityRecognizer.ActivityType type) {
        // Only vehicle, bicycle and running count as moving; WALKING and ON_FOOT do not, and
        // neither do UNKNOWN or null.
        return (type == ActivityRecognizer.ActivityType.IN_VEHICLE || type == ActivityRecognizer.ActivityType.ON_BICYCLE || type == ActivityRecognizer.ActivityType.RUNNING);
    }

    /**
     * Start activity recognition.
     */
    public void start();

    /**
     * Stop activity recognition.
     */
    public void stop();

    /**
     * Retrieve the current activity of the user.
     *
     * @return the user's current activity, encoded using {@link ActivityType}.
     */
    public ActivityType getActivityType();

    /**
     * The supported activity types.
     */
    public enum ActivityType {
        /**
         * The order of these constants fixes their ordinal values, so reordering them changes any
         * stored or compared ordinals.
         */
        UNKNOWN, IN_VEHICLE, ON_BICYCLE, ON_FOOT, STILL, TILTING, WALKING, RUNNING
    }

}
