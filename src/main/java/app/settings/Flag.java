package app.settings;

/**
 * Holds no state.
 */
public class Flag {

    // the given value is not stored
    public Flag(boolean initialValue){
    }

}
