/*
 * Data holder for one ad. fastjson fills the public fields from the server's JSON by matching
 * field names, so renaming a field changes which key it reads. Strings and lists stay null when
 * the server leaves them out, and ints default to 0. Getters return the fields exactly as stored.
 * The four local path fields are not filled by parsing and stay null until their setters are
 * called.
 */
package ad.request.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One ad as the ad server sends it, plus the local paths of its downloaded creatives.
 */
public class AdInfo implements Serializable {
    public String adId;
    public String tagId;
    /**
     * AdFetcher fills this with the requested slot when the server leaves it null.
     */
    public String slotId;
    public String trackerId;
    public int adType;
    public int adStyle;
    public String templateId;
    public String title;
    public String summary;
    public String brand;
    public String adMark;
    public String buttonText;
    public String iconUrl;
    public String imageUrl;
    /**
     * Kept separate from imageUrl; nothing here keeps the two in step.
     */
    public List<String> imageList;
    public String videoUrl;
    public String endCardUrl;
    public String templateUrl;
    public String landingPageUrl;
    public String downloadUrl;
    public String packageName;
    public String extra;
    public List<String> clickMonitors;
    public List<String> viewMonitors;

    public String localPath;
    public String videoLocalPath;
    public String imageLocalPath;
    public String endCardLocalPath;

    public String getAdId() { return adId; }
    public String getTagId() { return tagId; }
    public String getSlotId() { return slotId; }
    public String getTrackerId() { return trackerId; }
    public int getAdType() { return adType; }
    public int getAdStyle() { return adStyle; }
    public String getTemplateId() { return templateId; }
    public String getTitle() { return title; }
    public String getSummary() { return summary; }
    public String getBrand() { return brand; }
    public String getAdMark() { return adMark; }
    public String getButtonText() { return buttonText; }
    public String getIconUrl() { return iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public List<String> getImageList() { return imageList; }
    public String getVideoUrl() { return videoUrl; }
    public String getEndCardUrl() { return endCardUrl; }
    /**
     * True only for a non-null, non-empty endCardUrl; getEndCardUrl itself can still return "".
     */
    public boolean hasEndCard() { return !TextUtils.isEmpty(endCardUrl); }
    public String getTemplateUrl() { return templateUrl; }
    public String getLandingPageUrl() { return landingPageUrl; }
    public String getDownloadUrl() { return downloadUrl; }
    public String getPackageName() { return packageName; }
    public String getExtra() { return extra; }
    public List<String> getClickMonitors() { return clickMonitors; }
    public List<String> getViewMonitors() { return viewMonitors; }

    /** The image creative of splash and interstitial ads. */
    public String getResourceUrl() { return imageUrl; }
    /**
     * Same value as getResourceUrl, so two ads with the same imageUrl get the same key.
     */
    public String getResourceKey() { return imageUrl; }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getVideoLocalPath() { return videoLocalPath; }
    public void setVideoLocalPath(String videoLocalPath) { this.videoLocalPath = videoLocalPath; }
    public String getImageLocalPath() { return imageLocalPath; }
    public void setImageLocalPath(String imageLocalPath) { this.imageLocalPath = imageLocalPath; }
    public String getEndCardLocalPath() { return endCardLocalPath; }
    public void setEndCardLocalPath(String endCardLocalPath) { this.endCardLocalPath = endCardLocalPath; }
}
