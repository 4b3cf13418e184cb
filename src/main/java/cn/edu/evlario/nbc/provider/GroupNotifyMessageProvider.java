/*
 * Turns a group-notify message into the single line of centred system text shown for it. bindView
 * takes the ViewHolder from the view's tag and sets whatever getContentSummary builds, so all
 * wording lives in that method's switch on action type. Most cases choose resource strings by two
 * tests: whether the group is of custom type, and whether the acting or target user is the current
 * user. In the second case a 'you' string stands in for the name. Other names come from the group
 * staff cache lookup, which is also given the name carried in the message.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;

import java.util.List;

@ProviderTag(
        messageContent = GroupNotifyMessage.class,
        showPortrait = false,
        showProgress = false,
        showSummaryWithName = false,
        centerInHorizontal = true
)
public class GroupNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupNotifyMessage> {

    public GroupNotifyMessageProvider() {
    }

    @Override
    public void bindView(View v, GroupNotifyMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The row shows exactly the text that getContentSummary builds, with no extra styling.
        Spannable textContent = this.getContentSummary(v.getContext(), data);
        holder.contentTextView.setText(textContent);
    }

    @Override
    public Spannable getContentSummary(final Context context, GroupNotifyMessage data) {
        // The text starts empty. ACTION_NOTICE returns this empty text as is, and the mute cases
        // append names onto this value.
        String content = "";
        SpannableString string = new SpannableString(content);
        switch (data.getActionType()) {
            case ACTION_DISMISS:
                string = new SpannableString(context.getString(cn.edu.evlario.nbc.R.string.rce_group_dismissed));
                break;
            case ACTION_CREATE:
                if (data.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    // The operator id must be non-null, since equals is called on it. When it is
                    // the current user, the 'you' string fills the creator slot instead of a
                    // looked-up name.
                    if (!data.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                        String displayName = GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(
                                data.getGroupId(), data.getOperatorId(), data.getOperatorName());
                        string = new SpannableString(context.getString(R.string.rc_item_created_group, displayName));
                    } else {
                        String you = context.getString(cn.edu.evlario.nbc.R.string.rce_group_you_uppercase);
                        string = new SpannableString(context.getString(R.string.rc_item_created_group, you));
                    }
                } else {
                    // Non-custom groups get a welcome line built from the group name, with no
                    // operator shown.
                    string = new SpannableString(context.getString(cn.edu.evlario.nbc.R.string.rce_group_department_create_welcome, data.getGroupName()));
                }
                break;
            case ACTION_NOTICE:
                // Notice actions produce empty text here.
                break;
            case ACTION_RENAME:
                String newName = data.getGroupName();

                if (data.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    String operator = null;
                    if (!data.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                        // Another user's name gets a trailing space, while the 'you' resource
                        // string is used without one.
                        operator = GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(
                                data.getGroupId(), data.getOperatorId(), data.getOperatorName()) + " ";

                    } else {
                        operator = context.getString(R.string.rc_item_you);
                    }
                    // Quotes are added only for custom groups; for example, a new name Team is
                    // shown as "Team".
                    newName = "\"" + newName + "\"";
                    string = new SpannableString(context.getString(R.string.rc_item_change_group_name, operator, newName));
                } else {
                    string = new SpannableString(context.getString(cn.edu.evlario.nbc.R.string.rce_group_rename, newName));
                }
                break;
            case ACTION_UPDATE_GROUP_MANAGER:
                if (data.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    // Only the first target id and name are used, so both target lists must hold
                    // at least one entry. Custom and non-custom groups differ only in which
                    // new-owner resource follows the name.
                    if (data.getTargetUserIds().get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                        content = context.getString(cn.edu.evlario.nbc.R.string.rce_group_you_uppercase) + context.getString(cn.edu.evlario.nbc.R.string.rce_become_new_group_owner_you);
                        string = new SpannableString(content);
                    } else {
                        // Another target user is named through the cache lookup, with the first
                        // target name passed along.
                        content = GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(data.getGroupId(), data.getTargetUserIds().get(0), data.getTargetUserNames().get(0)) +
                                context.getString(cn.edu.evlario.nbc.R.string.rce_become_new_group_owner);
                        string = new SpannableString(content);
                    }
                } else {
                    if (data.getTargetUserIds().get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                        content = context.getString(cn.edu.evlario.nbc.R.string.rce_group_you_uppercase) + context.getString(cn.edu.evlario.nbc.R.string.rce_become_new_group_owner_you_department);
                        string = new SpannableString(content);
                    } else {
                        content = GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(data.getGroupId(), data.getTargetUserIds().get(0), data.getTargetUserNames().get(0)) +
                                context.getString(cn.edu.evlario.nbc.R.string.rce_become_new_group_owner_department);
                        string = new SpannableString(content);
                    }
                }
                break;
            case ACTION_MUTE_OPEN:
                content = context.getString(cn.edu.evlario.nbc.R.string.rce_group_all_mute_on);
                string = new SpannableString(content);
                break;
            case ACTION_MUTE_CLOSE:
                content = context.getString(cn.edu.evlario.nbc.R.string.rce_group_all_mute_off);
                string = new SpannableString(content);
                break;
            case ACTION_NOTICE_DELETE:
                // The clearer's looked-up name, or the 'you' string, comes first, and the
                // cleared-notice string is appended after it.
                if (!data.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                    content = GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(data.getGroupId(), data.getOperatorId(), data.getOperatorName());
                } else {
                    content = context.getString(R.string.rc_item_you);
                }
                content += context.getString(cn.edu.evlario.nbc.R.string.rce_group_notice_cleared);
                string = new SpannableString(content);
                break;
            case ACTION_MUTE_ADD:
                List<String> muteNameList = data.getTargetUserNames();
                List<String> muteIdList = data.getTargetUserIds();

                // The loop runs over the name list and reads the id list at the same index, so the
                // id list must be at least as long. Names are joined by the split resource; for
                // example, names A, B, C give A, split, B, split, C.
                for (int i = 0; i < muteNameList.size(); i++) {
                    if (i == 0) {
                        content = content + GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(
                                data.getGroupId(), muteIdList.get(i), muteNameList.get(i));
                    } else {
                        content = content + context.getString(cn.edu.evlario.nbc.R.string.rce_group_member_split) + GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(
                                data.getGroupId(), muteIdList.get(i), muteNameList.get(i));
                    }
                }
                // Exactly one name selects the singular format. Any other count, zero included,
                // selects the plural format, with the joined names as its argument.
                if (muteNameList.size() == 1) {
                    content = context.getString(cn.edu.evlario.nbc.R.string.rce_group_member_mute_on, content);
                    string = new SpannableString(content);
                } else {
                    content = context.getString(cn.edu.evlario.nbc.R.string.rce_group_members_mute_on, content);
                    string = new SpannableString(content);
                }
                break;
            case ACTION_MUTE_REMOVE:
                List<String> unmuteNameList = data.getTargetUserNames();
                List<String> unmuteIdList = data.getTargetUserIds();

                // This uses the same joining as the mute-add case, over the unmute lists.
                for (int i = 0; i < unmuteNameList.size(); i++) {
                    if (i == 0) {
                        content = content + GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(
                                data.getGroupId(), unmuteIdList.get(i), unmuteNameList.get(i));
                    } else {
                        content = content + context.getString(cn.edu.evlario.nbc.R.string.rce_group_member_split) + GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(
                                data.getGroupId(), unmuteIdList.get(i), unmuteNameList.get(i));
                    }
                }
                if (unmuteNameList.size() == 1) {
                    content = context.getString(cn.edu.evlario.nbc.R.string.rce_group_member_mute_off, content);
                    string = new SpannableString(content);
                } else {
                    content = context.getString(cn.edu.evlario.nbc.R.string.rce_group_members_mute_off, content);
                    string = new SpannableString(content);
                }
                break;
            default:
                // 未知的消息 无法显示
                string = new SpannableString(context.getString(R.string.rc_message_unknown));
                break;
        }
        return string;
    }
}
