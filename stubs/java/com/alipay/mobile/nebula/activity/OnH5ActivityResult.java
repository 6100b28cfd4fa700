// Stand-in for the mPaaS Nebula container's OnH5ActivityResult: hears the results of activities
// that the page's activity started.
package com.alipay.mobile.nebula.activity;

import android.content.Intent;

public interface OnH5ActivityResult {
    void onGetResult(int requestCode, int resultCode, Intent data);
}
