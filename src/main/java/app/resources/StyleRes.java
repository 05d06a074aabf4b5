package app.resources;

/** Style ids of the app's resources, as aapt numbers them in R. */
public final class StyleRes {
    public static final int AlertDialogCustom = R.style.AlertDialogCustom;
    public static final int myDialog = R.style.myDialog;

    private StyleRes() {
    }
}
