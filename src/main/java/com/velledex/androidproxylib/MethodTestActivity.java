/*
 * Provides a test screen for trying several ways of setting a device proxy. One group of buttons
 * picks a ProxyMethod strategy and shows its label, and another group runs enable, disable or
 * status on whichever strategy was picked last. Address, port and exclusion text are read from
 * three fields, and only when enabling. Each action ends in a toast with the result message, and
 * an exception becomes a toast of its message instead of escaping the click handler. A separate
 * button asks the Wi-Fi service to reassociate with the current network.
 */
package com.velledex.androidproxylib;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.reminder.proxy.ApkSecureSettingsMethod;
import app.common.proxy.GlobalProxyMethod;
import app.reminder.proxy.GlobalSettingsMethod;
import app.reminder.proxy.LayoutIds;
import app.common.proxy.LegacyWifiProxyMethod;
import app.common.proxy.LinkWifiProxyMethod;
import app.common.proxy.ProxyMethod;
import app.common.proxy.ProxyResult;
import app.common.proxy.ReportWriter;
import app.reminder.proxy.SecureSettingsMethod;
import app.reminder.proxy.SqliteHtcOneMethod;
import app.reminder.proxy.SystemPropertiesMethod;
import app.reminder.proxy.ViewIds;

/**
 * The selected strategy lives in proxyMethod and starts null, so an action pressed before any
 * method button only toasts the message of a fresh ProxyResult.
 */
public class MethodTestActivity extends Activity {
    /**
     * Replaced on every method-button click and never reset to null once set.
     */
    public ProxyMethod proxyMethod;
    public TextView editAddress;
    public TextView editPort;
    public TextView editExclusion;

    /**
     * Static bridges used by the anonymous click listeners; each one just forwards to the matching
     * instance method on the given activity.
     */
    public static void onEnableClick(MethodTestActivity a) {
        a.enableProxy();
    }

    public static void onDisableClick(MethodTestActivity a) {
        a.disableProxy();
    }

    public static void onShowClick(MethodTestActivity a) {
        a.showProxy();
    }

    public static void onReassociateClick(MethodTestActivity a) {
        a.reassociateWifi();
    }

    /**
     * Starts from a new ProxyResult so there is a message to toast even with no method chosen. If
     * the strategy throws, that default object is kept and only its message is overwritten with
     * the exception text.
     */
    public final void disableProxy() {
        ProxyResult result = new ProxyResult();

        if (proxyMethod != null) {
            try {
                result = proxyMethod.disableProxy(this);
            } catch (Exception e) {
                result.message = e.getMessage();
            }
        }

        Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
    }

    public final void enableProxy() {
        ProxyResult result = new ProxyResult();

        if (proxyMethod != null) {
            try {
                // The port text goes through Integer.parseInt inside the try, so an empty or
                // non-numeric port such as "80a" throws NumberFormatException and its message is
                // toasted rather than crashing the activity.
                result = proxyMethod.enableProxy(this,
                        editAddress.getText().toString(),
                        Integer.parseInt(editPort.getText().toString()),
                        editExclusion.getText().toString());
            } catch (Exception e) {
                result.message = e.getMessage();
            }
        }

        Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
    }

    public final void reassociateWifi() {
        WifiManager wm;
        // Looked up from the application context rather than the activity; a null service is only
        // logged and nothing else happens.
        wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wm) {
            Log.e("ProxyTest", "Wifimanager null");
            return;
        }
        // reassociate returns false when the request is not accepted; that result is only logged
        // and the user sees no toast.
        if (!wm.reassociate()) {
            Log.e("ProxyTest", "Can't reassociate");
        }
    }

    /**
     * Follows the same pattern as disableProxy but asks the strategy for its current status.
     */
    public final void showProxy() {
        ProxyResult result = new ProxyResult();

        if (proxyMethod != null) {
            try {
                result = proxyMethod.getProxyStatus(this);
            } catch (Exception e) {
                result.message = e.getMessage();
            }
        }

        Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or the lookups below return null
        // and the casts or setOnClickListener calls fail.
        setContentView(LayoutIds.activity_method_test);
        editAddress = (TextView) findViewById(ViewIds.editAddress);
        editPort = (TextView) findViewById(ViewIds.editPort);
        editExclusion = (TextView) findViewById(ViewIds.editExclusion);

        findViewById(ViewIds.btnEnable).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onEnableClick(MethodTestActivity.this);
            }
        });
        findViewById(ViewIds.btnDisable).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDisableClick(MethodTestActivity.this);
            }
        });
        findViewById(ViewIds.btnShow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onShowClick(MethodTestActivity.this);
            }
        });
        findViewById(ViewIds.btnReassociate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onReassociateClick(MethodTestActivity.this);
            }
        });
        // Each method button swaps in a new strategy instance and writes a fixed label into
        // textMethod. btnSecure and btnApk write the same label, so the screen alone does not tell
        // those two apart.
        findViewById(ViewIds.btnWifiConfig2).setOnClickListener(new View.OnClickListener() {
                                                                    public void onClick(View v) {
                                                                        proxyMethod = new LegacyWifiProxyMethod();
                                                                        TextView textMethod = findViewById(ViewIds.textMethod);
                                                                        textMethod.setText("EditWifiConfiguration2_3");
                                                                    }
                                                                }

        );
        findViewById(ViewIds.btnWifiConfig3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                proxyMethod = new LinkWifiProxyMethod();
                TextView textMethod = findViewById(ViewIds.textMethod);
                textMethod.setText("EditWifiConfig3_0");
            }
        });

        findViewById(ViewIds.btnConnMan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                proxyMethod = new GlobalProxyMethod();
                TextView textMethod = findViewById(ViewIds.textMethod);
                textMethod.setText(("EditConnectivityManager"));
            }
        });
        findViewById(ViewIds.btnSecure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                proxyMethod = new SecureSettingsMethod();
                TextView textMethod = findViewById(ViewIds.textMethod);
                textMethod.setText(("WriteSecureSettings"));
            }
        });
        findViewById(ViewIds.btnApk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                proxyMethod = new ApkSecureSettingsMethod();
                TextView textMethod = findViewById(ViewIds.textMethod);
                textMethod.setText(("WriteSecureSettings"));
            }
        });
        findViewById(ViewIds.btnGlobal).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                proxyMethod = new GlobalSettingsMethod();
                TextView textMethod = findViewById(ViewIds.textMethod);
                textMethod.setText(("WriteGlobalSettings"));
            }
        });
        findViewById(ViewIds.btnSQLite).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The SQLite button installs a ReportWriter as the strategy.
                proxyMethod = new ReportWriter();
                TextView textMethod = findViewById(ViewIds.textMethod);
                textMethod.setText(("SQLite"));
            }
        });
        findViewById(ViewIds.btnProperties).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proxyMethod = new SystemPropertiesMethod();
                TextView textMethod = findViewById(ViewIds.textMethod);
                textMethod.setText(("System"));
            }
        });
        findViewById(ViewIds.btnHTCOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proxyMethod = new SqliteHtcOneMethod();
                TextView textMethod = findViewById(ViewIds.textMethod);
                textMethod.setText(("SQLite HTC One"));
            }
        });
    }
}
