/*
 * Adapts a loaded AdInfo to the NativeAdInfo interface that callers receive by forwarding each
 * getter to the wrapped record. If setAdInfo has not run, every getter returns null or 0.
 */
package ads.nativead;

import ads.sdk.NativeAdInfo;
import ad.request.model.AdInfo;

import java.util.List;

public class NativeAdDataImpl implements NativeAdInfo {

    /**
     * Null until setAdInfo runs; the loader sets it once, before this object reaches the load
     * listener.
     */
    public AdInfo adInfo;

    @Override
    public String getAdId() {
        return adInfo != null ? adInfo.getAdId() : null;
    }

    @Override
    public String getTitle() {
        return adInfo != null ? adInfo.getTitle() : null;
    }

    @Override
    public String getDescription() {
        // The interface's description is served from the record's summary field.
        return adInfo != null ? adInfo.getSummary() : null;
    }

    @Override
    public String getIconUrl() {
        return adInfo != null ? adInfo.getIconUrl() : null;
    }

    @Override
    public int getAdStyle() {
        return adInfo != null ? adInfo.getAdStyle() : 0;
    }

    @Override
    public String getButtonText() {
        return adInfo != null ? adInfo.getButtonText() : null;
    }

    @Override
    public List<String> getImageList() {
        return adInfo != null ? adInfo.getImageList() : null;
    }

    @Override
    public int getAdType() {
        return adInfo != null ? adInfo.getAdType() : 0;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
