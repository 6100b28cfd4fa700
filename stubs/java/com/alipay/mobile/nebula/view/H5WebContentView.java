// Stand-in for the mPaaS Nebula web content view.
package com.alipay.mobile.nebula.view;

public interface H5WebContentView {
}
