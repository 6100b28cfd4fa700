package app.jsbridge.api;

/**
 * Where the ad adapter sends its answers and ad events for the page.
 */
public interface JsCallbackHost {
    /**
     * func names the page event and data is passed as text.
     */
    void invokeCallback(String func, String data);

    void adStatsCallback(String state);
}
