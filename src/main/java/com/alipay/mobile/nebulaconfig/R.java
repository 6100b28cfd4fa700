package com.alipay.mobile.nebulaconfig;

public final class R {

    }
