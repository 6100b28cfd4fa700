package com.alipay.mobile.common.crypto;

public final class R
{

    public R()
    {
    }

}
