// Stand-in for the mPaaS Nebula H5EventFilter: the actions a plugin handles.
package com.alipay.mobile.h5container.api;

import java.util.HashSet;
import java.util.Set;

public class H5EventFilter {
    public final Set<String> actions = new HashSet<>();

    public void addAction(String action) {
        actions.add(action);
    }
}
