// Stand-in for the mPaaS Nebula pull-to-refresh header.
package com.alipay.mobile.nebula.view;

import android.view.View;

public interface H5PullHeaderView {
    View getContentView();

    void onProgressUpdate(int progress);

    void onRefreshFinish();

    void setLastRefresh();

    void showFinish();

    void showLoading();

    void showOpen(int distance);

    void showOver();
}
