package ad.sdk.core.base.common.request;

import ad.request.model.AdInfo;
import ad.sdk.core.base.common.util.error.AdError;

import java.util.List;

/**
 * Result of an ad request. The fetcher calls onSuccess or onFailure; callers override either that
 * pair or onLoadSuccess / onLoadFailed, which the first pair hands on to.
 */
public abstract class AdLoadCallback {
    /**
     * Overriding onSuccess or onFailure without calling super skips onLoadSuccess or onLoadFailed.
     */
    public void onSuccess(List<AdInfo> adList) {
        onLoadSuccess(adList);
    }

    public void onFailure(AdError error) {
        onLoadFailed(error);
    }

    /**
     * These do nothing by default, so an unhandled result is dropped.
     */
    public void onLoadSuccess(List<AdInfo> adList) {
    }

    public void onLoadFailed(AdError error) {
    }
}
