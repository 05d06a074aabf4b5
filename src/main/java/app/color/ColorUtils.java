/*
 * Static color helpers. lighten and darken scale the RGB channels of a packed ARGB int and keep
 * its alpha. The tint methods wrap a drawable, tint it, and place it on an ImageView or as a View
 * background, all through tintDrawable. isDark sorts a color by its weighted brightness.
 */
package app.color;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class ColorUtils {

    /**
     * Moves every channel the given fraction of the way toward 255, so a factor in 0..1 keeps it
     * in 0..255; for example red 200 at factor 0.2 gives 160 + 51 = 211.
     */
    public static int lighten(int color, float factor) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // The divide by 255 and the multiply by 255 cancel, so this is red*(1-factor) +
        // 255*factor, truncated by the cast.
        red = (int) ((red * (1 - factor) / 255 + factor) * 255);
        green = (int) ((green * (1 - factor) / 255 + factor) * 255);
        blue = (int) ((blue * (1 - factor) / 255 + factor) * 255);

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Scales each channel by (1 - factor), toward 0; for example red 200 at factor 0.2 gives 160.
     */
    public static int darken(int color, float factor) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = (int) (red * (1 - factor));
        green = (int) (green * (1 - factor));
        blue = (int) (blue * (1 - factor));

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // Callers must use the returned drawable, because the tint is set on the object that wrap
        // returns.
        Drawable tintedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(tintedDrawable, color);
        return tintedDrawable;
    }

    public static void tintImageView(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return;
        imageView.setImageDrawable(tintDrawable(drawable, color));
    }

    public static void setImageResourceTint(ImageView imageView, int drawableResId, String colorHex) {
        Drawable drawable = imageView.getResources().getDrawable(drawableResId);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // nothing is set on the view.
        int tintColor = Color.parseColor(colorHex);

        Drawable tintedDrawable = tintDrawable(drawable, tintColor);
        imageView.setImageDrawable(tintedDrawable);
    }

    public static void setBackgroundResourceTint(View view, int drawableResId, String colorHex) {
        Drawable drawable = view.getResources().getDrawable(drawableResId);
        int tintColor = Color.parseColor(colorHex);

        Drawable tintedDrawable = tintDrawable(drawable, tintColor);
        // View.setBackground exists from API 16 on, and older devices take setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(tintedDrawable);
        } else {
            view.setBackgroundDrawable(tintedDrawable);
        }
    }

    public static boolean isDark(int color) {
        // Green weighs most and blue least, and alpha is ignored; for example pure red gives 0.299
        // and counts as dark, while pure green gives 0.587 and does not.
        double darkness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }
}
