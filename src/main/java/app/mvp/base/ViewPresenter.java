/*
 * Base presenter that holds its view through a weak reference. attachView stores the view and
 * calls onViewAttached, and withView and withViewResult run code only while the view is still
 * reachable. On the first attach it registers a posture listener, which finishes the view when the
 * exit-on-bad-posture setting is on. devicePosture and sharedPrefs must be set before that first
 * attach, or the listener is never added.
 */
package app.mvp.base;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.posture.PostureMonitor;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.slf4j.Logger;

public abstract class ViewPresenter<V extends Finishable> {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ViewPresenter.class.getSimpleName());

    /**
     * Cleared after the first onViewAttached, even when no listener could be added.
     */
    public boolean firstAttach = true;
    public PostureMonitor devicePosture;
    /**
     * Weak, so the presenter does not keep a destroyed view in memory; get() can return null at
     * any time.
     */
    public WeakReference<V> viewRef;
    public SettingsStore2 sharedPrefs;

    private void handlePostureIssues(Set<?> issues) {
        // The setting is read on each report, so a change takes effect without registering again.
        boolean exitOnBadPosture = sharedPrefs.getBooleanValue(SettingKey.EXIT_ON_BAD_POSTURE);
        logger.error( "POSTURE: Device posture issues={}, exitOnBadPosture={}, class={}", issues, exitOnBadPosture, this.getClass().getSimpleName());

        if (exitOnBadPosture) {
            withView(Finishable::finishCompletely);
        }
    }

    public void withView(ViewAction<V> action) {
        V view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }

        if (view == null) return;

        action.accept(view);
    }

    public BrandingConfig getBranding() {
        GlobalConfig global = getGlobalConfig();
        return global.getBrandingConfig();
    }

    public final MoboConfig getMoboConfig() {
        return MoboConfigInstance.get();
    }

    public void setDevicePosture(PostureMonitor devicePosture) {
        this.devicePosture = devicePosture;
    }

    public void setSharedPrefs(SettingsStore2 sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
    }

    public void attachView(V view) {
        // Attaching the same view again does nothing. A different view replaces the held one and
        // triggers onViewAttached, as does any view after detachView cleared the reference.
        if (viewRef != null && view == viewRef.get()) {
            return;
        }

        logger.debug("Attaching view: {}", view);
        viewRef = new WeakReference<>(view);
        onViewAttached();
    }

    public void detachView() {
        logger.debug("Detaching view: {}", viewRef == null ? null : viewRef.get());
        if (viewRef != null) {
            // Clears the referent but keeps the reference object, so isViewAttached turns false.
            viewRef.clear();
        }
    }

    public Object withViewResult(ViewFunction<V, Object> viewFunction) {
        V view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }

        if (view == null) return null;

        return viewFunction.apply(view);
    }

    public GlobalConfig getGlobalConfig() {
        MoboConfig moboConfig = getMoboConfig();
        return moboConfig.getGlobal();
    }

    /**
     * Throws instead of returning null; WebPresenter.closeView calls it.
     */
    public V requireView() {
        if (viewRef == null || viewRef.get() == null) {
            throw new IllegalStateException("View not attached");
        }

        return viewRef.get();
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void addPostureListener() {
        if (devicePosture == null || sharedPrefs == null) return;
        devicePosture.addListener(this::handlePostureIssues);
    }

    public void onViewAttached() {
        if (firstAttach) {
            addPostureListener();
            firstAttach = false;
        }
    }

    public void onViewCreated() {
    }

    public void onViewPaused() {
    }

    public void onViewResumed() {
    }
}
