// Stand-in for the mPaaS Nebula H5Param (only the option-menu type is named).
package com.alipay.mobile.h5container.api;

public class H5Param {
    public enum OptionType {
    }
}
