/*
 * Maps a style id string to a layout resource id for banner, interstitial and reward views,
 * looking each layout up by name through ResourceIds. Each method returns 0 when the style is
 * null, empty or not among its listed cases. ResourceIds.init must have run before a known style
 * is looked up.
 */
package ad.util;

import android.text.TextUtils;

public class LayoutResolver {
    public static int getBannerLayoutId(String styleId) {
        int layoutId = 0;
        if (TextUtils.isEmpty(styleId)) {
            return layoutId;
        }

        // "bannerA" resolves the layout named mimo_banner_view_layout; a name that is not in the
        // package also yields 0 from getIdentifier.
        switch (styleId) {
            case "bannerA":
                layoutId = ResourceIds.getLayoutId("mimo_banner_view_layout");
                break;
            case "bannerB":
                layoutId = ResourceIds.getLayoutId("mimo_banner_view_layout_bata");
                break;
        }

        return layoutId;
    }

    public static int getInterstitialLayoutId(String styleId) {
        int layoutId = 0;
        if (TextUtils.isEmpty(styleId)) {
            return layoutId;
        }

        switch (styleId) {
            case "screenHorizontalA":
                layoutId = ResourceIds.getLayoutId("mimo_interstitial_view_horizontal");
                break;
            case "screenHorizontalB":
                layoutId = ResourceIds.getLayoutId("mimo_interstitial_view_horizontal_no_title");
                break;
            case "screenVerticalA":
                layoutId = ResourceIds.getLayoutId("mimo_interstitial_view_vertical");
                break;
            case "screenVerticalB":
                layoutId = ResourceIds.getLayoutId("mimo_interstitial_view_vertical_no_title");
                break;
        }

        return layoutId;
    }

    public static int getRewardLayoutId(String styleId) {
        int layoutId = 0;
        if (TextUtils.isEmpty(styleId)) {
            return layoutId;
        }

        // Several styles share one layout: the three horizontal styles use the landscape end page,
        // vertical A and B use the portrait one, and only vertical C has its own video layout.
        switch (styleId) {
            case "incentiveVideoHorizontalA":
            case "incentiveVideoHorizontalB":
            case "incentiveVideoHorizontalC":
                layoutId = ResourceIds.getLayoutId("mimo_reward_view_end_page_landscape");
                break;
            case "incentiveVideoVerticalA":
            case "incentiveVideoVerticalB":
                layoutId = ResourceIds.getLayoutId("mimo_reward_view_end_page_portrait");
                break;
            case "incentiveVideoVerticalC":
                layoutId = ResourceIds.getLayoutId("mimo_reward_view_end_page_portrait_video");
                break;
        }

        return layoutId;
    }
}
