/*
 * Merges whitelist entries for one storage type into a caller-supplied set, combining the built-in
 * list from UserWhiteLists with entries from the configured clear-data strategy.
 */
package com.alipay.mobile.quinox.mpaas.wrapper;

import android.content.Context;

import com.alipay.mobile.quinox.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StartupWhiteList {
    public static boolean isClearDataEnabled(Context context) {
        return ClearDataStrategyHolder.isEnabled(context);
    }

    public static Set<String> collectWhiteList(Context context, int storageType, Set<String> whiteList) {
        List<String> userWhiteList = null;
        List<String> additionalList = null;
        // Type 0 uses the common and SharedPreferences lists, and type 1 the special and database
        // lists. Any other type adds nothing, so the given set comes back unchanged, possibly
        // null.
        switch (storageType) {
            case 0:
                userWhiteList = UserWhiteLists.getCommonWhiteList();
                additionalList = ClearDataStrategyHolder.getSpWhiteList(context);
                break;
            case 1:
                userWhiteList = UserWhiteLists.getSpecialWhiteList();
                additionalList = ClearDataStrategyHolder.getDbWhiteList(context);
                break;
            default:
                break;
        }
        // Strategy entries are appended only when present; with no built-in list they are copied
        // into a new ArrayList.
        if (additionalList != null && !additionalList.isEmpty()) {
            if (userWhiteList == null) {
                userWhiteList = new ArrayList<String>();
            }
            userWhiteList.addAll(additionalList);
        }
        if (userWhiteList != null) {
            LogUtil.d("StartupSafeguard", "addWhiteList user white list:" + (userWhiteList.isEmpty() ? " is empty" : " is not empty") + "\n");
            for (String white : userWhiteList) {
                LogUtil.d("StartupSafeguard", "addWhiteList user white list:" + white + "\n");
            }
            // A new set is created only when there are entries to add, so a null input can still
            // come back null.
            if (whiteList == null) {
                whiteList = new HashSet<String>();
            }
            whiteList.addAll(userWhiteList);
        } else {
            LogUtil.d("StartupSafeguard", "addWhiteList user white list is null");
        }
        return whiteList;
    }

}
