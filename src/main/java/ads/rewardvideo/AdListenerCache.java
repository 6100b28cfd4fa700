/*
 * Process-wide map from an ad's tag id to the RewardVideoListener for its playback.
 * RewardVideoAdImpl.show stores the caller's listener here before starting the activity, and a
 * later put with the same id replaces the earlier entry.
 */
package ads.rewardvideo;

import ads.sdk.RewardVideoAd;

import java.util.HashMap;

public class AdListenerCache {

    public static AdListenerCache instance;

    public HashMap<String, RewardVideoAd.RewardVideoListener> listeners;

    public static AdListenerCache getInstance() {
        if (instance == null) {
            synchronized (AdListenerCache.class) {
                instance = new AdListenerCache();
            }
        }
        return instance;
    }

    public AdListenerCache() {
        listeners = new HashMap<>();
    }

    public RewardVideoAd.RewardVideoListener getListener(String id) {
        return listeners.get(id);
    }

    public void putListener(String id, RewardVideoAd.RewardVideoListener listener) {
        listeners.put(id, listener);
    }
}
