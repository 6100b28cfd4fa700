package ad.request.model;

import ad.sdk.core.base.common.request.AdLoadCallback;

/**
 * One request for the ads of a slot; the slot is named by slotId or, for some ad types, adCode.
 */
public class AdRequest {
    /**
     * AdFetcher reads these fields when its background task runs, not when fetch is called.
     */
    public int adType;
    public String slotId;
    public String adCode;
    public int adCount;
    public AdLoadCallback callback;
}
