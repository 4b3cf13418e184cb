/*
 * Shows the user's friends as a plain list, optionally with the file transfer robot first, and
 * reports a tapped id to the listener without keeping any picked state of its own. loadFriends
 * fills friends when the view is created and refreshes the adapter. FriendAdapter draws each row
 * from friends and from PickManager, and the click handler refuses locked ids just as the rows dim
 * them.
 */
package cn.edu.evlario.nbc.ui.picker.portal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contactx.common.OnStaffItemClickListener;
import cn.edu.evlario.nbc.ui.picker.PickManager;
import cn.edu.evlario.nbc.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.FriendInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从好友里单选一个人；可在最前面加上文件传输助手。
 */
public class FriendListSinglePickFragment extends Fragment {
    /**
     * Defaults to true. It is read when the friend list arrives, so it must be set before then.
     */
    private boolean existFileTransferRobot = true;
    private OnStaffItemClickListener onStaffItemClickListener;
    /**
     * Each entry is {staff id, display name}. Both the adapter and the click handler index this
     * list by row position.
     */
    private final List<String[]> friends = new ArrayList<>();
    private FriendAdapter adapter;
    private TextView emptyView;

    /**
     * 列表是否带文件传输助手。
     */
    public void setExistFileTransferRobot(boolean exist) {
        this.existFileTransferRobot = exist;
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_friend_single_pick, container, false);
        ListView listView = view.findViewById(R.id.lv_pick_friends);
        emptyView = view.findViewById(R.id.tv_pick_friends_empty);
        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The row position maps straight into friends because this list has no header
                // rows.
                String staffId = friends.get(position)[0];
                if (PickManager.getInstance().getStaffCheckStatus(staffId) == CheckStatus.UN_CHECKABLE) {
                    return;
                }
                if (onStaffItemClickListener != null) {
                    onStaffItemClickListener.onStaffItemClick(staffId);
                }
            }
        });
        loadFriends();
        return view;
    }

    private void loadFriends() {
        FriendTask.getInstance().getAllFriends(new SimpleResultCallback<List<FriendInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FriendInfo> result) {
                // The list is rebuilt from scratch on each load, so loading again never duplicates
                // rows.
                friends.clear();
                String robotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
                // getString needs the fragment to be attached, hence the getActivity check. If
                // there is no robot id, or the option is off, the robot row is left out.
                if (existFileTransferRobot && !TextUtils.isEmpty(robotId) && getActivity() != null) {
                    friends.add(new String[]{robotId, getString(R.string.rce_file_transfer)});
                }
                if (result != null) {
                    for (FriendInfo info : result) {
                        // A friend with an empty name is stored by id instead, giving an entry of
                        // {id, id}.
                        friends.add(new String[]{info.getId(), TextUtils.isEmpty(info.getName()) ? info.getId() : info.getName()});
                    }
                }
                adapter.notifyDataSetChanged();
                if (emptyView != null) {
                    // The empty hint appears only when neither a robot row nor any friend was
                    // added.
                    emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private class FriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every visible property below is set on each call, alpha
            // included.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_organization_member, parent, false);
            String[] friend = friends.get(position);
            AsyncImageView portrait = view.findViewById(R.id.rce_portrait);
            TextView title = view.findViewById(R.id.rce_title);
            // The arrow and checkbox are hidden because a tap picks the person at once.
            view.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.check_iv).setVisibility(View.GONE);
            String robotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
            // The robot row gets a fixed drawable. Every other row gets an avatar built from its
            // id and name.
            if (friend[0].equals(robotId)) {
                portrait.setImageResource(R.drawable.common_file_robot);
            } else {
                portrait.setAvatar(friend[0], friend[1], R.drawable.rc_default_portrait);
            }
            title.setText(friend[1]);
            // 不可选的人置灰
            boolean enabled = PickManager.getInstance().getStaffCheckStatus(friend[0]) != CheckStatus.UN_CHECKABLE;
            // Example: an id that PickManager reports as UN_CHECKABLE is drawn at half opacity.
            // Every other status, CHECKED included, stays fully opaque.
            view.setAlpha(enabled ? 1f : 0.5f);
            return view;
        }
    }
}
