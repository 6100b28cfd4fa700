/*
 * Bridge methods the template page's JavaScript calls on click or close; each first tells the
 * controller, then the publisher's listener.
 */
package app.template.ui;

import android.webkit.JavascriptInterface;

import ads.sdk.FeedAd;
import ad.util.AppLog;
import ads.mobile.sdk.core.impl.web.JsBridgeBase;

/**
 * 接收HTML响应事件
 *
 */
public class TemplateJavaScriptHandler extends JsBridgeBase {

    public FeedAd.FeedAdListener adListener;
    public TemplateUIController.AdActionListener controllerListener;

    public TemplateJavaScriptHandler(FeedAd.FeedAdListener adListener, TemplateUIController.AdActionListener controllerListener) {

        this.adListener = adListener;
        this.controllerListener = controllerListener;
    }

    /**
     * The annotation exposes this method to page script; the controller handles the click action
     * and tracking before onAdClick fires.
     */
    @JavascriptInterface
    @Override
    public void onClick() {
        AppLog.error("TemplateJavaScriptHandler", "H5 ad onClick");

        if (null != controllerListener) {
            controllerListener.onClick();
        }

        if (null != adListener) {
            adListener.onAdClick();
        }
    }

    /**
     * The controller is told first, which schedules the view's removal and CLOSE tracking, then
     * the publisher gets onAdDismissed.
     */
    @JavascriptInterface
    @Override
    public void onClose() {
        AppLog.error("TemplateJavaScriptHandler","H5 ad onClose");

        if (null != controllerListener) {
            controllerListener.onClose();
        }
        if (null != adListener) {
            adListener.onAdDismissed();
        }
    }
}
