// Stand-in for the enterprise library's LibCallContext: starts a multi-party call. No media runs in the stand-ins: the invitation is only logged.
package cn.rongcloud.rce.lib.conference;

import android.content.Context;

import java.util.ArrayList;

import cn.rongcloud.rce.lib.log.RceLog;

public class LibCallContext {

    /** mediaType 1: audio, 2: video. */
    public static void startMultiCall(Context context, ArrayList<String> userIds, int mediaType) {
        RceLog.i("LibCallContext", "multi call (" + (mediaType == 2 ? "video" : "audio") + ") invited " + userIds);
    }
}
