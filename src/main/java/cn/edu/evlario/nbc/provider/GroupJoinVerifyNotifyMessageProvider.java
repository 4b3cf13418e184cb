/*
 * Builds the one-line text for group join-verification notices and shows it in the shared notify
 * layout. getContentSummary chooses among four cases from the message's LastReceiverInfo and
 * action type, resolving display names through GroupTask. bindView displays whatever that method
 * returns. When the operator's name must come from the database, a success callback posts a
 * UserInfo with the loaded name and portrait on the EventBus.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.model.JoinInfo;
import cn.rongcloud.rce.lib.model.LastReceiverInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;

import com.google.gson.Gson;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.model.UserInfo;

@ProviderTag(messageContent = GroupJoinVerifyNotifyMessage.class, showPortrait = false, centerInHorizontal = true,
        showSummaryWithName = false, showProgress = false)
public class GroupJoinVerifyNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupJoinVerifyNotifyMessage> {
    @Override
    public void bindView(View v, GroupJoinVerifyNotifyMessage content) {
        AbsGroupNotifyMessageProvider.ViewHolder holder = (AbsGroupNotifyMessageProvider.ViewHolder) v.getTag();
        Spannable contentSummary = getContentSummary(v.getContext(), content);
        holder.contentTextView.setText(contentSummary);
    }

    @Override
    public Spannable getContentSummary(final Context context, GroupJoinVerifyNotifyMessage content) {
        Spannable span;
        LastReceiverInfo info = content.getLastReceiverInfo();
        // Missing receiver info or a missing group id yields empty text rather than null.
        if (info == null || TextUtils.isEmpty(info.getGroupId())) {
            span = new SpannableString("");
        } else if (TextUtils.isEmpty(content.getLastReceiverInfo().getJoinInfo())) {
            span = new SpannableString(context.getString(R.string.rce_group_invite_notify,
                    GroupTask.getInstance().
                            getStaffDisplayNameInGroupFromCache(info.getGroupId(), info.getRequesterId(), info.getRequesterName()),
                    GroupTask.getInstance().
                            getStaffDisplayNameInGroupFromCache(info.getGroupId(), info.getReceiverId(), info.getReceiverName()),
                    info.getGroupName()));
        } else if(content.getActionType().equals(GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD)){
            // Clear-unread actions produce no text, and this null is what bindView then sets on
            // the text view.
            return null;
        } else {
            // Join info is a JSON string parsed into JoinInfo. Its operator id, not the requester,
            // is named as the inviter.
            final JoinInfo joinInfo = new Gson().fromJson(content.getLastReceiverInfo().getJoinInfo(), JoinInfo.class);
            // uName is the value the database lookup returns now. When the lookup succeeds, the
            // callback posts a UserInfo built from the loaded name and portrait URL.
            String uName = GroupTask.getInstance().getStaffDisplayNameInGroupFromDb(content.getGroupId(), joinInfo.getOperatorId(), new SimpleResultCallback<UserBasicInfo>() {
                @Override
                public void onSuccessOnUiThread(UserBasicInfo user) {
                    EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), user.getName(), Uri.parse(user.getPortraitUrl())));
                }
            });
            span = new SpannableString(context.getString(R.string.rce_group_invite_notify,
                    uName,
                    GroupTask.getInstance().
                            getStaffDisplayNameInGroupFromCache(info.getGroupId(), info.getReceiverId(), info.getReceiverName()),
                    info.getGroupName()));
        }
        return span;
    }
}
