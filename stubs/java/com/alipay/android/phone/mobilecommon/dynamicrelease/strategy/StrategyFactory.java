// Stand-in for the mPaaS dynamic-release StrategyFactory: the download strategy, here fixed: diffs
// under 10 MiB, and Wi-Fi-only resources downloaded on Wi-Fi only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.strategy;

import android.content.Context;

public final class StrategyFactory {
    private static final StrategyFactory INSTANCE = new StrategyFactory();

    public static StrategyFactory getInstance(Context context) {
        return INSTANCE;
    }

    public int getMaxDiffSize() {
        return 10 << 20;
    }

    public boolean getSetOnlyWifiRequest() {
        return true;
    }
}
