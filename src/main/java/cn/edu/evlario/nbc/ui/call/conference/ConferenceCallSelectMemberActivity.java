/*
 * Loads the group's members through GroupTask, leaves out the current user, and lists them with
 * checkboxes. Taps toggle ids in the selected set up to MAX_MEMBER_COUNT, and updateConfirm keeps
 * the confirm button enabled only with a selection, showing its size. Confirming hands the
 * selected ids plus the incoming GROUP_ID, FROM_WHERE and media type to CallOpeningActivity and
 * closes this page.
 */
package cn.edu.evlario.nbc.ui.call.conference;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.call.CallOpeningActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 群里发起多人通话：从群成员里勾选要呼叫的人，确定后打开发起通话页。
 * Extras：Const.GROUP_ID，Const.FROM_WHERE，可选 CallOpeningActivity.EXTRA_MEDIA_TYPE。
 */
public class ConferenceCallSelectMemberActivity extends BaseActivity {
    /** 多人通话的人数上限（不含自己）。 */
    private static final int MAX_MEMBER_COUNT = 8;

    /**
     * Rows in list order, rebuilt on each group load; adapter positions index into this list.
     */
    private final List<GroupMemberInfo> members = new ArrayList<>();
    /**
     * Chosen member ids; the set prevents duplicates and keeps the order of selection, which
     * becomes the order passed to the call page.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private MemberAdapter adapter;
    private Button confirmButton;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_conference_select_member);
        ListView listView = findViewById(R.id.lv_conference_members);
        confirmButton = findViewById(R.id.btn_conference_confirm);
        emptyView = findViewById(R.id.tv_conference_empty);
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Deselecting always works; selecting is refused once 8 ids are chosen, so with 8
                // selected a ninth tap only shows the limit toast and changes nothing.
                String memberId = members.get(position).getMemberId();
                if (selected.contains(memberId)) {
                    selected.remove(memberId);
                } else if (selected.size() >= MAX_MEMBER_COUNT) {
                    Toast.makeText(ConferenceCallSelectMemberActivity.this,
                            getString(R.string.rce_conference_max_member, MAX_MEMBER_COUNT), Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(memberId);
                }
                // Redraws the checkboxes and the confirm button after every tap, even a refused
                // one.
                adapter.notifyDataSetChanged();
                updateConfirm();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall();
            }
        });
        // Starts disabled with the plain confirm text, since nothing is selected yet.
        updateConfirm();
        loadMembers(getIntent().getStringExtra(Const.GROUP_ID));
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_conference_select_member);
    }

    private void loadMembers(String groupId) {
        // Without a group id no request is made and only the empty hint is shown.
        if (TextUtils.isEmpty(groupId)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                // The list is rebuilt from scratch on each result; a null group or member list
                // leaves it empty and shows the empty hint.
                members.clear();
                String myId = CacheTask.getInstance().getUserId();
                if (groupInfo != null && groupInfo.getMembers() != null) {
                    for (GroupMemberInfo member : groupInfo.getMembers()) {
                        // 自己总在通话里，不用选
                        if (!member.getMemberId().equals(myId)) {
                            members.add(member);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * With 3 selected the button reads rce_confirm_count formatted with 3; with none it is
     * disabled and reads rce_confirm.
     */
    private void updateConfirm() {
        confirmButton.setEnabled(!selected.isEmpty());
        confirmButton.setText(selected.isEmpty() ? getString(R.string.rce_confirm)
                : getString(R.string.rce_confirm_count, selected.size()));
    }

    private void startCall() {
        if (selected.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, CallOpeningActivity.class);
        intent.putStringArrayListExtra(Const.ADD_MEMBERS, new ArrayList<>(selected));
        // FROM_WHERE defaults to FROM_CONVERSATION and the media type to 0 when absent; with 0 the
        // call page waits for the user to pick audio or video.
        intent.putExtra(Const.FROM_WHERE, getIntent().getIntExtra(Const.FROM_WHERE, Const.FROM_CONVERSATION));
        intent.putExtra(Const.GROUP_ID, getIntent().getStringExtra(Const.GROUP_ID));
        intent.putExtra(CallOpeningActivity.EXTRA_MEDIA_TYPE, getIntent().getIntExtra(CallOpeningActivity.EXTRA_MEDIA_TYPE, 0));
        startActivity(intent);
        // Finishing means Back from the call page skips this picker.
        finish();
    }

    /**
     * Reads members and selected straight from the enclosing activity, so notifyDataSetChanged is
     * enough to reflect any change to either.
     */
    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, since rows have no other numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given; every field is set on each call, so a reused row
            // shows nothing of its previous member.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_organization_member, parent, false);
            GroupMemberInfo member = members.get(position);
            AsyncImageView portrait = view.findViewById(R.id.rce_portrait);
            TextView title = view.findViewById(R.id.rce_title);
            ImageView checkBox = view.findViewById(R.id.check_iv);
            // The arrow in the shared member row layout is hidden, since a tap here toggles
            // selection instead of opening anything.
            view.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
            // The nickname is preferred and the name used when it is empty; without a portrait URL
            // the avatar is built from the member id and that name.
            String name = !TextUtils.isEmpty(member.getNickName()) ? member.getNickName() : member.getName();
            title.setText(name);
            if (TextUtils.isEmpty(member.getPortraitUrl())) {
                portrait.setAvatar(member.getMemberId(), name, R.drawable.rc_default_portrait);
            } else {
                portrait.setAvatar(member.getPortraitUrl(), R.drawable.rc_default_portrait);
            }
            checkBox.setVisibility(View.VISIBLE);
            // The checkbox image follows the selected set, which is why the item click handler
            // calls notifyDataSetChanged.
            checkBox.setImageResource(selected.contains(member.getMemberId())
                    ? R.drawable.rce_ic_checkbox_full : R.drawable.rce_ic_checkbox_none);
            return view;
        }
    }
}
