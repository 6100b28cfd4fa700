// Stand-in for the mPaaS Nebula tiny-app pop-up menu.
package com.alipay.mobile.nebula.view;

public interface IH5TinyPopMenu {
}
