package app.resources;

/** Color ids of the app's resources, as aapt numbers them in R. */
public final class ColorResources {
    public static final int gray_margin_color = R.color.gray_margin_color;
    public static final int transparent = R.color.transparent;

    private ColorResources() {
    }
}
