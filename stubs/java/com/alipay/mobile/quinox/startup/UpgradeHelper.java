// Stand-in for the mPaaS Quinox framework's UpgradeHelper: the app's version and whether this start
// is the first one after an install or upgrade.
package com.alipay.mobile.quinox.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class UpgradeHelper {
    public enum UpgradeEnum { NONE, NEW_INSTALL, UPGRADE }

    private static UpgradeHelper instance;
    private final String productVersion;
    private final UpgradeEnum upgrade;

    private UpgradeHelper(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        productVersion = version;
        SharedPreferences sp = context.getSharedPreferences("quinox_upgrade", Context.MODE_PRIVATE);
        String last = sp.getString("last_version", null);
        String current = String.valueOf(version);
        upgrade = last == null ? UpgradeEnum.NEW_INSTALL : last.equals(current) ? UpgradeEnum.NONE : UpgradeEnum.UPGRADE;
        sp.edit().putString("last_version", current).apply();
    }

    public static synchronized UpgradeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeHelper(context);
        }
        return instance;
    }

    public UpgradeEnum getUpgrade() {
        return upgrade;
    }

    public String getProductVersion() {
        return productVersion;
    }
}
