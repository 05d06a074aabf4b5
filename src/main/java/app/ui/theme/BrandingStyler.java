/*
 * Static helpers that apply branding colours to Android views: buttons, dialogs, toolbars, menus,
 * switches, checkboxes and whole view trees. The colours are read as hex strings from the global
 * branding config or from per-setup-step overrides. Hex strings become ints through
 * Color.parseColor, and the setup-step helpers fall back to global BrandingConfig values when an
 * override is blank. Views are recoloured mostly by tinting their background or image drawable, or
 * by colour filters. tintViewTree walks a hierarchy recursively and hands each leaf to the
 * checkbox, switch or text handling.
 */
package app.ui.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.color.ColorUtils;
import app.settings.StringUtils;
import app.resources.DrawableIds;
import app.resources.ViewIds;

import org.slf4j.Logger;

public class BrandingStyler {
  public static Logger LOG = MoboLogger.INSTANCE.getLogger(BrandingStyler.class.getSimpleName());

  /**
   * Enabled and disabled states each have their own background and text colour in the
   * BrandingConfig; the background is applied by tinting the button's existing background
   * drawable.
   */
  public static void setButtonEnabled(Button button, boolean enabled) {
    tintDrawable(button, Color.parseColor(enabled ? getBrandingConfig().getButtonEnabledBackgroundColorHex() : getBrandingConfig().getButtonDisabledBackgroundColorHex()));
    button.setTextColor(Color.parseColor(enabled ? getBrandingConfig().getButtonEnabledTextColorHex() : getBrandingConfig().getButtonDisabledTextColorHex()));
  }
  /**
   * The order of checks matters: CheckBox and Switch are both TextView subclasses, so testing
   * TextView first would give them only a text colour. Only ViewGroups are descended into, and a
   * null root or child is skipped.
   */
  public static void tintViewTree(View rootView, int textViewColor, int activeColor, int inactiveColor) {
    if (rootView == null) return;

    if (rootView instanceof CheckBox) {
      tintCheckBox((CheckBox) rootView, activeColor, inactiveColor);
    } else if (rootView instanceof Switch) {
      tintSwitch((Switch) rootView, activeColor, inactiveColor);
    } else if (rootView instanceof TextView) {
      ((TextView)rootView).setTextColor(textViewColor);
    } else if (rootView instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) rootView;
      for (int i = 0; i < vg.getChildCount(); i++) {
        View child = vg.getChildAt(i);
        tintViewTree(child, textViewColor, activeColor, inactiveColor);
      }
    }
  }

  /**
   * Each flag acts on its own. background recolours the decor view's background, and foreground
   * recolours every view in the window tree. buttonsOnly sets the AlertDialog button text colours:
   * positive to main, negative to accent and neutral to foreground. A null dialog or window
   * returns with no change.
   */
  public static void applyDialogBranding(Dialog dialog, BrandingConfig brandingConfig, boolean background, boolean foreground, boolean buttonsOnly) {
    if (dialog == null) {
      return;
    }
    if (dialog.getWindow() == null) {
      return;
    }

    View decorView = dialog.getWindow().getDecorView();

    if (background) {
      // LightingColorFilter multiplies by 0xFF000000 and then adds the branding colour; the zero
      // RGB multiplier wipes the original colour, so every pixel becomes the background colour
      // while keeping its alpha.
      decorView.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, Color.parseColor(brandingConfig.getBackgroundColorHex())));
    }

    if (foreground) {
      tintViewTree(decorView, Color.parseColor(brandingConfig.getForegroundColorHex()), Color.parseColor(brandingConfig.getSettingActiveColorHex()), Color.parseColor(brandingConfig.getSettingInactiveColorHex()));
    }

    // The platform and AppCompat AlertDialog classes are unrelated types, so each needs its own
    // cast, though the button handling is the same. getButton gives null for a button the dialog
    // does not have, hence the checks.
    if (dialog instanceof AlertDialog) {
      AlertDialog ad = (AlertDialog)dialog;
      if (buttonsOnly) {

        Button b = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        if (b != null) {
          b.setTextColor(Color.parseColor(brandingConfig.getMainColorHex()));
        }

        b = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b != null) {
          b.setTextColor(Color.parseColor(brandingConfig.getAccentColorHex()));
        }

        b = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (b != null) {
          b.setTextColor(Color.parseColor(brandingConfig.getForegroundColorHex()));
        }
      }
    } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
      androidx.appcompat.app.AlertDialog ad = (androidx.appcompat.app.AlertDialog)dialog;

      if (buttonsOnly) {
        Button b = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        if (b != null) {
          b.setTextColor(Color.parseColor(brandingConfig.getMainColorHex()));
        }

        b = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b != null) {
          b.setTextColor(Color.parseColor(brandingConfig.getAccentColorHex()));
        }

        b = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (b != null) {
          b.setTextColor(Color.parseColor(brandingConfig.getForegroundColorHex()));
        }
      }
    }
  }

  /**
   * Tints all icons of the menu.
   *
   * @param menu      The menu to tint
   * @param colorHex  Hex values of the color e.g. #ACDF38
   */
  public static  void tintMenuIcons(Menu menu, String colorHex) {
    // mutate() gives the icon its own state before filtering, so other users of the same drawable
    // resource are not recoloured as well; SRC_ATOP paints the colour only where the icon has
    // pixels.
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      Drawable icon = item.getIcon();
      if (icon != null) {
        icon.mutate();
        icon.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_ATOP);
      }
    }
  }

  /**
   * A non-zero override colour wins over the branding config, because 0 is read as "no override".
   * On API 16 and above the background is first replaced by the fully rounded or the standard
   * shape drawable; below that, the existing background is tinted.
   */
  public static void styleButton(GlobalConfig globalConfig, View button, int setupButtonBackgroundColorOverride, int setupButtonTextColorOverride, boolean setupButtonRounded) {

    int round_setup = setupButtonRounded ? DrawableIds.round_shape_button_fully_round_sides : DrawableIds.round_shape_button;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      button.setBackground(ContextCompat.getDrawable(button.getContext(), round_setup));
    }
    if (setupButtonBackgroundColorOverride != 0) {
      tintDrawable(button, setupButtonBackgroundColorOverride);
    } else {
      tintDrawable(button, Color.parseColor(globalConfig.getBrandingConfig().getButtonBackgroundColorHex()));
    }

    // Views without text (such as an image drawn on the button colour) only get the background.
    if (!(button instanceof TextView)) {
      return;
    }
    if (setupButtonTextColorOverride != 0) {
      ((TextView) button).setTextColor(setupButtonTextColorOverride);
    } else {
      ((TextView) button).setTextColor(Color.parseColor(globalConfig.getBrandingConfig().getButtonTextColorHex()));
    }
  }

  public static void styleButtonFromHex(GlobalConfig globalConfig, View button, String backgroundHex, String textHex, boolean isRounded) {
    // Blank hex strings map to 0, which styleButton reads as no override. For example, a blank
    // background with text "#FF0000" gives a background of 0, so the branding default is used, and
    // a text colour of 0xFFFF0000.
    int setupButtonBackgroundColorOverride = !StringUtils.isBlank(backgroundHex)  ? Color.parseColor(backgroundHex) : 0;
    int setupButtonTextColorOverride = !StringUtils.isBlank(textHex) ? Color.parseColor(textHex) : 0;
    styleButton(globalConfig, button, setupButtonBackgroundColorOverride, setupButtonTextColorOverride, isRounded);
  }

  public static void styleSetupButton(GlobalConfig globalConfig, SetupStepConfig setupStepConfig, View button) {
    styleButtonFromHex(globalConfig, button, setupStepConfig.getButtonBackgroundColorHexOverride(), setupStepConfig.getButtonTextColorHexOverride(), setupStepConfig.isButtonRounded());
  }

  /**
   * A non-blank setup-step override replaces the global background colour, and that one colour
   * then tints each given view's drawable.
   */
  public static void applyBackgroundOverride(GlobalConfig globalConfig, SetupStepConfig setupStepConfig, View...view) {
    int backgroundColor = !StringUtils.isBlank(setupStepConfig.getBackgroundColorHexOverride()) ? Color.parseColor(setupStepConfig.getBackgroundColorHexOverride()) : Color.parseColor(globalConfig.getBrandingConfig().getBackgroundColorHex());
    for (View v : view) {
      tintDrawable(v, backgroundColor);
    }
  }
  /**
   * Uses the same override-then-global fallback as applyBackgroundOverride, but with the
   * foreground colour.
   */
  public static void applyForegroundOverride(GlobalConfig globalConfig, SetupStepConfig setupStepConfig, View...view) {
    int backgroundColor = !StringUtils.isBlank(setupStepConfig.getForegroundColorHexOverride()) ? Color.parseColor(setupStepConfig.getForegroundColorHexOverride()) : Color.parseColor(globalConfig.getBrandingConfig().getForegroundColorHex());
    for (View v : view) {
      tintDrawable(v, backgroundColor);
    }
  }

  /**
   * Colours one setup step in order. The background colour goes to the main view, the toolbar and
   * the status bar; then the button is styled; then each text view gets its colour.
   */
  public static void styleSetupScreen(GlobalConfig globalConfig, SetupStepConfig setupStepConfig, Activity activity, AppBarLayout actionBar, View mainView, Button branButton, TextView... textViews) {
    int backgroundColor = !StringUtils.isBlank(setupStepConfig.getBackgroundColorHexOverride()) ? Color.parseColor(setupStepConfig.getBackgroundColorHexOverride()) : Color.parseColor(globalConfig.getBrandingConfig().getBackgroundColorHex());
    mainView.setBackgroundColor(backgroundColor);

    applyToolbarColors(actionBar, backgroundColor);

    // setStatusBarColor needs API 21, so older devices keep their own status bar colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();

      // let the window draw the status bar background
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      window.setStatusBarColor(backgroundColor);
    }

    styleSetupButton(globalConfig, setupStepConfig, branButton);

    // Unlike the background, the text fallback here is black, not the global foreground colour.
    int foregroundColor = Color.BLACK;
    if (!StringUtils.isBlank(setupStepConfig.getForegroundColorHexOverride())) {
      foregroundColor = Color.parseColor(setupStepConfig.getForegroundColorHexOverride());
    }

    // Each text view is matched by id to a per-role override: title, subtitle, description or
    // bottom description. A view whose role has no override, or whose id is none of these, gets
    // the step foreground colour. The link colour always comes from the global branding.
    for (TextView textView : textViews) {
      if (textView.getId() == ViewIds.setup_title && StringUtils.isNotBlank(setupStepConfig.getTitleTextColorHexOverride())) {
        textView.setTextColor(Color.parseColor(setupStepConfig.getTitleTextColorHexOverride()));
      } else if (textView.getId() == ViewIds.setup_subtitle && StringUtils.isNotBlank(setupStepConfig.getSubTitleTextColorHexOverride())) {
        textView.setTextColor(Color.parseColor(setupStepConfig.getSubTitleTextColorHexOverride()));
      } else if (textView.getId() == ViewIds.setup_description && StringUtils.isNotBlank(setupStepConfig.getDescriptionTextColorHexOverride())) {
        textView.setTextColor(Color.parseColor(setupStepConfig.getDescriptionTextColorHexOverride()));
      } else if (textView.getId() == ViewIds.setup_description_bottom && StringUtils.isNotBlank(setupStepConfig.getDescriptionBottomTextColorHexOverride())) {
        textView.setTextColor(Color.parseColor(setupStepConfig.getDescriptionBottomTextColorHexOverride()));
      } else {
        textView.setTextColor(foregroundColor);
      }
      textView.setLinkTextColor(Color.parseColor(getBrandingConfig().getHyperlinkTextColorHex()));
    }
  }

  /**
   * @param actionBar {@link AppBarLayout} to style
   */
  public static void applyToolbarBranding(AppBarLayout actionBar) {
    if (actionBar == null) return;

    applyToolbarColors(actionBar, Color.parseColor(getBrandingConfig().getBackgroundColorHex()));
  }

  /**
   * Expects the AppBarLayout's first child to be a Toolbar. An empty layout returns after only the
   * bar background has been set.
   */
  public static void applyToolbarColors(AppBarLayout actionBar, int backgroundColor) {
    if (actionBar == null) return;

    BrandingConfig brandingConfig = getBrandingConfig();

    actionBar.setBackgroundColor(backgroundColor);
    Toolbar toolbar = (Toolbar) actionBar.getChildAt(0);
    if (toolbar == null) return;
    toolbar.setBackgroundColor(backgroundColor);

    int foregroundColor = Color.parseColor(brandingConfig.getForegroundColorHex());
    toolbar.setTitleTextColor(foregroundColor);

    toolbar.setSubtitleTextColor(foregroundColor);

    // MULTIPLY scales each icon pixel by the foreground colour, so white icons take on that colour
    // exactly while darker icons end up darker still.
    PorterDuffColorFilter filter = new PorterDuffColorFilter(
            foregroundColor,
            PorterDuff.Mode.MULTIPLY);

    tintToolbarButtons(toolbar, filter);
    Drawable overflowDrawable = toolbar.getOverflowIcon();  // overflow

    // The toolbar's own overflow drawable is preferred and set back on it after filtering; when it
    // returns none, the bar's view tree is searched for the overflow ImageView.
    if (overflowDrawable != null) {
      overflowDrawable.setColorFilter(filter);
      toolbar.setOverflowIcon(overflowDrawable);
    } else {

      ImageView overflowIcon = findOverflowIcon(actionBar);

      if (overflowIcon != null) {
        overflowIcon.setColorFilter(filter);
      }
    }
  }

  /**
   * Examines only direct children of the group. An ImageButton gets the filter on its image. For
   * an ActionMenuView, every non-null compound drawable of each menu item view is filtered.
   */
  public static void tintToolbarButtons(ViewGroup group, final PorterDuffColorFilter filter) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View iconView = group.getChildAt(i);
      if (iconView instanceof ImageButton) {
        ImageButton ib = (ImageButton)iconView;
        Drawable d = ib.getDrawable();
        d.setColorFilter(filter);
      }

      if (iconView instanceof ActionMenuView) {
        for (int menuIdx = 0; menuIdx < ((ActionMenuView)iconView).getChildCount(); menuIdx++) {
          final View item = ((ActionMenuView)iconView).getChildAt(menuIdx);

          if (item instanceof ActionMenuItemView) {
            final Drawable[] drawables = ((ActionMenuItemView)item).getCompoundDrawables();

            for (int drawableIndex = 0; drawableIndex < drawables.length; drawableIndex++) {
              if (drawables[drawableIndex] != null) {
                final int finalDrawableIndex = drawableIndex;
                // Deferred through the item's message queue. The drawables are fetched again
                // inside the runnable, so the filter goes on whatever drawable the item holds at
                // that moment, not the one seen in this loop.
                item.post(new Runnable() {
                  @Override
                  public void run() {

                    final Drawable[] drawables = ((ActionMenuItemView) item).getCompoundDrawables();
                    drawables[finalDrawableIndex].setColorFilter(filter);
                  }
                });
              }
            }

          }

        }
      }
    }
  }

  /**
   * Depth-first search that returns the first ImageView whose class simple name is
   * OverflowMenuButton or that is an ActionMenuChildView; it returns null when the group is null
   * or nothing matches.
   */
  public static ImageView findOverflowIcon(ViewGroup group) {
    if (group == null)
      return null;

    final int childCount = group.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = group.getChildAt(i);
      ImageView result = null;
      if (child instanceof ImageView && (child.getClass().getSimpleName().equals("OverflowMenuButton") || child instanceof ActionMenuView.ActionMenuChildView)) {
        result = (ImageView) child;
      } else if (child instanceof ViewGroup) {
        result = findOverflowIcon((ViewGroup) child);
      }

      if (result != null)
        return result;
    }

    return null;

  }

  /**
   * Read from the global config instance on every call, so no branding is kept in this class.
   */
  public static BrandingConfig getBrandingConfig() {
    return MoboConfigInstance.get().getGlobal().getBrandingConfig();
  }

  /**
   * Row order matters: index 0 matches unchecked and index 1 checked, so any colour array paired
   * with it must list the inactive colour first.
   */
  public static final int CHECKED_STATES[][] = {
          { -android.R.attr.state_checked },
          {  android.R.attr.state_checked }
  };

  /**
   * Returns a new array of the same length. Colours that ColorUtils judges dark are darkened by
   * factor, and all others are lightened.
   */
  public static int[] adjustColors(int[] colors, float factor) {
    int[] ret = new int[colors.length];
    for (int i = 0; i < colors.length; i++) {
      if (ColorUtils.isDark(colors[i])){
        ret[i] = ColorUtils.darken(colors[i], factor);
      } else {
        ret[i] = ColorUtils.lighten(colors[i], factor);
      }
    }
    return ret;
  }

  public static void tintCheckBox(CheckBox checkBox, int activeColor, int inactiveColor) {
    if (checkBox == null) return;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Sets a single colour chosen from the checked state at call time, not a state list. Below
      // Lollipop nothing is changed.
      checkBox.setButtonTintList(ColorStateList.valueOf(checkBox.isChecked() ? activeColor : inactiveColor));
    }
  }

  /**
   * An ImageView has its image drawable tinted, and every other view its background. A view with
   * neither, or a null view, is left alone.
   */
  public static void tintDrawable(View rootView, int color) {
    if (rootView == null) return;
    Drawable d;

    if (rootView instanceof ImageView) {
      ImageView imageView = (ImageView)rootView;
      d = imageView.getDrawable();
    } else {
      d = rootView.getBackground();
    }

    if (d == null) return;

    DrawableCompat.setTint(d, color);
  }

  /** Gives a preference row's title and summary the branding text colour and pixel sizes (0: unset). */
  public static void styleTexts(TextView titleView, TextView summaryView, String textColor, float titleTextSize, float summaryTextSize) {
    // A null colour string leaves both colours unchanged, and either view may be null on its own.
    // Sizes are raw pixels: 24f sets exactly 24 px, whatever the screen density.
    if (textColor != null) {
      int color = Color.parseColor(textColor);
      if (titleView != null) titleView.setTextColor(color);
      if (summaryView != null) summaryView.setTextColor(color);
    }
    if (titleTextSize > 0 && titleView != null) {
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }
    if (summaryTextSize > 0 && summaryView != null) {
      summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
    }
  }

  /**
   * Thumb colours are listed as {inactive, active} to line up with CHECKED_STATES. The track uses
   * the same two colours passed through adjustColors with factor 0.5. Below API 16 nothing is
   * tinted.
   */
  public static void tintSwitch(Switch sw, int activeColor, int inactiveColor) {

    int thumbColors[] = {inactiveColor, activeColor};
    final int[] trackColors = adjustColors(thumbColors, 0.5f);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      DrawableCompat.setTintList(DrawableCompat.wrap(sw.getThumbDrawable()), new ColorStateList(CHECKED_STATES, thumbColors));
      DrawableCompat.setTintList(DrawableCompat.wrap(sw.getTrackDrawable()), new ColorStateList(CHECKED_STATES, trackColors));
    }
  }
}
