// Stand-in for the mPaaS framework's BaseFragmentActivity: a plain Activity.
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;

public class BaseFragmentActivity extends Activity {
}
