/*
 * Shows a robot's profile page with a button that starts a private chat with it. onCreate reads
 * the id and checks whether it is the configured file-transfer robot. For that robot it fills the
 * name, description and portrait with fixed values; for other robots it shows the bare id.
 * loadRobotInfo then fetches UserBasicInfo and updates the portrait, and the name for other robots
 * only. robotName is shared state: the send button reads it at tap time, so the chat opens with
 * whichever name is current.
 */
package cn.edu.evlario.nbc.ui.contact;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.UserBasicInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;

/**
 * 机器人（如文件传输助手）的详细资料：头像、名称、说明，以及“发消息”进入单聊。
 * 由名片点击（ContactCardTask）和搜索结果打开，extra 为 USER_ID。
 */
public class RobotDetailActivity extends BaseActivity {
    private String robotId;
    private String robotName;
    /**
     * Set once in onCreate; it decides whether a fetched name may replace the fixed one.
     */
    private boolean isFileTransferRobot;
    private AsyncImageView portraitView;
    private TextView nameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_robot_detail);

        robotId = getIntent().getStringExtra(Const.USER_ID);
        String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        // A null id never matches, even when no robot id is configured.
        isFileTransferRobot = robotId != null && robotId.equals(fileTransferRobotId);

        portraitView = (AsyncImageView) findViewById(R.id.rce_robot_portrait);
        nameTextView = (TextView) findViewById(R.id.rce_robot_name);
        TextView descTextView = (TextView) findViewById(R.id.rce_robot_desc);
        Button sendButton = (Button) findViewById(R.id.rce_robot_send_message);

        // 文件传输助手用固定的名称和头像，其他机器人等资料取回后再显示
        if (isFileTransferRobot) {
            robotName = getString(R.string.rce_file_transfer);
            descTextView.setText(R.string.rce_robot_file_transfer_desc);
            portraitView.setAvatar(Uri.parse("drawable://" + R.drawable.file_transfer_robot));
        } else {
            robotName = robotId;
            descTextView.setText(R.string.rce_robot_desc);
        }
        nameTextView.setText(robotName);

        // With no id the button is disabled, and the lookup below is skipped.
        sendButton.setEnabled(!TextUtils.isEmpty(robotId));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.getInstance().startPrivateChat(RobotDetailActivity.this, robotId, robotName);
            }
        });

        if (!TextUtils.isEmpty(robotId)) {
            loadRobotInfo();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_robot_detail_title);
    }

    private void loadRobotInfo() {
        UserTask.getInstance().getRobotUserInfo(robotId, new SimpleResultCallback<UserBasicInfo>() {
            @Override
            public void onSuccessOnUiThread(UserBasicInfo info) {
                // A null info, or a result arriving while the screen is closing, changes nothing.
                if (info == null || isFinishing()) {
                    return;
                }
                if (!isFileTransferRobot && !TextUtils.isEmpty(info.getName())) {
                    robotName = info.getName();
                    nameTextView.setText(robotName);
                }
                // A fetched portrait URL replaces the fixed drawable, even for the file-transfer
                // robot.
                if (!TextUtils.isEmpty(info.getPortraitUrl())) {
                    portraitView.setAvatar(Uri.parse(info.getPortraitUrl()));
                }
            }
        });
    }
}
