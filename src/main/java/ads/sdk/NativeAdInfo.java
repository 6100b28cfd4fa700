/*
 * Read-only data of a loaded native ad, delivered by BannerLoadListener.onAdLoadSuccess.
 */
package ads.sdk;

import java.util.List;

public interface NativeAdInfo {
    String getTitle();
    String getDescription();
    String getAdId();
    int getAdType();
    int getAdStyle();
    String getButtonText();
    String getIconUrl();
    List<String> getImageList();
}
