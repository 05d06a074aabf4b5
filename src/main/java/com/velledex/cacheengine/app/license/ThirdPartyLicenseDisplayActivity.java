/*
 * Shows the bundled third-party license text in a scrolling view, reading the file off the UI
 * thread. onResume starts a load only while the text view is still empty. requestLicenses marks a
 * load as running and shows the loading view, and a new thread then reads the asset into a list of
 * chunks. postLicenses hands that list back to the UI thread. There showLicenses either appends
 * the chunks and hides the loading view or, when there are none, shows an error toast and
 * finishes.
 */
package com.velledex.cacheengine.app.license;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.mvp.base.ToolbarPresenter;
import app.mvp.base.ToolbarView;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.resources.ViewIds;
import app.resources.LayoutRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class ThirdPartyLicenseDisplayActivity extends BaseToolbarActivity<ToolbarView, ThirdPartyLicenseDisplayActivity.ThirdPartyLicensePresenter> {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ThirdPartyLicenseDisplayActivity.class.getSimpleName());

    /**
     * Set by requestLicenses and cleared only by showLicenses after text is shown, so repeated
     * resumes during a load don't start a second reader thread.
     */
    public final AtomicBoolean loadingInProgress = new AtomicBoolean(false);
    /**
     * Guards the reads and writes of licenseText's content made through appendLicenseText,
     * clearLicenseText and hasLicenseText.
     */
    public final Object textLock = new Object();
    public View loadingView;
    public TextView licenseText;

    public final void appendLicenseText(final String txt){
        synchronized(textLock){
            licenseText.append(txt);
        }
    }

    public final void clearLicenseText(){
        synchronized(textLock){
            licenseText.setText("");
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.third_party_licenses;
    }

    @Override
    public void injectDependencies() {
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent();
        component.injectLicenseDisplay(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.thirdPartyLicenses.name()));

        final ProgressBar progress = findViewById(ViewIds.progress);
        loadingView = findViewById(ViewIds.loading_view);
        final TextView loadingText = findViewById(ViewIds.loading_text);
        licenseText = findViewById(ViewIds.third_party_licenses_text);

        loadingText.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.loadingPleaseWait.name()));
        licenseText.setMovementMethod(new ScrollingMovementMethod());

        // The progress drawable must be a LayerDrawable with at least two layers: layer 0 (the
        // track) takes the divider color and layer 1 (the filled part) the main brand color;
        // SRC_IN keeps each layer's shape and alpha but replaces its color.
        final LayerDrawable layerDrawable = (LayerDrawable) progress.getProgressDrawable();
        final Drawable inactiveProgressDrawable = layerDrawable.getDrawable(0);
        final Drawable currentProgressDrawable = layerDrawable.getDrawable(1);
        BrandingConfig branding = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        inactiveProgressDrawable.setColorFilter(Color.parseColor(branding.getForegroundLineDividerColorHex()), PorterDuff.Mode.SRC_IN);
        currentProgressDrawable.setColorFilter(Color.parseColor(branding.getMainColorHex()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Launching thread to avoid doing in on UI thread which could block UI.
        if (!hasLicenseText()){
            requestLicenses();
        }
    }

    public final boolean hasLicenseText(){
        synchronized(textLock){
            // The view is null before onCreate binds it; once text has been shown it stays in the
            // view, so returning to the screen skips reloading.
            return licenseText != null && licenseText.getText().length() > 0;
        }
    }

    public final void requestLicenses(){
        if (loadingInProgress.get()) {
            return;
        }

        loadingInProgress.set(true);
        loadingView.setVisibility(View.VISIBLE);
        // The callback runs on the loader thread, which is why postLicenses re-posts to the UI
        // thread before touching any views.
        loadLicensesAsync(this::postLicenses);
    }

    public final void loadLicensesAsync(final SimpleCallbackAPI<List<String>> cb){
        final Thread loader = new Thread(()->readLicenseFile(cb));
        loader.start();
    }

    private void readLicenseFile(final SimpleCallbackAPI<List<String>> callback) {
        StringBuilder licenseTmpBuffer = new StringBuilder();
        List<String> lines = new ArrayList<>();

        try {
            // Tokens are appended into one buffer and flushed into the list as a chunk every few
            // hundred tokens, so showLicenses appends a few large strings instead of one per
            // token.
            Scanner scanner = new Scanner(getAssets().open("LICENSE-3rdParty.txt"), "UTF-8").useDelimiter("|\r\n|");
            // Loading in mid-sized chunks rather than one token at a time
            int linesProcessed = 0;
            while(scanner.hasNext()) {
                licenseTmpBuffer.append(scanner.next());
                // The counter is tested before it is incremented: the first chunk flushes when it
                // reaches 301, after 302 tokens, and later chunks after 301 tokens each, since the
                // counter restarts at 0 and is at once raised to 1.
                if (linesProcessed > 300){
                    lines.add(licenseTmpBuffer.toString());
                    licenseTmpBuffer.setLength(0);
                    linesProcessed = 0;
                }

                linesProcessed += 1;
            }

            // Flushes the last partial chunk; an empty file leaves the list empty.
            if (licenseTmpBuffer.length() > 0){
                lines.add(licenseTmpBuffer.toString());
                licenseTmpBuffer.setLength(0);
            }

        } catch(Exception e) {
            // A failure is only logged; the callback still fires with whatever chunks were
            // collected, and an empty list makes showLicenses report an error and close the
            // screen.
            logger.error("Error loading 3rd party licenses file", e);
        }

        callback.callback(lines);
    }

    private void postLicenses(final List<String> licenseLines){
        // TextView updates must happen on the UI thread, and this method is called from the loader
        // thread.
        this.runOnUiThread(() -> showLicenses(licenseLines));
    }

    private void showLicenses(final List<String> licenseLines) {
        // Null or empty means nothing could be read, so the toast is shown and the activity closes
        // instead of leaving the loading view up.
        if (licenseLines == null || licenseLines.isEmpty()){
            Toast.makeText(getApplicationContext(),
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.errorToastMessage.name()),
                    Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        // Cleared first so the chunks replace any text already in the view rather than adding to
        // it.
        clearLicenseText();
        for (final String ln : licenseLines){
            appendLicenseText(ln);
        }
        loadingView.setVisibility(View.GONE);
        loadingInProgress.set(false);
    }

    @Override
    public ThirdPartyLicensePresenter createPresenter() {
        return new ThirdPartyLicensePresenter();
    }

    /**
     * Presenter for this screen; its only change is to show the toolbar back button.
     */
    public static class ThirdPartyLicensePresenter extends ToolbarPresenter<ToolbarView> {
        @Override
        public boolean showsBackButton() {
            return true;
        }
    }
}
