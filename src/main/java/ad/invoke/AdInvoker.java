package ad.invoke;

import ad.request.model.AdRequest;

/**
 * AdInvoker is used to invoke ad.
 */
public interface AdInvoker {
    /**
     * Starts an ad request.
     */
    void startRequest(AdRequest request);
}
