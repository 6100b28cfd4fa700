// Stand-in for the mPaaS Nebula user-agent provider: gets the WebView's default agent, returns the page's.
package com.alipay.mobile.nebula.provider;

public interface H5UaProvider {
    String getUa(String defaultUaStr);
}
