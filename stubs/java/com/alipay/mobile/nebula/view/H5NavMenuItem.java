// Stand-in for the mPaaS Nebula navigation-menu item.
package com.alipay.mobile.nebula.view;

public class H5NavMenuItem {
}
