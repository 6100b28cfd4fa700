// Stand-in for the mPaaS Nebula navigation menu.
package com.alipay.mobile.nebula.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface H5NavMenuView {
    int getListCount();

    View getItemView(int index, ViewGroup parent);

    void setList(List<H5NavMenuItem> list);
}
