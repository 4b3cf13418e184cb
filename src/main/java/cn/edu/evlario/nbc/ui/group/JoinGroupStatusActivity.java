/*
 * Shows a group reached through a scanned QR code and lets the user join it. onCreate decodes the
 * group id from the INTENT_JOIN_RESULT extra. loadGroupInfo then fills in the name, member count
 * and portrait, and only after that enables the join button. joinGroup disables the button while
 * the request runs; success opens the group chat and finishes with RESULT_OK. Failure goes through
 * joinFailed, which re-enables the button and shows a status line. All status messages go through
 * showStatus into the single status TextView.
 */
package cn.edu.evlario.nbc.ui.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.qrcode.qrcodemanager.QRCodeManager;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 扫群二维码后、还不是群成员时显示：群名、头像、人数和“加入群聊”。加入成功后进入群聊，
 * 并以 RESULT_OK 结束（调用方据此关闭自己）。
 * Extra "INTENT_JOIN_RESULT"：二维码内容。
 */
public class JoinGroupStatusActivity extends BaseActivity {
    public static final String INTENT_JOIN_RESULT = "INTENT_JOIN_RESULT";

    /**
     * Decoded from the QR text; the info and join requests both use it.
     */
    private String groupId;
    /**
     * Set from the loaded group info. If it stays empty, the chat is opened with the group id as
     * its title.
     */
    private String groupName;
    private TextView nameView;
    private TextView countView;
    private TextView statusView;
    private AsyncImageView portraitView;
    private Button joinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_join_group_status);
        nameView = findViewById(R.id.tv_join_group_name);
        countView = findViewById(R.id.tv_join_group_count);
        statusView = findViewById(R.id.tv_join_group_status);
        portraitView = findViewById(R.id.iv_join_group_portrait);
        joinButton = findViewById(R.id.btn_join_group);

        groupId = QRCodeManager.getGroupIdByEncodeString(getIntent().getStringExtra(INTENT_JOIN_RESULT));
        // An empty id means the QR text did not decode to a group, so the join button is hidden
        // and no group info is requested.
        if (TextUtils.isEmpty(groupId)) {
            showStatus(getString(R.string.rce_join_group_invalid_qrcode));
            joinButton.setVisibility(View.GONE);
            return;
        }
        // Stays disabled until loadGroupInfo confirms the group exists, so a join cannot be sent
        // for an unknown or dismissed group.
        joinButton.setEnabled(false);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
        loadGroupInfo();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_join_group_title);
    }

    private void loadGroupInfo() {
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                // A null result or a dismissed group is treated like a missing group: the button
                // is hidden rather than enabled.
                if (groupInfo == null || groupInfo.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                    showStatus(getString(R.string.rce_join_group_not_exist));
                    joinButton.setVisibility(View.GONE);
                    return;
                }
                groupName = groupInfo.getName();
                nameView.setText(groupName);
                countView.setText(getString(R.string.rce_join_group_member_count, groupInfo.getMemberCnt()));
                if (TextUtils.isEmpty(groupInfo.getPortraitUrl())) {
                    portraitView.setImageResource(R.drawable.rce_default_group_portrait);
                } else {
                    portraitView.setAvatar(groupInfo.getPortraitUrl(), R.drawable.rce_default_group_portrait);
                }
                joinButton.setEnabled(true);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                showStatus(getString(R.string.rce_join_group_not_exist));
                joinButton.setVisibility(View.GONE);
            }
        });
    }

    private void joinGroup() {
        // Disabled for the duration of the request so repeated taps cannot send several joins;
        // joinFailed turns it back on.
        joinButton.setEnabled(false);
        GroupTask.getInstance().joinGroup(groupId, new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean joined) {
                // A null or false result counts as a failure, the same as an error callback.
                if (joined != null && joined) {
                    Toast.makeText(JoinGroupStatusActivity.this, R.string.rce_join_group_success, Toast.LENGTH_SHORT).show();
                    IMTask.IMKitApi.startGroupChat(JoinGroupStatusActivity.this, groupId,
                            TextUtils.isEmpty(groupName) ? groupId : groupName);
                    // RESULT_OK tells the caller to close itself as well; the group chat has
                    // already been started above.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    joinFailed();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                joinFailed();
            }
        });
    }

    private void joinFailed() {
        joinButton.setEnabled(true);
        showStatus(getString(R.string.rce_join_group_failed));
    }

    private void showStatus(String text) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(text);
    }
}
