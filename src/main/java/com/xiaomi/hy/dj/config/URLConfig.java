/*
 * Holds the server endpoints the SDK calls and picks a staging or a production host for each one
 * from a single isTest flag. The flag is read from SDKConfig when the class loads, and every
 * derived URL is computed from it at that point. Callers read the static fields directly;
 * SdkInitTask, for example, reads LOGIN_URL_INIT. setTest later recomputes only the non-final
 * URLs, so the final ones keep the host chosen at load time.
 */
package com.xiaomi.hy.dj.config;

public class URLConfig {

    // 创建订单
    public static final String URI_CREATE_ORDER = "/order-manager/order/v3/createUnifiedOrder";

    /**
     * This is a path, not a full URL; like the other URI_ paths, it only becomes a URL when joined
     * to a staging or production host below.
     */
    public static final String URI_GET_PAYINFO = "/order-manager/order/v3/getTransactionData";

    // 查询订单信息
    public static final String URI_QUERY_ORDER = "/order-manager/order/v3/queryReceiptStatus";

    public static final String URI_GET_SESSION_TEST = "http://dev-vm.gamesdk.example/fpassport/loginGuest";
    public static final String URI_GET_SESSION_TEST_V2 = "http://dev-vm.gamesdk.example/fpassport/loginGuestV2";
    public static final String URI_GET_SESSION_V2 = "http://dev-vm.gamesdk.example/fpassport/loginGuestV2";

    public static final String SDK_INIT = "https://account.gamesdk.example/sdk-init/accountInit";

    public static final String SDK_INIT_TEST = "http://staging-account.gamesdk.example/sdk-init/accountInit";

    public static final String LOGIN_URL_INIT_TEST = "http://10.38.163.9:8083/sdk-init/accountInit";

    public static final String LOGIN_URL_INIT_ONLINE = "https://account.gamesdk.example/sdk-init/accountInit";

    // 获取匿名登录账号的URL
    public static final String LOGIN_URL_ANONYMOUS_TEST = "http://staging-account.gamesdk.example/sdk-account/anonymouslogin_v3";
    public static final String LOGIN_URL_ANONYMOUS_ONLINE = "https://account.gamesdk.example/sdk-account/anonymouslogin_v3";

    /**
     * This field must stay above every field that reads it. Static fields initialize in textual
     * order, so a field placed earlier would see the default false and always pick the production
     * host.
     */
    public static boolean isTest = SDKConfig.isTestUrl;

    // 获取session url
    public static final String URI_GET_SESSION = isTest ? URI_GET_SESSION_TEST : "https://api.gamesdk.example/fpassport/loginGuest";

    // 创建订单 url
    public static String URL_CREATE_ORDER = isTest ? "http://staging.order.gamesdk.example" + URI_CREATE_ORDER : "https://order.gamesdk.example"
            + URI_CREATE_ORDER;

    /**
     * With isTest true, the path is joined to the staging order host over http; otherwise it goes
     * to the production order host over https.
     */
    public static String URL_GET_PAYINFO = isTest ? "http://staging.order.gamesdk.example" + URI_GET_PAYINFO : "https://order.gamesdk.example"
            + URI_GET_PAYINFO;

    // 查询订单信息 url
    public static String URL_QUERY_ORDER = isTest ? "http://staging.order.gamesdk.example" + URI_QUERY_ORDER : "https://order.gamesdk.example"
            + URI_QUERY_ORDER;

    /**
     * This is final and evaluated once at class load, so setTest cannot move it, URL_WEB or
     * URI_GET_SESSION to the other host.
     */
    public static final String URL_VERIFY = isTest ? "http://staging-bill.gamesdk.example/rn/verify" : "https://api.gamesdk.example/rn/verify";

    public static final String URL_WEB = isTest ? "http://dev-web.gamesdk.example/realname/index.html" : "https://static.gamesdk.example/pages/realname/index.html";

    // 获取SDK初始化 url
    public static String LOGIN_URL_INIT = isTest ? LOGIN_URL_INIT_TEST : LOGIN_URL_INIT_ONLINE;

    public static String LOGIN_URL_ANONYMOUS = isTest ? LOGIN_URL_ANONYMOUS_TEST : LOGIN_URL_ANONYMOUS_ONLINE;

    // 获取SDK初始化 url
    public static String URL_SDK_INIT = isTest ? SDK_INIT_TEST : SDK_INIT;

    /**
     * Only the non-final URLs are switched here: order, pay-info, query, both init URLs and the
     * anonymous login.
     */
    public static void setTest(boolean switcher) {
        // The shared flag is set first because each reassignment below reads isTest, not the
        // parameter.
        URLConfig.isTest = switcher;

        // 创建订单 url
        URL_CREATE_ORDER = isTest ? "http://staging.order.gamesdk.example" + URI_CREATE_ORDER : "https://order.gamesdk.example"
                + URI_CREATE_ORDER;

        URL_GET_PAYINFO = isTest ? "http://staging.order.gamesdk.example" + URI_GET_PAYINFO : "https://order.gamesdk.example"
                + URI_GET_PAYINFO;

        // 查询订单信息 url
        URL_QUERY_ORDER = isTest ? "http://staging.order.gamesdk.example" + URI_QUERY_ORDER : "https://order.gamesdk.example"
                + URI_QUERY_ORDER;

        LOGIN_URL_INIT = isTest ? LOGIN_URL_INIT_TEST : LOGIN_URL_INIT_ONLINE;

        LOGIN_URL_ANONYMOUS = isTest ? LOGIN_URL_ANONYMOUS_TEST : LOGIN_URL_ANONYMOUS_ONLINE;

        // This uses its own pair of host constants, separate from LOGIN_URL_INIT, even though both
        // point at the same init path.
        URL_SDK_INIT = isTest ? SDK_INIT_TEST : SDK_INIT;
    }
}
