/*
 * Contract for the ad adapter behind the page's ad calls; invokeCallback sends the named bridge
 * function its JSON text.
 */
package app.jsbridge.api;

/**
 * The ads the page can ask for.
 */
public interface AdAdapterApi {
    void initSdk(String appId, String appKey);

    void playRewardAd(String videoTaskId, String slotId);

    void sendAdStat(String stat);

    void loadRewardAd(String userId, String slotId, Boolean sync);

    void invokeCallback(String bridgeName, String jsonData);

    void showInterstitial(String slotId);
}
