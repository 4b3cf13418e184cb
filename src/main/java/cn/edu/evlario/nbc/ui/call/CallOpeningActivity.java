/*
 * Reads the callee list from the intent, drops the current user and finishes when nobody is left,
 * then shows ids that are replaced by staff names as lookups return. A call starts from either
 * button, or at once when the intent carries a valid media type. startCall refuses while a
 * conference call is active and keeps both buttons disabled unless it finds no call active
 * afterwards.
 */
package cn.edu.evlario.nbc.ui.call;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.conference.LibCallContext;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发起通话：列出被叫的人，选语音或视频后交给企业库的通话服务呼叫。
 * Extras：Const.ADD_MEMBERS（被叫的人），Const.FROM_WHERE，可选 EXTRA_MEDIA_TYPE（已定好的通话类型，直接呼叫）。
 */
public class CallOpeningActivity extends BaseActivity {
    public static final String EXTRA_MEDIA_TYPE = "mediaType";

    /**
     * Callee ids after the own id is removed; memberNames maps the same ids to display text in the
     * same order.
     */
    private ArrayList<String> members;
    private final Map<String, String> memberNames = new LinkedHashMap<>();
    private TextView membersView;
    private TextView statusView;
    private Button audioButton;
    private Button videoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_call_opening);
        membersView = findViewById(R.id.tv_call_members);
        statusView = findViewById(R.id.tv_call_status);
        audioButton = findViewById(R.id.btn_call_audio);
        videoButton = findViewById(R.id.btn_call_video);

        members = getIntent().getStringArrayListExtra(Const.ADD_MEMBERS);
        // A missing extra is treated as an empty list, which then ends the activity below.
        if (members == null) {
            members = new ArrayList<>();
        }
        // 自己不呼叫自己
        members.remove(CacheTask.getInstance().getUserId());
        if (members.isEmpty()) {
            Toast.makeText(this, R.string.rce_call_no_member, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadMemberNames();

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(CallContext.MEDIA_TYPE_AUDIO);
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(CallContext.MEDIA_TYPE_VIDEO);
            }
        });

        // The buttons are wired before this, so the page stays usable; 0, or any value other than
        // 1 or 2, leaves the choice to the user.
        int mediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, 0);
        if (mediaType == CallContext.MEDIA_TYPE_AUDIO || mediaType == CallContext.MEDIA_TYPE_VIDEO) {
            startCall(mediaType);
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_call_opening_title);
    }

    /**
     * Each id is first shown as itself; a successful lookup with a non-empty name replaces it and
     * redraws, so failed lookups keep the raw id. The LinkedHashMap keeps the display order equal
     * to members.
     */
    private void loadMemberNames() {
        for (final String id : members) {
            memberNames.put(id, id);
            UserTask.getInstance().getStaffInfo(id, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getName())) {
                        memberNames.put(id, staffInfo.getName());
                        showMembers();
                    }
                }
            });
        }
        showMembers();
    }

    private void showMembers() {
        membersView.setText(TextUtils.join("、", memberNames.values()));
    }

    private void startCall(int mediaType) {
        // No new call is started while a conference call is active.
        if (ConferenceCallClient.getInstance().isConferenceCallActive()) {
            Toast.makeText(this, R.string.rce_conference_call_active, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both buttons are disabled before dialing so a second tap cannot start another call.
        audioButton.setEnabled(false);
        videoButton.setEnabled(false);
        statusView.setText(mediaType == CallContext.MEDIA_TYPE_VIDEO
                ? R.string.rce_call_calling_video : R.string.rce_call_calling_audio);
        // A copy of members is handed over, not this activity's own list.
        LibCallContext.startMultiCall(this, new ArrayList<>(members), mediaType);
        // 通话服务在通话结束后返回；没人接听时立即结束
        if (!ConferenceCallClient.getInstance().isConferenceCallActive()) {
            // If no call is active once startMultiCall has returned, the page shows the ended and
            // no-answer messages and re-enables both buttons so the user can try again.
            statusView.setText(R.string.rce_call_ended);
            Toast.makeText(this, R.string.rce_call_no_answer, Toast.LENGTH_SHORT).show();
            audioButton.setEnabled(true);
            videoButton.setEnabled(true);
        }
    }
}
