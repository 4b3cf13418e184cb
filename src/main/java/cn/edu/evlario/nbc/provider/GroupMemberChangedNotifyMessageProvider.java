/*
 * Turns group member change notices (quit, kick, invite, join) into the one-line text shown in the
 * chat and in the summary; bindView and getContentSummary both go through getSummary. getSummary
 * first flattens the message's target users into index-aligned id and name lists, replacing the
 * current user's name with the localized "you". It then builds one sentence per action type.
 * Operator and member names come from GroupTask's in-group cache or database, and database lookups
 * post a UserInfo on the EventBus when they succeed. A Chinese locale adds spaces around names.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.JoinInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;

import com.google.gson.Gson;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ProviderTag(messageContent = GroupMemberChangedNotifyMessage.class, showPortrait = false, centerInHorizontal = true,
        showSummaryWithName = false, showProgress = false)
public class GroupMemberChangedNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupMemberChangedNotifyMessage> {
    /**
     * Log tag for the unsupported-action error in getSummary.
     */
    private static final String TAG = GroupMemberChangedNotifyMessageProvider.class.getSimpleName();

    @Override
    public void bindView(View v, GroupMemberChangedNotifyMessage content) {
        ViewHolder holder = (ViewHolder) v.getTag();
        Spannable spannable = getSummary(v.getContext(), content);
        holder.contentTextView.setText(spannable);
    }

    @Override
    public Spannable getContentSummary(Context context, final GroupMemberChangedNotifyMessage content) {
        return getSummary(context, content);
    }

    /**
     * memberIds and memberNames stay index-aligned because an entry is added to both only when its
     * key is non-empty. For example, target users {u1: n1} and {"": x} give ids [u1] and names
     * [n1].
     */
    private Spannable getSummary(Context context, final GroupMemberChangedNotifyMessage content) {
        List<String> memberNames = new ArrayList<>();
        List<String> memberIds = new ArrayList<>();
        Spannable spannable;
        for (Map<String, String> map : content.getTargetUsers()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    memberIds.add(key);
                    String name;
                    // The current user is named with the localized "you" string instead of the
                    // carried name.
                    if (key.equals(IMTask.IMKitApi.getCurrentUserId())) {
                        name = context.getString(R.string.rc_item_you);
                    } else {
                        name = entry.getValue();
                    }
                    memberNames.add(name);
                }
            }
        }

        switch (content.getActionType()) {
            case ACTION_QUIT:
                String uName = GroupTask.getInstance().
                        getStaffDisplayNameInGroupFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                // Only in a zh locale is a space appended after the operator's name before the
                // quit phrase.
                String name = context.getResources().getConfiguration().locale.getLanguage().equals("zh") ? uName + " " : uName;
                spannable = new SpannableString(name + context.getString(R.string.rc_item_quit_groups));
                break;
            case ACTION_KICK:
                String operator;
                // The operator is "you" when the current user did the kick; otherwise it is the
                // cached in-group display name.
                if (content.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                    operator = context.getString(R.string.rc_item_you);
                } else {
                    operator = GroupTask.getInstance().
                            getStaffDisplayNameInGroupFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                }
                // When the current user is among several kicked members, both lists shrink to the
                // current user alone. For example, ids [u1, me, u3] become [me] with names
                // ["you"], so the self-removal branch below applies.
                if (memberIds.contains(IMTask.IMKitApi.getCurrentUserId()) && memberIds.size() > 1) {
                    memberIds.clear();
                    memberIds.add(IMTask.IMKitApi.getCurrentUserId());
                    memberNames.clear();
                    memberNames.add(context.getString(R.string.rc_item_you));
                }
                // Names are joined with the app's member separator string.
                String joinedNames = TextUtils.join(context.getString(cn.edu.evlario.nbc.R.string.rce_group_member_split), memberNames);
                // Self-removal: custom groups name the operator, while other group types use a
                // fixed department message.
                if (memberIds.size() == 1 && IMTask.IMKitApi.getCurrentUserId().equals(memberIds.get(0))) {
                    if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        // In zh the operator is padded with a space on each side.
                        String opString = context.getResources().getConfiguration().locale.getLanguage().equals("zh") ?
                                (" " + operator + " ") : operator;
                        spannable = new SpannableString(String.format(context.getString(R.string.rc_item_remove_self
                        ), joinedNames, opString));
                    } else {
                        spannable = new SpannableString(context.getString(cn.edu.evlario.nbc.R.string.rce_group_remove_self_department));
                    }
                } else {
                    // In zh a single name is padded with spaces; several joined names are left
                    // unpadded.
                    if (memberNames.size() == 1 && context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                        joinedNames = " " + joinedNames + " ";
                    }
                    // In zh the operator gets a trailing space unless the operator is the current
                    // user, who is already shown as "you".
                    String opString = (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) &&
                            !content.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId()) ? operator + " " : operator;
                    // Custom groups name both operator and members; other group types use
                    // department text that names only the members.
                    if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        spannable = new SpannableString(String.format(context.getString(R.string.rc_item_remove_group_member), opString,
                                joinedNames));
                    } else {
                        spannable = new SpannableString(String.format(context.getString(cn.edu.evlario.nbc.R.string.rce_group_remove_member_department), joinedNames));
                    }
                }
                break;
            case ACTION_INVITE:
                // For custom-group invites the operator defaults to the message's operator. If
                // extra holds JoinInfo JSON, its operator id replaces it, and the name comes from
                // the database lookup plus a trailing space.
                if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    String operatorId = content.getOperatorId();
                    String uDisplayName = content.getOperatorName() + " ";

                    if (!TextUtils.isEmpty(content.getExtra())) {
                        final JoinInfo joinInfo = new Gson().fromJson(content.getExtra(), JoinInfo.class);
                        operatorId = joinInfo.getOperatorId();
                        uDisplayName = GroupTask.getInstance().getStaffDisplayNameInGroupFromDb(content.getGroupId(), operatorId, new SimpleResultCallback<UserBasicInfo>() {
                            @Override
                            public void onSuccessOnUiThread(UserBasicInfo user) {
                                EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), user.getName(), Uri.parse(user.getPortraitUrl())));
                            }
                        }) + " ";
                    }
                    // The comparison uses operatorId after any replacement from JoinInfo, so the
                    // inviter is "you" only when that id is the current user.
                    String operatorString = operatorId.equals(IMTask.IMKitApi.getCurrentUserId()) ? context.getString(R.string.rc_item_you) : uDisplayName;
                    String memberString = TextUtils.join(context.getString(cn.edu.evlario.nbc.R.string.rce_group_member_split), memberNames);
                    spannable = new SpannableString(String.format(context.getString(R.string.rc_item_invitation), operatorString, memberString));
                } else {
                    // Non-custom groups use only the first target user. If that user is the
                    // current user, the welcome-you text with the group name is shown; otherwise
                    // the welcome text names the member.
                    String memberName = GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(content.getGroupId(), memberIds.get(0), memberNames.get(0));
                    String groupName = content.getGroupName();
                    if (memberIds.get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                        spannable = new SpannableString(String.format(context.getString(cn.edu.evlario.nbc.R.string.rce_group_department_add_welcome_you), groupName));
                    } else {
                        spannable = new SpannableString(String.format(context.getString(cn.edu.evlario.nbc.R.string.rce_group_department_add_welcome), memberName, groupName));
                    }
                }
                break;
            case ACTION_JOIN:
                String extra = content.getExtra();
                // Without extra, the text is the operator's cached name followed by the join
                // phrase.
                if (TextUtils.isEmpty(extra)) {
                    spannable = new SpannableString(GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName()) + context.getString(R.string.rc_item_join_group));
                } else {
                    // With extra, the message operator is the inviter and JoinInfo's operator is
                    // the joiner. Each is "you" when it matches CacheTask's user id; otherwise the
                    // joiner's name comes from the database lookup.
                    final JoinInfo joinInfo = new Gson().fromJson(extra, JoinInfo.class);
                    String inviterName = CacheTask.getInstance().getUserId().equals(content.getOperatorId()) ? context.getString(cn.edu.evlario.nbc.R.string.rce_group_you) :
                            GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName());

                    String joinerName = CacheTask.getInstance().getUserId().equals(joinInfo.getOperatorId()) ? context.getString(cn.edu.evlario.nbc.R.string.rce_group_you) :
                            GroupTask.getInstance().getStaffDisplayNameInGroupFromDb(content.getGroupId(), joinInfo.getOperatorId(), new SimpleResultCallback<UserBasicInfo>() {
                                @Override
                                public void onSuccessOnUiThread(UserBasicInfo user) {
                                    EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), user.getName(), Uri.parse(user.getPortraitUrl())));
                                }
                            });
                    spannable = new SpannableString(String.format(context.getString(cn.edu.evlario.nbc.R.string.rce_join_group_item_text),
                            inviterName, joinerName));
                }
                break;
            default:
                // Any other action type shows the SDK's unknown-message text and logs the action
                // name.
                spannable = new SpannableString(context.getString(io.rong.imkit.R.string.rc_message_unknown));
                RceLog.e(TAG, "not support action " + content.getActionType().name());
        }
        return spannable;
    }
}
