// Stand-in for the enterprise library's LibCallContext: starts a multi-party call. No media runs here: the invitation is recorded and nobody answers, so the call ends at once.
package cn.rongcloud.rce.lib.conference;

import android.content.Context;

import java.util.ArrayList;

import cn.rongcloud.rce.lib.log.RceLog;

public class LibCallContext {
    private static final String TAG = "LibCallContext";

    /** mediaType 1: audio, 2: video. */
    public static void startMultiCall(Context context, ArrayList<String> userIds, int mediaType) {
        ConferenceCallClient client = ConferenceCallClient.getInstance();
        client.start(userIds);
        RceLog.i(TAG, "multi call (" + (mediaType == 2 ? "video" : "audio") + ") invited " + userIds);
        client.hangUp();
    }
}
