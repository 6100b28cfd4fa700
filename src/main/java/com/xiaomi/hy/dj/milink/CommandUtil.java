package com.xiaomi.hy.dj.milink;

import android.net.Uri;

/** Names the MiLink command that carries a request to an SDK server URL through the channel. */
public class CommandUtil {
    public static final String HTTP_COMMAND = "gamesdk.http";

    /** "https://host/sdk-init/accountInit?a=1" gives "gamesdk.http.sdk-init.accountInit". */
    public static String getCommand(String url) {
        String path = Uri.parse(url).getPath();
        // A trailing slash leaves a trailing dot, e.g. "/a/" gives "gamesdk.http.a.".
        return path == null ? HTTP_COMMAND : HTTP_COMMAND + path.replace('/', '.');
    }
}
