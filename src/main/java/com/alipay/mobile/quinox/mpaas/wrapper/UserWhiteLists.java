package com.alipay.mobile.quinox.mpaas.wrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Built-in names kept when the startup safeguard clears app data: shared preferences (common)
 * and databases (special). Each call returns a new list that the caller may extend.
 */
public final class UserWhiteLists {

    /**
     * A fresh mutable list is returned on each call, so adding to it leaves later calls unchanged.
     */
    public static List<String> getCommonWhiteList() {
        // the dynamic-release retry counters, so a data clear does not lift the daily retry cap
        return new ArrayList<>(Arrays.asList("DynamicReleaseRetry"));
    }

    public static List<String> getSpecialWhiteList() {
        // the program keeps no database of its own
        return new ArrayList<>();
    }
}
