package app.mvp.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.settings.SettingsStore2;
import app.color.ColorUtils;
import app.vpn.control.VpnBase;
import app.resources.ViewIds;
import app.posture.PostureMonitor;

import javax.inject.Inject;

/**
 * The presenter is created lazily on first use and then attached on view creation and again in onStart.
 */
public abstract class BaseFragment<V extends BaseView, P extends BasePresenter<V>> extends ActivityFragment implements BaseView {

    public P presenter;
    public View backgroundView;

    @Inject
    public VpnBase uiHelper;
    @Inject
    public PostureMonitor devicePosture;
    @Inject
    public SettingsStore2 melvinorSharedPrefsApi;

    /// /////////////////
    // Fragment Methods
    /// /////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // Passing false leaves adding the inflated view to the container to the fragment system.
        View view = getLayoutInflater().inflate(layoutId, container, false);
        findViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // attachView skips the call when this same view is already held, so attaching again in onStart
        // does not repeat onViewAttached.
        getPresenter().attachView((V) this);
        getPresenter().onViewCreated();
    }

    @Override
    public void onStart() {
        getPresenter().attachView((V) this);

        super.onStart();
    }

    @Override
    public void onDestroy() {
        P presenter = getPresenter();
        // Guards against a detach that happens before a presenter was ever created.
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onViewPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onViewResumed();
    }

    /// /////////////////
    // Methods Exposed to Presenter
    /// /////////////////
    @Override
    public void setTextColors(String foregroundColorHex, String mainColorHex, String secondaryTextColorHex) {
        // Until onCreateView has returned a view, the root is null and the colour change is
        // skipped.
        View rootView = getView();
        if (rootView == null) return;
        applyColorRecursively(rootView, foregroundColorHex, mainColorHex, secondaryTextColorHex);
    }

    /// /////////////////
    // Abstract Methods
    /// /////////////////
    public abstract int getLayoutId();

    @Override
    public void setBackgroundColor(String backgroundColorHex) {
        // CardView needs setCardBackgroundColor, because a plain setBackgroundColor would replace
        // its rounded background.
        if (backgroundView instanceof CardView) {
            // Cast to CardView and set background color
            ((CardView) backgroundView).setCardBackgroundColor(Color.parseColor(backgroundColorHex));
        } else if (backgroundView != null) {

            // Set color for other view types
            backgroundView.setBackgroundColor(Color.parseColor(backgroundColorHex));
        }
    }

    // Method to get the color for a view
    public String getColorForView(View view, String foregroundColorHex, String mainColorHex, String secondaryTextColorHex) {
        // Returns the foreground colour for every view by default, and subclasses may return null
        // to skip a view.
        return foregroundColorHex;
    }

    public abstract P createPresenter();

    /// /////////////////
    // Helper Methods
    /// /////////////////
    public void findViews(View view) {
        backgroundView = view.findViewById(ViewIds.v_background);
    }

    public P getPresenter() {
        // Posture monitor and prefs are passed in once at creation, so injection must have run
        // before the first call.
        if (presenter == null) {
            // First time, so we create a new P
            presenter = createPresenter();
            presenter.setDevicePosture(devicePosture);
            presenter.setSharedPrefs(melvinorSharedPrefsApi);
        }

        return presenter;
    }

    public abstract void setupViews();

    /**
     * This method will apply color to the target view based on its type.
     */
    public final void applyColorToView(View targetView, String foregroundColorHex, String mainColorHex, String secondaryTextColorHex) {
        String color = getColorForView(targetView, foregroundColorHex, mainColorHex, secondaryTextColorHex);
        // A null colour leaves the view unchanged.
        if (color == null) return;

        if (targetView instanceof TextView) {
            // Apply the provided color to TextView
            ((TextView) targetView).setTextColor(Color.parseColor(color));
        } else if (targetView instanceof ImageView) {
            // Apply a specific color to the ImageView drawable
            ImageView imageView = (ImageView) targetView;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                // Mutate so the tint does not change the shared drawable state
                drawable.mutate();
                Drawable tintedDrawable = ColorUtils.tintDrawable(drawable, Color.parseColor(color));
                imageView.setImageDrawable(tintedDrawable);
            }
        }
    }

    /**
     * This method applies color recursively to all children of a given parent view.
     */
    public final void applyColorRecursively(View parentView, String foregroundColorHex, String mainColorHex, String secondaryTextColorHex) {
        if (parentView == null) {
            return;
        }

        // Colours are applied only to leaf views; ViewGroups themselves are never coloured, only
        // walked.
        if (!(parentView instanceof ViewGroup)) {
            applyColorToView(parentView, foregroundColorHex, mainColorHex, secondaryTextColorHex);
            return;
        }

        ViewGroup viewGroup = (ViewGroup) parentView;

        // Loop through all child views
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);

            // Recursively apply the color to the child's children
            applyColorRecursively(childView, foregroundColorHex, mainColorHex, secondaryTextColorHex);
        }
    }

}
