/*
 * Wraps a mediation ad SDK behind AdAdapterApi for rewarded videos and full-screen interstitials.
 * loadRewardAd caches at most one ready reward ad per slot, with a per-slot loading flag so that
 * only one load runs at a time. playRewardAd takes the cached ad out and shows it. Its
 * RewardInteraction reports the reward outcome when the ad closes and reloads the slot one second
 * later. Results reach JavaScript through the activity as a JsCallbackHost, under "playBuAd" and
 * "loadBuAd", along with ad-stat events. initSdk sets the dp screen size that loads pass as image
 * size.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import app.jsbridge.api.AdAdapterApi;
import app.jsbridge.api.JsCallbackHost;
import util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiAdAdapter implements AdAdapterApi {

    /**
     * Holds ready ads by slot id. Each entry is removed when shown, so an ad is used once.
     */
    public Map<String, MMRewardVideoAd> rewardAds = new HashMap<>();
    /**
     * Screen size in dp, filled by updateScreenSize during initSdk. It stays 0 if a load runs
     * before initSdk.
     */
    public Integer screenWidth = 0;
    public Integer screenHeight = 0;
    public Context context;
    public Activity activity;
    /**
     * True for a slot while a load is in flight; it blocks a second load of that slot.
     */
    public Map<String, Boolean> rewardLoading = new HashMap<>();
    public Handler handler;
    public JsCallbackHost callback;
    /**
     * Holds only the most recent loader; every load replaces it.
     */
    public MMAdRewardVideo rewardVideoAd;
    public MMAdFullScreenInterstitial interstitialAd;

    public XiaomiAdAdapter(final Context context, final Activity activity) {
        screenWidth = 0;
        screenHeight = 0;
        this.context = context;
        this.activity = activity;
        // If the activity is not a JsCallbackHost, callback stays null and every result and stat
        // is dropped.
        if (this.activity instanceof JsCallbackHost)
            this.callback = (JsCallbackHost) this.activity;
        // Handler() binds to the constructing thread's looper. The constructor therefore needs a
        // thread with a looper, and the delayed reloads run on that thread.
        this.handler = new Handler();
    }

    /**
     * One instance per loaded ad. It keeps the user and slot ids so the ad can reload itself, and
     * records whether a reward was granted before close.
     */
    public class RewardInteraction implements MMRewardVideoAd.RewardVideoAdInteractionListener {

        public String userId;
        public String slotId;
        public boolean rewarded;

        public RewardInteraction(String userId, String slotId) {
            this.userId = userId;
            this.slotId = slotId;
        }

        @Override
        public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
            Logger.log("[xiaomi]onAdClicked...");
            sendAdStat("adClick");
        }

        @Override
        public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
            Logger.log("[xiaomi]onAdShown...");
            sendAdStat("adRealStart");
        }

        @Override
        public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
            Logger.log("[xiaomi]onAdReward...");
            // This is the only place rewarded is set; onAdClosed reads it.
            rewarded = true;
        }

        @Override
        public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
            Logger.log("[xiaomi] onAdError %s", mmAdError.toString());
            sendAdStat("adVideoError");
            // The slot reloads one second after an error. sync is false, so JavaScript is not told
            // the load outcome.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardAd(userId, slotId, false);
                }
            }, 1000L);
        }

        @Override
        public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
            Logger.log("[xiaomi]onAdClosed...");
            // Success reflects rewarded and expired is false. An ad closed without onAdReward
            // reports success false.
            sendPlayResult(rewarded, false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardAd(userId, slotId, false);
                }
            }, 1000L);
            sendAdStat("adClose");
        }

        @Override
        public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
            Logger.log("[xiaomi]onAdVideoSkipped...");
            sendAdStat("adSkipped");
        }

        @Override
        public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
            Logger.log("[xiaomi]onAdVideoComplete...");
            sendAdStat("adRealComplete");
        }
    }

    @Override
    public void initSdk(String appId, String appKey) {
        updateScreenSize();
        // Init is asynchronous, and its outcome is only logged; no JavaScript callback follows.
        // Debug and staging modes are off.
        MiMoNewSdk.init(context, appId, appKey,
                new MIMOAdSdkConfig.Builder()
                        .setDebug(false)
                        .setStaging(false)
                        .build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        Logger.log("[xiaomi]init onSuccess...");
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.log("[xiaomi]init onFailed...{code=%s}", code);
                    }
                });
    }

    public final void updateScreenSize() {
        WindowManager wmManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;
        // Pixels are divided by density to get dp, e.g. 1080x2340 px at density 3.0 gives 360x780.
        screenHeight = (int) (heightPixels / density);
        screenWidth = (int) (widthPixels / density);
        getRealScreenHeight();
        Logger.log("[testScreen] width: %s height: %s screenWidth: %s screenHeight: %s density: %s", widthPixels, heightPixels, screenWidth, screenHeight, density);
    }

    @Override
    public void playRewardAd(String videoTaskId, String slotId) {
        MMRewardVideoAd mmRewardVideoAd = null;
        if (this.rewardAds.containsKey(slotId) ) {
            mmRewardVideoAd = this.rewardAds.get(slotId);
        }
        if (mmRewardVideoAd != null) {
            sendAdStat("adPlay");
            // The ad is removed before it is shown. A second play request then finds nothing and
            // gets adPlayNone, and loadRewardAd can fetch a fresh ad for the slot.
            this.rewardAds.remove(slotId);
            mmRewardVideoAd.showAd(this.activity);
            return;
        }
        sendAdStat("adPlayNone");
        // With no ready ad, JavaScript receives success false and expired true.
        sendPlayResult(false, true);
    }

    public void sendPlayResult(boolean success, boolean error) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("expired", error);
            invokeCallback("playBuAd", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final int getRealScreenHeight() {
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int realH = 0;
        try {
            // Calls getRealMetrics by reflection; it measures the full display, including system
            // decoration. Any failure returns 0.
            Class.forName("android.view.Display").getMethod("getRealMetrics",
                    DisplayMetrics.class).invoke(display, metrics);
            realH = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realH;
    }

    @Override
    public void sendAdStat(String stat) {
        if (this.callback != null) {
            this.callback.adStatsCallback(stat);
        }
    }

    @Override
    public void loadRewardAd(final String userId, final String slotId, final Boolean sync) {
        // The first time a slot is seen, it is marked as idle.
        if (!this.rewardLoading.containsKey(slotId)) {
            this.rewardLoading.put(slotId, false);
        }

        // A load starts only when the slot is idle and holds no cached ad, so repeated calls
        // during a load or while an ad waits start nothing.
        if (!rewardLoading.get(slotId) && !rewardAds.containsKey(slotId)) {
            rewardLoading.put(slotId, true);

            rewardVideoAd = new MMAdRewardVideo(this.context, slotId);
            rewardVideoAd.onCreate();

            MMAdConfig adConfig = new MMAdConfig();
            adConfig.imageWidth = screenWidth;
            adConfig.imageHeight = screenHeight;
            // Each ad grants one reward unit to the caller-supplied user id.
            adConfig.rewardCount = 1;
            adConfig.rewardName = "金币";
            adConfig.userId = userId;
            adConfig.setRewardVideoActivity(activity);

            rewardVideoAd.load(
                    adConfig,
                    new MMAdRewardVideo.RewardVideoAdListener() {
                        @Override
                        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                            Logger.log("[xiaomi] onRewardVideoAdLoaded {slotId=%s}", slotId);
                            mmRewardVideoAd.setInteractionListener(new RewardInteraction(userId, slotId));
                            // The flag is cleared and the ad cached before the result is sent, so
                            // a play request triggered by that result finds the ad.
                            rewardLoading.put(slotId, false);
                            rewardAds.put(slotId, mmRewardVideoAd);
                            if (sync) sendLoadResult(true, false);
                        }

                        @Override
                        public void onRewardVideoAdLoadError(MMAdError adError) {
                            Logger.log("[xiaomi] onRewardVideoAdLoadError {slotId=%s adError=%s}", slotId, adError);
                            // An error clears the flag so a later call can retry. The stat and
                            // load result are sent only for sync calls.
                            rewardLoading.put(slotId, false);
                            if (sync) {
                                sendAdStat("adLoadError");
                                sendLoadResult(false, false);
                            }
                        }
                    }
            );
        } else if (sync) {
            // When no load starts, the reply is immediate: a cached ad gives {success true,
            // expired false}; a load still in flight gives {success false, expired true}.
            sendLoadResult(rewardAds.containsKey(slotId), !rewardAds.containsKey(slotId));
        }
    }

    @Override
    public void invokeCallback(String bridgeName, String jsonData) {
        if (this.callback != null) {
            this.callback.invokeCallback(bridgeName, jsonData);
        }
    }

    @Override
    public void showInterstitial(String slotId) {
        // Each call creates a new loader and caches nothing. The ad is shown as soon as it loads;
        // load errors are only logged and JavaScript is not told.
        interstitialAd = new MMAdFullScreenInterstitial(this.context, slotId);

        interstitialAd.onCreate();

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.setInsertActivity(activity);

        interstitialAd.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                Logger.log("[xiaomi]onFullScreenInterstitialAdLoadError... {addError=%s}", error);
            }

            @Override
            public void onFullScreenInterstitialAdLoaded(final MMFullScreenInterstitialAd ad) {
                Logger.log("[xiaomi]onFullScreenInterstitialAdLoaded...");
                ad.showAd(activity);
            }
        });
    }


    /**
     * Uses the same keys as sendPlayResult but is sent under "loadBuAd". The callback fires even
     * if a put throws.
     */
    public void sendLoadResult(boolean success, boolean error) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("expired", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendLoadCallback(result);
    }

    public void sendLoadCallback(JSONObject result) {
        invokeCallback("loadBuAd", result.toString());
    }
}
