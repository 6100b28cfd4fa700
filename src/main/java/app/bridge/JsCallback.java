package app.bridge;

/**
 * result is null when the page callback got undefined.
 */
public interface JsCallback
{
    /**
     * @param result When call Callback func in JS,the result parameter is passed
     * 
     * */
    public void onResult(String result);
}
