package com.velledex.cacheengine.manager;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.settings.Asserts;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class DevModeOverlay extends AppCompatTextView {

    public static class DevModeOverlayService extends Service {
        public WindowManager windowManager;
        public TextView overlayView;

        @Override
        public void onCreate() {
            super.onCreate();
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            overlayView = new DevModeOverlay(this, 0, 0, Gravity.BOTTOM | Gravity.LEFT);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (overlayView != null && overlayView.getParent() != null) {
                windowManager.removeView(overlayView);
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public final WindowManager.LayoutParams layoutParams;
    public final int maxFragments;
    public final ArrayList<String> fragments;

    public DevModeOverlay(Context context, int x, int y, int gravity) {
        this(context, x, y, gravity, -1 /*infinity*/);
    }

    public DevModeOverlay(Context context, int x, int y, int gravity,
                          int maxFragments) {
        super(context);
        setText("GO MOBO!!");

        int windowType = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
        setPadding(10, 0, 10, 0);
        setBackgroundColor(Color.parseColor("#80000000"));
        setTextColor(Color.GREEN);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);

        this.maxFragments = maxFragments;
        this.fragments = new ArrayList<>();
        if (maxFragments > 0) {
            for (int i = 0; i < maxFragments; i++) {
                fragments.add(null);
            }
        }
    }

    public synchronized String joinFragments() {
        Asserts.assertCondition(maxFragments < 0 || fragments.size() <= maxFragments);

        synchronized (fragments) {
            if (fragments.size() == 0) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fragments.size(); i++) {
                String fragment = fragments.get(i);
                if (fragment == null) {
                    continue;
                }

                if (sb.length() > 0 && i < fragments.size()) {
                    sb.append(" || ");
                }

                sb.append(fragment);
            }

            return sb.toString();
        }
    }

    public void setFragment(int fragmentIndex, String fragment) {
        Asserts.assertCondition(maxFragments < 0 || fragmentIndex < maxFragments);

        synchronized (fragments) {
            try {
                if (fragmentIndex < fragments.size()) {
                    fragments.set(fragmentIndex, fragment);
                } else {
                    fragments.add(fragmentIndex, fragment);
                }
            } catch (IndexOutOfBoundsException e) {
                Asserts.assertWithMessage(false, "not possible");
            }
        }
    }

    public void removeFromWindow(WindowManager windowManager) {
        try {
            if (isShown()) {
                windowManager.removeView(this);
            }
        } catch (RuntimeException ignore) {
        }
    }

    public void addToWindow(WindowManager windowManager) {
        windowManager.addView(this, layoutParams);
    }
}
