package ads.mobile.sdk.core.impl.web;

/**
 * What a template page's script can call on its ad.
 */
public abstract class JsBridgeBase {
    /**
     * Called from the template page's script when its ad is clicked or closed.
     */
    public abstract void onClick();

    public abstract void onClose();
}
