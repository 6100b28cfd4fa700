package com.xiaomi.hy.dj.init;

import org.json.JSONException;
import org.json.JSONObject;

/** The init answer came over MiLink: the callback hears what its retCode says. */
public class InitSuccessRunnable implements Runnable {
    private final SdkInitTask task;
    private final String json;

    public InitSuccessRunnable(SdkInitTask task, String json) {
        this.task = task;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            // The JSON is parsed on the thread running this, and a bad body reaches onInitFail
            // with the parse error.
            SdkUtils.handleInitResponse(new JSONObject(json), task.callback);
        } catch (JSONException e) {
            task.callback.onInitFail(String.valueOf(e));
        }
    }
}
