/*
 * Shows a single URL in an embedded WebView with a brand-tinted progress bar and an optional
 * open-in-browser menu item. The URL comes either from the intent's data (a VIEW launch) or from
 * the url and title extras written by createIntent and start. The anonymous WebViewClient
 * intercepts every navigation. Problem-report deep links leave the activity through a new-task
 * VIEW intent, and non-http schemes go to external apps. Plain http and https loads stay in the
 * view with the progress bar reset, and ProgressChromeClient then advances the bar and hides it at
 * 100. The back key and canGoBack walk the WebView history before leaving the screen.
 */
package com.velledex.cacheengine.app.main.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.settings.StringUtils;
import e.g.o.b6.h.web.WebContract;
import e.g.o.b6.h.web.WebPresenter;
import app.vpn.control.ProblemReporterSubmitter;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import engine.core.res.Ids;
import engine.core.res.Layouts;
import engine.core.res.Menus;
import app.store.api.StoreManager;
import app.api.ProblemReportHost;

import javax.inject.Inject;

import org.slf4j.Logger;

public class WebViewActivity extends BaseToolbarActivity<WebContract, WebPresenter> implements WebContract {

  public static final Logger LOGGER =
      MoboLogger.INSTANCE.getLogger(WebViewActivity.class.getName());

  // UI elements
  public WebView webView;
  /**
   * Both views are looked up in onCreate after super.onCreate, so they are null until then, and
   * the key, progress and navigation methods rely on that order.
   */
  public ProgressBar progressBar;

  /**
   * This holds only the starting URL; in-view navigation never updates it, so open in browser
   * always opens the page the activity was launched with.
   */
  public String url;
  public String title;

  /**
   * These injected helpers are filled by injectDependencies and are used only when launchUrlIntent
   * fails to start the report deep link.
   */
  @Inject
  public StoreManager objectStoreManager;
  @Inject
  public SettingsStore2 moboSharedPrefs;

  // For bug report
  @Inject
  public ProblemReportHost problemReportHelper;
  @Inject
  public ProblemReporterSubmitter problemReporterSubmitter;

  @Override
  public WebPresenter createPresenter() {
    return new WebPresenter();
  }

  @Override
  public int getLayoutId() {
    return Layouts.activity_webview_mobo;
  }

  @Override
  public boolean showToolbarMenu() {
    return false;
  }

  @Override
  public void injectDependencies() {
    ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(this.getApplicationContext()).getComponent())
        .injectWebView(this);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    webView = (WebView) findViewById(Ids.web_view);
    progressBar = (ProgressBar) findViewById(Ids.progress_bar);

    // The cast assumes the layout's progress drawable is a LayerDrawable with at least two layers.
    // Layer 0 is tinted as the track and layer 1 as the fill, and SRC_IN keeps each layer's shape
    // while replacing its color.
    LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
    Drawable grayDrawable = progressDrawable.getDrawable(0);
    Drawable coloredDrawable = progressDrawable.getDrawable(1);

    BrandingConfig brandingConfig =
        MoboConfigInstance.get().getGlobal().getBrandingConfig();

    // Color.parseColor throws IllegalArgumentException on a malformed hex string, which would
    // abort onCreate.
    grayDrawable.setColorFilter(
        Color.parseColor(brandingConfig.getForegroundLineDividerColorHex()),
        PorterDuff.Mode.SRC_IN);
    coloredDrawable.setColorFilter(
        Color.parseColor(brandingConfig.getMainColorHex()), PorterDuff.Mode.SRC_IN);

    // Intent data takes priority over the extras. In the VIEW case the title is never set, so the
    // default title remains.
    if (!StringUtils.isNullOrEmpty(getIntent().getDataString())) {
      // launched with intent VIEW
      url = getIntent().getDataString();
    } else {
      // launched with url and title extras
      title = getIntent().getStringExtra("title");
      url = getIntent().getStringExtra("url");
      setTitle(title);
    }

    WebSettings webSettings = webView.getSettings();

    // Every load goes to the network instead of a cached copy, and DOM storage lets pages use
    // localStorage.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    webSettings.setDomStorageEnabled(true);

    // Notify the WebView to update the page load progress in the
    // load-progress view after every load
    webView.setWebChromeClient(new ProgressChromeClient());

    // Specify the WebViewClient instance that should receive various
    // notifications and requests from the WebView
    webView.setWebViewClient(
        new WebViewClient() {

          // A true result tells the WebView not to load the URL itself, and false lets it proceed
          // normally, as happens for a null or empty URL.
          private boolean shouldHandleUrl(final WebView view, final String url) {
            if (StringUtils.isNullOrEmpty(url)) {
              return false;
            }

            String problemReportAction = MoboConfigInstance.get().getGlobal()
                .getProblemReportConfig().getDeepLinkPathSendProblemReport();

            // This is a substring match anywhere in the URL, query included. On a match the link
            // is handed to the system and this screen closes.
            if (problemReportAction != null && url.contains(problemReportAction)) {
              launchUrlIntent(url);
              finish();
              return true;
            }

            // if the scheme is not HTTP or HTTPS...
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
              // When no app can open the link this returns false, and the WebView then tries to
              // load the URL itself.
              return openWithViewIntent(url);

              // if the scheme is HTTP or HTTPS
            } else {
              String newUrl = url;

              // update url for PDFs
              if (url.endsWith(".pdf")) {
                newUrl = "https://docs.google.com/viewer?url=" + url;
              }
              getProgressBar().setProgress(0);
              getProgressBar().setVisibility(View.VISIBLE);
              // The URL is loaded manually and true is returned, so the bar is reset and shown
              // before loading starts.
              view.loadUrl(newUrl);
              return true;
            }
          }

          private void launchUrlIntent(final String url) {
            try {
              Intent startIntent = new Intent(Intent.ACTION_VIEW);
              // NEW_TASK together with CLEAR_TASK starts the target in a fresh task with its
              // existing activities cleared.
              startIntent.setFlags(
                  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              startIntent.setData(Uri.parse(url));
              startActivity(startIntent);
            } catch (NullPointerException e) {
              problemReportHelper.submitReport(
                  WebViewActivity.this, url, objectStoreManager, moboSharedPrefs, problemReporterSubmitter);
            }
          }

          // Older platform versions call this String overload and newer ones call the request
          // overload. Both share shouldHandleUrl.
          @SuppressWarnings("deprecation")
          @Override
          public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            return shouldHandleUrl(view, url);
          }

          @Override
          public boolean shouldOverrideUrlLoading(
              final WebView view, final WebResourceRequest request) {
            return shouldHandleUrl(view, request.getUrl().toString());
          }
        });

    // A maximum of 100 matches the 0 to 100 scale that WebChromeClient reports.
    progressBar.setMax(100);

    UIHelper.configureWebView(webView);

    progressBar.setProgress(0);
    webView.loadUrl(url);
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {

    // Only the down action of the back key is consumed. It steps back through the WebView history,
    // or leaves the screen when there is none. Everything else goes to super.
    switch (event.getAction()) {
      case KeyEvent.ACTION_DOWN:
        {
          switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
              {
                if (webView.canGoBack()) {
                  webView.goBack();
                } else {
                  onBackPressed();
                }
                return true;
              }
          }
        }
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    super.onCreateOptionsMenu(menu);

    LocalizedTextConfig localizedTextConfig =
        MoboConfigInstance.get().getLocalizedText();
    // The menu item appears only when the localized config translates openInBrowser. Otherwise no
    // item is added, though the method still returns true.
    if (localizedTextConfig.hasTranslation(
        LocalizedTextConfig.CustomizableStrings.openInBrowser)) {
      getMenuInflater().inflate(Menus.web, menu);

      MenuItem openInBrowser = menu.findItem(Ids.action_open_in_browser);
      openInBrowser.setTitle(
          LocalizedTextConfig.get(
              LocalizedTextConfig.CustomizableStrings.openInBrowser.name()));

      openInBrowser.setOnMenuItemClickListener(
          new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
              // An empty URL shows the error toast instead of firing an intent.
              if (StringUtils.isNullOrEmpty(getUrl())) {
                showLoadError();
                return false;
              } else {
                return openExternally(getUrl());
              }
            }
          });
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Handle item selection
    int itemId = item.getItemId();

    // The toolbar's up arrow is treated as a back press.
    if (itemId == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private String getUrl() {
    return url;
  }

  @Override
  public boolean canGoBack() {
    if (webView.canGoBack()) {
      webView.goBack();
      return true;
    } else {
      // can't go back any further
      return false;
    }
  }

  /**
   * Sends the given URL through a standard ACTION_VIEW intent.
   *
   * @param url the url to send to ACTION_VIEW
   */
  public final boolean openWithViewIntent(final String url) {
    // Any exception, such as no app handling the scheme, is logged and shown as a toast instead of
    // propagating.
    try {
      Intent startIntent = new Intent(Intent.ACTION_VIEW);
      startIntent.setData(Uri.parse(url));
      startActivity(startIntent);
      return true;
    } catch (Exception e) {
      LOGGER.debug("Unable to open URL with ACTION_VIEW intent", e);

      showErrorToast();
      return false;
    }
  }

  private boolean openExternally(final String url) {
    return openWithViewIntent(url);
  }

  public class ProgressChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(final WebView webView, final int i) {
      updateProgress(i);
      // The bar hides only when loading reaches 100; shouldHandleUrl makes it visible again on the
      // next intercepted navigation.
      if (i == 100) {
        getProgressBar().setVisibility(View.GONE);
      }
      super.onProgressChanged(webView, i);
    }
  }

  public void updateProgress(final int progress) {
    progressBar.setProgress(progress);
  }

  private ProgressBar getProgressBar() {
    return progressBar;
  }

  private void showLoadError() {
    showErrorToast();
  }

  /**
   * The toast text comes from localized config, so it follows the configured language rather than
   * app resources.
   */
  public final void showErrorToast() {
    Toast.makeText(
        this,
        LocalizedTextConfig.get(
            LocalizedTextConfig.CustomizableStrings.errorToastMessage.name()),
        Toast.LENGTH_SHORT)
        .show();
  }

  public static Intent createIntent(
      final Context context, final String urlString, final String titleString) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("url", urlString);
    intent.putExtra("title", titleString);
    // NEW_TASK allows this intent to be started from a non-activity context, such as an
    // application context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public static void start(
      final Activity activity, final String urlString, final String titleString) {
    activity.startActivity(createIntent(activity, urlString, titleString));
  }
}
