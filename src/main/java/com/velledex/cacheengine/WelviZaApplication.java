/*
 * Base Application that registers itself as the app's MelvinorContext, sets platform flags, and
 * sets up crash reporting and assertion handling. It then builds the dependency component and lets
 * the subclass inject its fields. The order in onCreate matters: the context holder and platform
 * flags are set before AppBootstrap.initApp, and injectDependencies runs only after appComponent
 * is set. setSession and getSession store a single session object for other code.
 */
package com.velledex.cacheengine;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.velledex.utilities.Platform;

import app.foreground.UiHelper;
import app.settings.Asserts;
import app.inject.MelvinorContext;
import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.AppModule;
import app.resources.DrawableIds;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "",
        customReportContent = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.STACK_TRACE, ReportField.LOGCAT },
        mailTo = "problemreport.mobile@vendor.example")
public abstract class WelviZaApplication extends Application implements MelvinorContext {
    
    public AppModule appComponent;

    public Object session;

    // Handles failed assertions. In debug builds it shows a notification with the exception
    // message. When crash reporting is on, it also sends the exception to ACRA without ending the
    // app. It always returns true.
    private Boolean reportError(Exception e)  {
        if (Asserts.isDebug()) {
            UiHelper.notifyWithDefault(this, 27, "Assert Failed", e.getMessage(), 0, false,
                    DrawableIds.ic_notify_silhouette);
        }
        if (isCrashReportingEnabled()) {
            ACRA.getErrorReporter().handleException(e, false);
        }
        return true;
    }

    public abstract void injectDependencies();

    @Override
    public void setSession(Object session) {
        this.session = session;
    }

    @Override
    public Object getSession() {
        return session;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        MelvinorContextHolder.INSTANCE.setMelvinorContext(this);
        // Only this system feature decides the OS flag, and any device without it is treated as
        // Android.
        if(getApplicationContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            Platform.setOs(Platform.OperatingSystem.CHROMEOS);
        }
        else
            Platform.setOs(Platform.OperatingSystem.ANDROID);

        AppBootstrap.prefsName = null;
        Platform.setSdk(false);
        if (isCrashReportingEnabled()) {
            ACRA.init(this);
        }

        // isCrashReportingEnabled returns false in this class. ACRA is therefore set up, and used
        // by reportError, only in subclasses that override it.
        Asserts.setAssertHandler(this::reportError);
        super.onCreate();
        /* init the Dagger components */
        appComponent = AppBootstrap.initApp(this);
        injectDependencies();
    }

    public boolean isCrashReportingEnabled() {
        return false;
    }
}
