// Stand-in: android.support (old support library, not served) for AHBottomNavigation 2.2.0 at run time;
// only the members its classes call, each delegating to its androidx twin.
package android.support.v4.view;

public class WindowInsetsCompat {
    final androidx.core.view.WindowInsetsCompat insets;

    WindowInsetsCompat(androidx.core.view.WindowInsetsCompat insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat wrap(androidx.core.view.WindowInsetsCompat insets) {
        return insets == null ? null : new WindowInsetsCompat(insets);
    }

    public androidx.core.view.WindowInsetsCompat unwrap() {
        return insets;
    }
}
