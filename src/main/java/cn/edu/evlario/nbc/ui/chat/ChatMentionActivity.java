/*
 * Member picker for an @ mention in a group. It shows a cached member list from the database at
 * once, then replaces it with the list from a group info request when that succeeds. allMembers
 * holds every member except the current user, and shownMembers holds the ones matching the search
 * keyword. The adapter reads shownMembers directly and adds a leading all-members row only while
 * the keyword is empty. Every keyword change or member refresh goes through filter, which rebuilds
 * shownMembers and refreshes the list. Tapping a row returns either the all-members flag or a
 * UserInfo built from the member, then closes the screen.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊中输入 @ 时选择要提醒的人。
 * 参数 Const.TARGET_ID：群组 id。
 * 选"所有人"返回 Const.ALL_MEMBER = true；选成员返回 Const.USER_INFO（UserInfo）。
 */
public class ChatMentionActivity extends BaseActivity {

    /**
     * Source list for filtering; setMembers rebuilds it on each cached or fetched update.
     */
    private final List<GroupMemberInfo> allMembers = new ArrayList<>();
    /**
     * Filtered subset of allMembers in the same order; adapter positions map onto it.
     */
    private final List<GroupMemberInfo> shownMembers = new ArrayList<>();
    private MemberAdapter adapter;
    /**
     * Trimmed search text; empty means no filtering, and the all-members row is shown.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_chat_mention);
        if (actionBar != null) {
            actionBar.setTitle(R.string.rce_mention_title);
        }
        String groupId = getIntent().getStringExtra(Const.TARGET_ID);
        ListView listView = findViewById(R.id.rce_mention_list);
        EditText search = findViewById(R.id.rce_mention_search);
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because the text is trimmed, input of only spaces counts as no search and brings
                // the all-members row back.
                keyword = s.toString().trim();
                filter();
            }
        });

        // Read synchronously so the list is filled before the network result arrives; a null
        // result leaves only the all-members row.
        GroupInfo cached = GroupTask.getInstance().getGroupInfoFromDb(groupId);
        setMembers(cached);
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo info) {
                if (info != null && !isFinishing()) {
                    setMembers(info);
                }
            }
        });
    }

    /**
     * 选中一行：第一行（未搜索时）为"所有人"，其余为成员
     */
    private void choose(int position) {
        Intent data = new Intent();
        // Position 0 is the all-members row only when no keyword is set; during a search, position
        // 0 is the first matching member.
        if (adapter.showsAll() && position == 0) {
            data.putExtra(Const.ALL_MEMBER, true);
        } else {
            GroupMemberInfo member = adapter.getMember(position);
            String portrait = member.getPortraitUrl();
            UserInfo userInfo = new UserInfo(member.getMemberId(), displayName(member),
                    TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
            data.putExtra(Const.USER_INFO, userInfo);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void setMembers(GroupInfo info) {
        // Cleared first so the second call (cached, then fetched) replaces the list instead of
        // appending to it.
        allMembers.clear();
        if (info != null && info.getMembers() != null) {
            String me = IMTask.IMKitApi.getCurrentUserId();
            for (GroupMemberInfo member : info.getMembers()) {
                // 不能 @ 自己
                if (!member.getMemberId().equals(me)) {
                    allMembers.add(member);
                }
            }
        }
        // Reapplies the current keyword to the new member list.
        filter();
    }

    private void filter() {
        shownMembers.clear();
        for (GroupMemberInfo member : allMembers) {
            // A member matches if the keyword is a case-sensitive substring of the display name or
            // of the plain name; for example, nickname "ab", name "abcd" and keyword "cd" match
            // through the plain name.
            if (TextUtils.isEmpty(keyword) || displayName(member).contains(keyword)
                    || (member.getName() != null && member.getName().contains(keyword))) {
                shownMembers.add(member);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static String displayName(GroupMemberInfo member) {
        // The nickname wins when it is not empty; otherwise the plain name is shown.
        return TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName();
    }

    private class MemberAdapter extends BaseAdapter {

        /**
         * 未搜索时第一行为"所有人"
         */
        boolean showsAll() {
            return TextUtils.isEmpty(keyword);
        }

        GroupMemberInfo getMember(int position) {
            // Shifts by one while the all-members row occupies position 0; with no keyword,
            // position 3 maps to shownMembers index 2.
            return shownMembers.get(showsAll() ? position - 1 : position);
        }

        @Override
        public int getCount() {
            // For example, 4 matching members give 5 rows with an empty keyword, and 4 rows while
            // searching.
            return shownMembers.size() + (showsAll() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showsAll() && position == 0 ? null : getMember(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the click listener on every call because a recycled row may now show a
         * different position, and an older listener would choose the wrong row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_chat_member, parent, false);
            }
            // 整行可点击
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position);
                }
            });
            AsyncImageView portrait = convertView.findViewById(R.id.rce_member_portrait);
            TextView name = convertView.findViewById(R.id.rce_member_name);
            if (showsAll() && position == 0) {
                // The all-members row uses the group default portrait and a fixed label instead of
                // member data.
                portrait.setAvatar(null, R.drawable.rce_default_group_portrait);
                name.setText(R.string.rce_mention_all_member);
            } else {
                GroupMemberInfo member = getMember(position);
                portrait.setAvatar(member.getPortraitUrl(), R.drawable.rce_default_portrait);
                name.setText(displayName(member));
            }
            return convertView;
        }
    }
}
