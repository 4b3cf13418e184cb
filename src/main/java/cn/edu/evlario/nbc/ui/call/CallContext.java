/*
 * Builds the intent for a one-to-one call: the callee goes in as a one-item ADD_MEMBERS list
 * together with a fixed media type, so CallOpeningActivity dials at once instead of waiting for a
 * choice.
 */
package cn.edu.evlario.nbc.ui.call;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.edu.evlario.nbc.ui.utils.Const;

import java.util.ArrayList;

/**
 * 音视频通话的入口。通话本身由企业库的通话服务承担，这里只准备参数并打开发起通话页。
 */
public class CallContext {
    /** 语音 */
    public static final int MEDIA_TYPE_AUDIO = 1;
    /** 视频 */
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 应用启动时调用。通话服务由企业库自己初始化，这里无事可做。
     */
    public static void init(Context context) {
    }

    public static void startSingleVideoCall(Context context, String userId) {
        startSingleCall(context, userId, MEDIA_TYPE_VIDEO);
    }

    public static void startSingleAudioCall(Context context, String userId) {
        startSingleCall(context, userId, MEDIA_TYPE_AUDIO);
    }

    /**
     * A null context or empty user id returns silently. NEW_TASK is added for non-Activity
     * contexts, which Android requires when starting an activity from outside an activity.
     */
    private static void startSingleCall(Context context, String userId, int mediaType) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        ArrayList<String> members = new ArrayList<>();
        members.add(userId);
        Intent intent = new Intent(context, CallOpeningActivity.class);
        intent.putStringArrayListExtra(Const.ADD_MEMBERS, members);
        intent.putExtra(CallOpeningActivity.EXTRA_MEDIA_TYPE, mediaType);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
