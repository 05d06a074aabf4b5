/*
 * Base support fragment with liveness checks that guard UI work: it counts as alive only while
 * added and not detached, with an activity that exists and is neither finishing nor destroyed.
 * isAlive, invalidateOptionsMenuIfAlive and runIfAttached build on these checks.
 */
package app.mvp.base;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.velledex.cacheengine.app.main.base.BaseActivity;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public abstract class ActivityFragment extends Fragment {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ActivityFragment.class.getSimpleName());
    /**
     * Same checks for a platform fragment; it returns false at the first failed check, so a null
     * fragment gives false.
     */
    public static boolean isFragmentAlive(android.app.Fragment fragment) {
        if (fragment == null) return false;
        if (!fragment.isAdded()) return false;
        if (fragment.isDetached()) return false;
        if (fragment.getActivity() == null) return false;
        if (fragment.getActivity().isFinishing()) return false;
        // At API 17 or lower the destroyed check is skipped and the fragment counts as alive.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !fragment.getActivity()
                .isDestroyed();
    }

    public static boolean isSupportFragmentAlive(Fragment fragment) {
        if (fragment == null) return false;
        if (!fragment.isAdded()) return false;
        if (fragment.isDetached()) return false;
        // Unlike the platform version, this also requires a non-null context.
        if (fragment.getContext() == null) return false;
        if (fragment.getActivity() == null) return false;
        if (fragment.getActivity().isFinishing()) return false;
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !fragment.getActivity().isDestroyed();
    }

    public boolean isAlive() {
        return isSupportFragmentAlive(this);
    }

    public void invalidateOptionsMenuIfAlive() {
        // The liveness check makes sure getActivity() is non-null on the next line.
        if (!isAlive()) return;
        Activity activity = getActivity();
        activity.invalidateOptionsMenu();
    }

    public void finishCompletely() {
        // Logged at error level, naming the concrete fragment class.
        logger.error( "finishCompletely() class={}", this.getClass().getSimpleName());
        BaseActivity.finishCompletely(getActivity());
    }

    public void runIfAttached(Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) return;
        if (activity.isFinishing()) return;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) return;

        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(runnable);
    }
}
