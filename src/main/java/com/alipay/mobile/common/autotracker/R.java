package com.alipay.mobile.common.autotracker;

public final class R
{

    public R()
    {
    }

}
