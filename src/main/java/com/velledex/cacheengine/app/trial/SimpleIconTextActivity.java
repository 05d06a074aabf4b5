/*
 * Shows a branded screen with an optional icon and HTML text taken from the starting intent. start
 * packs the "icon" and "text" extras. onCreate injects deviceInfo, sets the logo and toolbar
 * branding, and renders the extras. The options menu has one action that opens the activity class
 * deviceInfo returns.
 */
package com.velledex.cacheengine.app.trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;

import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.ui.theme.BrandingStyler;
import core.platform.res.Ids;
import core.platform.res.Layouts;
import core.platform.res.Menus;
import app.billing.product.DeviceInfo;

import javax.inject.Inject;

/**
 * Displays an optional icon and an HTML text passed in the starting intent.
 */
public class SimpleIconTextActivity extends AppCompatActivity {

    @Inject
    public DeviceInfo deviceInfo;

    /**
     * icon is a drawable resource id, or -1 to hide the image; textId is stored under "text" and
     * rendered as HTML.
     */
    public static void start(Activity activity, int icon, String textId) {
        Intent iconTextIntent = new Intent(activity, SimpleIconTextActivity.class);
        iconTextIntent.putExtra("icon", icon);
        iconTextIntent.putExtra("text", textId);
        activity.startActivity(iconTextIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent();
        // Must run before the logo line, which reads deviceInfo.
        component.injectIconTextActivity(this);

        setContentView(Layouts.activity_simple_icon_text);

        ((ImageView) findViewById(Ids.logo_image)).setImageResource(deviceInfo.getAppLogoRes(false));

        BrandingStyler.applyToolbarBranding((AppBarLayout) findViewById(Ids.appbar_layout));

        ImageView icon = (ImageView) findViewById(Ids.icon);
        TextView text = (TextView) findViewById(Ids.text);

        Intent intent = getIntent();
        // -1 marks "no icon" and is also the result when the extra is absent.
        int resourceId = intent.getIntExtra("icon", -1);
        if (resourceId == -1) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(resourceId);
        }

        // Html.fromHtml turns tags in the text into styled spans.
        text.setText(Html.fromHtml(intent.getStringExtra("text")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.pr_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the report-problem item starts an activity.
        if (id == Ids.action_report_problem) {
            Intent intent = new Intent(this, deviceInfo.getActivityClass());
            startActivity(intent);
        }
        // Returns true for every item, so any selection is treated as handled here.
        return true;
    }
}
