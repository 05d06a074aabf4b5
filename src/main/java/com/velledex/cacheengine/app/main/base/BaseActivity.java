/*
 * Base for the app's activities that pairs each screen with a lazily created presenter and drives
 * it from the lifecycle. onCreate sets the layout from getLayoutId, lets subclasses bind views,
 * and then fills the @Inject fields through injectDependencies. On Lollipop and later it also
 * makes the status bar transparent. The presenter is built on the first getPresenter call,
 * receives the injected posture monitor and settings store, is attached in onStart and is detached
 * in onStop. Navigation helpers add slide animations to starts and finishes.
 */
package com.velledex.cacheengine.app.main.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.vpn.control.VpnBase;
import app.mvp.base.Finishable;
import app.mvp.base.ViewPresenter;
import app.posture.PostureMonitor;
import app.resources.AnimResources;
import app.resources.ColorResources;
import app.settings.SettingsStore2;

import com.velledex.utilities.logging.MoboLogger;

import javax.inject.Inject;

import org.slf4j.Logger;

public abstract class BaseActivity<V extends Finishable, P extends ViewPresenter<V>> extends AppCompatActivity implements Finishable {
    private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(BaseActivity.class.getSimpleName());
    @Inject
    public PostureMonitor devicePosture;
    @Inject
    public SettingsStore2 melvinorSharedPrefsApi;
    @Inject
    public VpnBase uiHelper;
    private P presenter;

    public abstract P createPresenter();

    public abstract int getLayoutId();

    public abstract void injectDependencies();

    /**
     * True while the activity is neither finishing nor destroyed. At API levels up to
     * JELLY_BEAN_MR1 only the finishing state is checked.
     */
    public boolean canContinue() {
        return !isFinishing() && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
    }

    @Override
    public void finishCompletely() {
        LOGGER.error("finishCompletely() class={}", getClass().getSimpleName());
        finishCompletely(this);
    }

    /**
     * On API 16 and later this finishes this activity and every activity below it with the same
     * affinity. Older levels finish only this one.
     */
    public static void finishCompletely(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.finishAffinity();
        } else {
            activity.finish();
        }
    }

    /**
     * setResult must come before finish so the caller receives the code and intent. The pending
     * transition is set after finish so it animates the exit.
     */
    public void finishThisActivity(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(AnimResources.slide_left_in, AnimResources.slide_right_out);
    }

    public void finishThisActivity(int resultCode) {
        setResult(resultCode);
        finish();
        overridePendingTransition(AnimResources.slide_left_in, AnimResources.slide_right_out);
    }

    public String getAppName() {
        return uiHelper.getAppName();
    }

    /**
     * The first call builds the presenter and hands it the injected fields, so it must not run
     * before injectDependencies or those fields are still null. Later calls return the same
     * instance.
     */
    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
            presenter.setDevicePosture(devicePosture);
            presenter.setSharedPrefs(melvinorSharedPrefsApi);
        }
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindViews();
        // Runs after setContentView and bindViews, so the view lookups in bindViews cannot rely on
        // injected fields.
        injectDependencies();

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), ColorResources.transparent));
        }
    }

    public void bindViews() {
    }

    @Override
    public void onStart() {
        // This cast is unchecked, so a subclass must itself implement its V view type.
        getPresenter().attachView((V) this);
        super.onStart();
    }

    @Override
    public void onStop() {
        getPresenter().detachView();
        super.onStop();
    }

    private void overrideTransition() {
        overridePendingTransition(AnimResources.slide_right_in, AnimResources.slide_left_out);
    }

    /**
     * A NullPointerException from the start is logged and swallowed. The slide transition is
     * applied only when the start returns normally.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
            overrideTransition();
        } catch (NullPointerException e) {
            LOGGER.error("startActivity Error: ", e);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        try {
            super.startActivity(intent, options);
            overrideTransition();
        } catch (NullPointerException e) {
            LOGGER.error("startActivity Error: ", e);
        }
    }

    /**
     * With stackFinish true, this activity finishes after starting the next one, which removes it
     * from the back stack.
     */
    public void startActivity(Intent intent, boolean stackFinish) {
        try {
            startActivity(intent);
            overrideTransition();
            if (stackFinish) {
                finish();
            }
        } catch (NullPointerException e) {
            LOGGER.error("startActivity Error: ", e);
        }
    }

    public void startAnotherActivityForResult(Intent anotherActivity, int requestCode) {
        startActivityForResult(anotherActivity, requestCode);
        overrideTransition();
    }

    public <A extends Activity> void startAnotherActivityForResult( Class<A> activityToLaunch, int requestCode) {
        startAnotherActivityForResult(new Intent(this, activityToLaunch), requestCode);
    }

}
