/*
 * Toolbar layer over BaseActivity that binds the title, background and divider views, colors the
 * toolbar and status bar from color strings, and forwards back presses and menu selections to the
 * ToolbarPresenter. Menu items appear only when a subclass overrides showToolbarMenu to return
 * true. The visibility of the info and settings items comes from the presenter. Navigation methods
 * start the target screen without finishing this one, so back returns here. The current feature is
 * what the info and settings actions pass to the presenter.
 */
package com.velledex.cacheengine.app.main.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;

import app.ui.theme.BrandingStyler;
import app.mvp.base.ToolbarPresenter;
import app.mvp.base.ToolbarView;
import app.color.ColorUtils;
import app.engine.res.MenuRes;
import app.resources.ViewIds;
import app.settings.Feature;

import com.velledex.cacheengine.app.main.more.MoreActivity;
import com.velledex.cacheengine.app.main.settings.SettingsActivity;
import com.velledex.cacheengine.app.main.settings.feature.FeatureSettingsActivity;
import com.velledex.cacheengine.app.main.web.WebViewActivity;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public abstract class BaseToolbarActivity<V extends ToolbarView, P extends ToolbarPresenter<V>> extends BaseActivity<V, P> implements ToolbarView {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(BaseToolbarActivity.class.getSimpleName());
    /**
     * These menu item ids are copied from the resource id constants in the static block below and
     * matched against selected items in onOptionsItemSelected.
     */
    private static final int MENU_ID_INFO;
    private static final int MENU_ID_SETTINGS;
    private static final int MENU_ID_MORE;

    static {
        MENU_ID_INFO = ViewIds.action_info;
        MENU_ID_SETTINGS = ViewIds.action_settings;
        MENU_ID_MORE = ViewIds.action_more;
    }

    public Toolbar toolbar;
    /**
     * These views are looked up in bindViews and may be null when the subclass layout lacks them.
     * The background and line-break setters tolerate a null view.
     */
    private View vBackground;
    private TextView txtTitle;
    private View vLineBreakTop;
    /**
     * Starts as HOME and is passed to the presenter when the info or settings item is chosen.
     * Subclasses may reassign it to their own feature.
     */
    public Feature currentFeature = Feature.HOME;

    public Feature getCurrentFeature() {
        return currentFeature;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        toolbar = findViewById(ViewIds.toolbar);
        txtTitle = findViewById(ViewIds.txt_title);
        vBackground = findViewById(ViewIds.v_background);
        vLineBreakTop = findViewById(ViewIds.v_line_break_top);
    }

    @Override
    public void closeView() {
        // Finishes with RESULT_OK and the slide-out animation.
        finishThisActivity(RESULT_OK);
    }

    @Override
    public void goToFeatureSettings(Feature feature) {
        startActivity(FeatureSettingsActivity.createIntent(this, feature), false);
    }

    @Override
    public void goToMoreActivity() {
        startActivity(new Intent(this, MoreActivity.class), false);
    }

    @Override
    public void goToSettings() {
        Intent settingsActivity = new Intent(this, SettingsActivity.class);
        startActivity(settingsActivity, false);
    }

    @Override
    public void goToUrl(String url, String title) {
        // The intent is built with the application context. The start still goes through this
        // activity's startActivity, so the slide transition applies.
        Context context = getApplicationContext();
        startActivity(WebViewActivity.createIntent(context, url, title), false);
    }

    /**
     * super.onBackPressed is not called, so back closes the screen only if the presenter does so.
     */
    @Override
    public void onBackPressed() {
        ((ToolbarPresenter) getPresenter()).closeView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // showToolbarMenu returns false here, so unless it is overridden no menu is inflated, and
        // returning false keeps the options menu hidden.
        if (showToolbarMenu()) {
            getMenuInflater().inflate(MenuRes.activity_home, menu);
            MenuItem infoItem = menu.findItem(MENU_ID_INFO);
            boolean showInfo = showToolbarInfo();
            infoItem.setVisible(showInfo);
            MenuItem settingsItem = menu.findItem(MENU_ID_SETTINGS);
            boolean showSettings = showToolbarSettings();
            settingsItem.setVisible(showSettings);
            LOGGER.debug("Showing toolbar menu, showToolbarInfo={}, showToolbarSettings={}", showInfo, showSettings);
            // Icons are tinted with the presenter's toolbar text color so they match the title.
            BrandingStyler.tintMenuIcons(menu, ((ToolbarPresenter) getPresenter()).getToolbarTextColor());
            return true;
        } else {
            LOGGER.debug("Not showing toolbar menu");
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This fixed item id is handled like back by asking the presenter to close the view.
        if (item.getItemId() == 16908332) {
            ((ToolbarPresenter) getPresenter()).closeView();
            return true;
        }
        if (id == MENU_ID_INFO) {
            ((ToolbarPresenter) getPresenter()).openFeatureWebsite(getCurrentFeature());
            return true;
        }
        if (id == MENU_ID_SETTINGS) {
            ((ToolbarPresenter) getPresenter()).openFeatureSettings(getCurrentFeature());
            return true;
        }
        if (id == MENU_ID_MORE) {
            ((ToolbarPresenter) getPresenter()).goToMore();
            return true;
        } else {
            // Unhandled ids return false so the framework or fragments can process them.
            return false;
        }
    }

    @Override
    public void setBackgroundColor(String backgroundColor) {
        // Only a missing view is skipped. Color.parseColor still throws IllegalArgumentException
        // for a color string it cannot parse.
        if (vBackground == null) {
            return;
        }
        vBackground.setBackgroundColor(Color.parseColor(backgroundColor));
    }

    @Override
    public void setLineBreakColor(String color) {
        if (vLineBreakTop == null) {
            return;
        }
        vLineBreakTop.setBackgroundColor(Color.parseColor(color));
    }

    public void setTitle(String title) {
        // The title text passes through uiHelper.resolveHost before it is shown.
        txtTitle.setText(uiHelper.resolveHost(title));
    }

    @Override
    public void setTitle(int stringResourceId) {
        txtTitle.setText(stringResourceId);
    }

    public void setTitle(int stringResourceId, Object... formatArgs) {
        // Formats the resource string with the arguments. For example, a resource "%1$s settings"
        // with "Wi-Fi" shows "Wi-Fi settings".
        txtTitle.setText(String.format(getString(stringResourceId), formatArgs));
    }

    @Override
    public void setupToolbar(String backgroundColor, String foregroundColor) {
        // Installs the toolbar as the action bar and hides the built-in title, because the
        // separate title view shows it instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0f);
        toolbar.setBackgroundColor(Color.parseColor(backgroundColor));
        if (txtTitle != null) {
            txtTitle.setTextColor(Color.parseColor(foregroundColor));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(backgroundColor));
        }

        // From Marshmallow on, dark status bar icons are requested when ColorUtils does not judge
        // the background dark, and are cleared otherwise. The OR and AND-NOT change only that one
        // bit and keep the other visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            if (!ColorUtils.isDark(Color.parseColor(backgroundColor))) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public boolean showToolbarBack() {
        return ((ToolbarPresenter) getPresenter()).showsBackButton();
    }

    public boolean showToolbarInfo() {
        return ((ToolbarPresenter) getPresenter()).showsInfoItem();
    }

    public boolean showToolbarMenu() {
        return false;
    }

    public boolean showToolbarSettings() {
        return ((ToolbarPresenter) getPresenter()).showsSettingsItem();
    }

    @Override
    public void updateToolbarBackButton(@DrawableRes int back,
            String splashImageUrl, String toolbarTextColor,
            SimpleCallbackAPI callbackAPI) {
        // When the presenter hides the back button, the icon is removed. Otherwise the drawable is
        // tinted with the text color, and both the icon and the whole toolbar invoke the callback
        // with null.
        if (!showToolbarBack()) {
            toolbar.setNavigationIcon(null);
        } else {
            Drawable drawable =  getResources().getDrawable(back);
            drawable = ColorUtils.tintDrawable(drawable,  Color.parseColor(toolbarTextColor));
            toolbar.setNavigationIcon(drawable);
            toolbar.setNavigationOnClickListener(v -> callbackAPI.callback(null));
            toolbar.setOnClickListener(v -> callbackAPI.callback(null));
        }
    }
}
