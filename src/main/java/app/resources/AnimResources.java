package app.resources;

/** Animation ids of the app's resources, as aapt numbers them in R. */
public final class AnimResources {
    public static final int slide_left_in = R.anim.slide_left_in;
    public static final int slide_left_out = R.anim.slide_left_out;
    public static final int slide_right_in = R.anim.slide_right_in;
    public static final int slide_right_out = R.anim.slide_right_out;

    private AnimResources() {
    }
}
