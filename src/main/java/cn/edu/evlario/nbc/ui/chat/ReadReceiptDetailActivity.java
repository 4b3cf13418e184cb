/*
 * Read-receipt breakdown for a group message. The message comes from the intent, and its target id
 * is used as the group id to load members, first from the database and then from the network. Each
 * bind call rebuilds one flat row list: a read header string, the read members, an unread header
 * string and the unread members. Members are split by whether their id is a key in the message's
 * responder map. The adapter draws String rows as section titles and member rows with portraits,
 * using each row's runtime type to choose the layout. A message without receipt info lists every
 * member except the sender as unread.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReadReceiptInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群消息的已读回执详情：分"已读"和"未读"两组列出群成员（不含发送者）。
 * 参数 Const.MESSAGE：群消息。
 */
public class ReadReceiptDetailActivity extends BaseActivity {

    /**
     * Read from the intent; onCreate finishes early when it is absent, and bind relies on it being
     * set.
     */
    private Message message;
    /**
     * Holds String headers and GroupMemberInfo rows in display order; the adapter tells them apart
     * with instanceof.
     */
    private final List<Object> rows = new ArrayList<>();
    private RowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_read_receipt_detail);
        if (actionBar != null) {
            actionBar.setTitle(R.string.rce_read_receipt_title);
        }
        message = getIntent().getParcelableExtra(Const.MESSAGE);
        // Returns before the adapter is created, so nothing below runs for a missing message.
        if (message == null) {
            finish();
            return;
        }
        ListView listView = findViewById(R.id.rce_read_receipt_list);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        String groupId = message.getTargetId();
        // Shows the cached members first; a null result binds an empty list.
        bind(GroupTask.getInstance().getGroupInfoFromDb(groupId));
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo info) {
                if (info != null && !isFinishing()) {
                    bind(info);
                }
            }
        });
    }

    private void bind(GroupInfo info) {
        rows.clear();
        // Empties the list visibly instead of leaving stale rows when there is no member data.
        if (info == null || info.getMembers() == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        HashMap<String, Long> readers = null;
        ReadReceiptInfo receiptInfo = message.getReadReceiptInfo();
        if (receiptInfo != null) {
            // Only the map keys, which are user ids, are used; a member counts as read if its id
            // is a key.
            readers = receiptInfo.getRespondUserIdList();
        }
        List<GroupMemberInfo> read = new ArrayList<>();
        List<GroupMemberInfo> unread = new ArrayList<>();
        for (GroupMemberInfo member : info.getMembers()) {
            // The sender is left out of both groups.
            if (member.getMemberId().equals(message.getSenderUserId())) {
                continue;
            }
            if (readers != null && readers.containsKey(member.getMemberId())) {
                read.add(member);
            } else {
                unread.add(member);
            }
        }
        // Example: 6 members including the sender, with 2 of them in the responder map, give a
        // read header with 2, two members, an unread header with 3 and three members, for 7 rows
        // in all.
        rows.add(getString(R.string.rce_read_receipt_read_format, read.size()));
        rows.addAll(read);
        rows.add(getString(R.string.rce_read_receipt_unread_format, unread.size()));
        rows.addAll(unread);
        adapter.notifyDataSetChanged();
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so a recycled section-title view is never reused for a member row,
            // or the reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 for headers and 1 for members; this must agree with the layout chosen in getView.
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row, headers included, responds to clicks.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (row instanceof String) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.rce_item_section_title, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.rce_section_title)).setText((String) row);
                return convertView;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rce_item_chat_member, parent, false);
            }
            GroupMemberInfo member = (GroupMemberInfo) row;
            AsyncImageView portrait = convertView.findViewById(R.id.rce_member_portrait);
            TextView name = convertView.findViewById(R.id.rce_member_name);
            portrait.setAvatar(member.getPortraitUrl(), R.drawable.rce_default_portrait);
            // Falls back to the plain name when the nickname is null or empty.
            name.setText(member.getNickName() == null || member.getNickName().isEmpty()
                    ? member.getName() : member.getNickName());
            return convertView;
        }
    }
}
