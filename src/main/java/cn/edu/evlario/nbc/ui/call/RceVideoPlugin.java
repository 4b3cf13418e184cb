/*
 * Adds a video-call item to the input bar's extension panel, using the conversation type to choose
 * between picking group members and calling the other user directly.
 */
package cn.edu.evlario.nbc.ui.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.call.conference.ConferenceCallSelectMemberActivity;
import cn.edu.evlario.nbc.ui.utils.Const;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * 输入栏“+”面板里的视频通话：单聊直接呼叫对方，群聊先选成员。
 */
public class RceVideoPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rce_ic_plugin_video);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rce_start_video);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // Nothing happens without a fragment attached to an activity and an extension, since each
        // is needed below.
        if (currentFragment == null || currentFragment.getActivity() == null || extension == null) {
            return;
        }
        Conversation.ConversationType type = extension.getConversationType();
        String targetId = extension.getTargetId();
        // Group and discussion conversations open member selection with the conversation id as
        // GROUP_ID and the video media type, so the call dials at once after members are picked;
        // every other type treats targetId as the single user to call.
        if (Conversation.ConversationType.GROUP.equals(type) || Conversation.ConversationType.DISCUSSION.equals(type)) {
            Intent intent = new Intent(currentFragment.getActivity(), ConferenceCallSelectMemberActivity.class);
            intent.putExtra(Const.GROUP_ID, targetId);
            intent.putExtra(CallOpeningActivity.EXTRA_MEDIA_TYPE, CallContext.MEDIA_TYPE_VIDEO);
            currentFragment.startActivity(intent);
        } else {
            CallContext.startSingleVideoCall(currentFragment.getActivity(), targetId);
        }
    }

    /**
     * No result is expected, because member selection is started with startActivity, not for a
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
