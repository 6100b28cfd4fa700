package app.bridge;

/**
 * Marks a class whose public static methods taking a WebView first can be registered with
 * JsBridge.registerClass and called from the page.
 */
public interface JsHandler
{
}
