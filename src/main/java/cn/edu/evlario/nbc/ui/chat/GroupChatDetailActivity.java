/*
 * Group settings screen built on the shared detail screen. It adds a quit button and shows the
 * group name, portrait, member count and a tappable member list. Group data is bound twice, first
 * from the local database and then from a network request, and bindGroup rebuilds the views from
 * groupInfo each time. Quitting passes through a confirmation dialog to the group task, removes
 * the local conversation and sets the quitted flag before finishing. finish checks that flag to
 * decide whether to attach the latest name and member count to the result.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.provider.ProviderConfig;
import cn.edu.evlario.nbc.ui.contact.UserDetailActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 群聊设置：群名称、成员列表（点击查看资料）、置顶、免打扰、清空记录、退出群组。
 * 返回聊天页时带回 Const.TITLE（群名称）和 Const.MEMBER_COUNT（成员数）；
 * 退出群组后以 RESULT_OK 且不带数据返回，聊天页随之关闭。
 */
public class GroupChatDetailActivity extends ChatDetailBaseActivity {

    /**
     * Latest known group data; null until the database or network supplies it, in which case
     * finish sets no data.
     */
    private GroupInfo groupInfo;
    /**
     * Set only after a successful quit; tells finish to leave the result without data.
     */
    private boolean quitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the name from the intent until group data arrives.
        setHeader(name, null);
        AsyncImageView portrait = findViewById(R.id.rce_detail_portrait);
        portrait.setAvatar(null, R.drawable.rce_default_group_portrait);
        TextView quit = findViewById(R.id.rce_detail_quit);
        quit.setVisibility(View.VISIBLE);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });
        // May be null when the group is not stored locally; bindGroup then leaves the placeholder
        // header.
        groupInfo = GroupTask.getInstance().getGroupInfoFromDb(targetId);
        bindGroup();
        GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo info) {
                if (info == null || isFinishing()) {
                    return;
                }
                groupInfo = info;
                bindGroup();
            }
        });
    }

    private void bindGroup() {
        // Without data, the header keeps the intent name and the member section stays as laid out.
        if (groupInfo == null) {
            return;
        }
        setHeader(groupInfo.getName(), null);
        AsyncImageView portrait = findViewById(R.id.rce_detail_portrait);
        portrait.setAvatar(groupInfo.getPortraitUrl(), R.drawable.rce_default_group_portrait);
        TextView title = findViewById(R.id.rce_detail_members_title);
        // Shows the stored member count field, which is not derived from the member list built
        // below.
        title.setText(getString(R.string.rce_chat_detail_members_format, groupInfo.getMemberCnt()));
        ViewGroup container = findViewById(R.id.rce_detail_members);
        // Cleared first because bindGroup runs once for cached data and again for fetched data;
        // without this, the members would appear twice.
        container.removeAllViews();
        List<GroupMemberInfo> members = groupInfo.getMembers();
        if (members == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // The loop variable is final so each row's listener opens the profile of its own member.
        for (final GroupMemberInfo member : members) {
            View item = inflater.inflate(R.layout.rce_item_chat_member, container, false);
            AsyncImageView memberPortrait = item.findViewById(R.id.rce_member_portrait);
            TextView memberName = item.findViewById(R.id.rce_member_name);
            memberPortrait.setAvatar(member.getPortraitUrl(), R.drawable.rce_default_portrait);
            memberName.setText(TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupChatDetailActivity.this, UserDetailActivity.class);
                    intent.putExtra(Const.USER_ID, member.getMemberId());
                    startActivity(intent);
                }
            });
            container.addView(item);
        }
    }

    private void confirmQuit() {
        PromptDialog.newInstance(this, getString(R.string.rce_chat_detail_quit_group),
                getString(R.string.rce_chat_detail_quit_confirm))
                .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        quitGroup();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                }).show();
    }

    private void quitGroup() {
        GroupTask.getInstance().quitGroup(targetId, new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean result) {
                // Removes the group conversation locally, with no callback, before finishing.
                IMTask.IMKitApi.removeConversation(Conversation.ConversationType.GROUP, targetId, null);
                // Must be set before finish runs, because finish reads it to avoid replacing the
                // no-data result set on the next line.
                quitted = true;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // Base handling runs first, then a toast shows the message ProviderConfig maps
                // from the error code; the screen stays open.
                super.onFailOnUiThread(errorCode);
                Toast.makeText(GroupChatDetailActivity.this,
                        ProviderConfig.getReminderMessage(errorCode, GroupChatDetailActivity.this),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void finish() {
        // 正常返回时把最新的群名称和成员数带回聊天页
        if (!quitted && groupInfo != null) {
            Intent data = new Intent();
            data.putExtra(Const.TITLE, groupInfo.getName());
            data.putExtra(Const.MEMBER_COUNT, groupInfo.getMemberCnt());
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
