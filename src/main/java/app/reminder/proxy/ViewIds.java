package app.reminder.proxy;

import com.dish.secure.R;

/** View ids of the app's resources, as aapt numbers them in R. */
public final class ViewIds {
    public static final int btnApk = R.id.btnApk;
    public static final int btnConnMan = R.id.btnConnMan;
    public static final int btnDisable = R.id.btnDisable;
    public static final int btnEnable = R.id.btnEnable;
    public static final int btnGlobal = R.id.btnGlobal;
    public static final int btnHTCOne = R.id.btnHTCOne;
    public static final int btnProperties = R.id.btnProperties;
    public static final int btnReassociate = R.id.btnReassociate;
    public static final int btnSQLite = R.id.btnSQLite;
    public static final int btnSecure = R.id.btnSecure;
    public static final int btnShow = R.id.btnShow;
    public static final int btnWifiConfig2 = R.id.btnWifiConfig2;
    public static final int btnWifiConfig3 = R.id.btnWifiConfig3;
    public static final int editAddress = R.id.editAddress;
    public static final int editExclusion = R.id.editExclusion;
    public static final int editPort = R.id.editPort;
    public static final int textMethod = R.id.textMethod;

    private ViewIds() {
    }
}
