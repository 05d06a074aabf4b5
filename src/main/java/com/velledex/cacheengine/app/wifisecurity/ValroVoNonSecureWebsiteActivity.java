/*
 * Dialog activity telling the user a website cannot be protected. The message fills the localized
 * valroVoCantProtectSite template with the URL from the "website" extra and renders it as HTML.
 * Both buttons only dismiss the dialog; the disconnect button is labeled with the proceed text and
 * the proceed button with the go-back text.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.velledex.common.config.LocalizedTextConfig;

import app.settings.StringUtils;

public class ValroVoNonSecureWebsiteActivity extends ValroVoDownNotificationActivity {

  public String websiteUrl;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Intent i = this.getIntent();
    if (i != null) {
      // A missing extra becomes an empty string; without an intent websiteUrl stays null.
      websiteUrl = StringUtils.nullToEmpty(i.getStringExtra("website"));
    }

    LOGGER.debug("Non-secured website: " + websiteUrl);
  }

  @Override
  public View.OnClickListener createDisconnectListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    };
  }

  @Override
  public View.OnClickListener createDismissListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    };
  }

  @Override
  public CharSequence getDialogMessage() {
    String message = String
        .format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.valroVoCantProtectSite.name()), websiteUrl);

    // The template may contain markup, so the formatted text is parsed as HTML rather than shown
    // raw.
    return Html.fromHtml(message);
  }

  @Override
  public String getDisconnectText() {
    return LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.proceed.name());
  }

  @Override
  public String getProceedText() {
    return LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.goBack.name());
  }
}
