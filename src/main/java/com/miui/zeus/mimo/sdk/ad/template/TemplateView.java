/*
 * Shows a template ad page in a JavaScript-enabled web view and gives the page's script a
 * `mimoTemplate` bridge. The bridge carries the two listeners set beforehand, so both setters must
 * be called before `loadTemplate`.
 */
package com.miui.zeus.mimo.sdk.ad.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import ads.sdk.FeedAd;
import app.template.ui.TemplateJavaScriptHandler;
import app.template.ui.TemplateUIController;

/**
 * Web view that shows a template ad; the page's script calls mimoTemplate.onClick() and
 * mimoTemplate.onClose().
 */
public class TemplateView extends WebView {
    private FeedAd.FeedAdListener adListener;
    private TemplateUIController.AdActionListener controllerListener;

    @SuppressLint("SetJavaScriptEnabled")
    public TemplateView(Context context) {
        super(context);
        // The page's script can only reach the `mimoTemplate` object if JavaScript is on.
        getSettings().setJavaScriptEnabled(true);
    }

    public void setTemplateAdInteractionListener(FeedAd.FeedAdListener listener) {
        adListener = listener;
    }

    public void setTemplateUIControllerAdListener(TemplateUIController.AdActionListener listener) {
        controllerListener = listener;
    }

    public void loadTemplate(String url) {
        // The bridge takes the listeners held at this moment, so a listener set after this call
        // never reaches the page.
        addJavascriptInterface(new TemplateJavaScriptHandler(adListener, controllerListener), "mimoTemplate");
        loadUrl(url);
    }
}
