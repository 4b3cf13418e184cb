/*
 * Private chat settings. It hides the quit and member sections of the shared layout and shows the
 * name from the intent. Once the staff lookup succeeds, it replaces the header with the alias or
 * name, the duty and the portrait. Tapping the header opens the contact's profile, and finish
 * always returns the intent name as the title.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contact.UserDetailActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 单聊设置：对方头像和名称（点击查看资料），置顶、免打扰、清空记录。
 * 返回聊天页时带回 Const.TITLE（名称），不带成员数。
 */
public class PrivateChatDetailActivity extends ChatDetailBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeader(name, null);
        findViewById(R.id.rce_detail_quit).setVisibility(View.GONE);
        findViewById(R.id.rce_detail_members_title).setVisibility(View.GONE);
        findViewById(R.id.rce_detail_members).setVisibility(View.GONE);
        final AsyncImageView portrait = findViewById(R.id.rce_detail_portrait);
        portrait.setAvatar(null, R.drawable.rce_default_portrait);
        UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                if (staffInfo == null || isFinishing()) {
                    return;
                }
                // The alias takes precedence over the real name when it is not empty.
                String title = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
                // The duty becomes the second line; a null or empty duty hides it.
                setHeader(title, staffInfo.getDuty());
                portrait.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rce_default_portrait);
            }
        });
        findViewById(R.id.rce_detail_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivateChatDetailActivity.this, UserDetailActivity.class);
                intent.putExtra(Const.USER_ID, targetId);
                startActivity(intent);
            }
        });
    }

    /**
     * Always attaches data, so leaving this screen never yields the no-data result; the title
     * returned is the intent name, even if the header later shows an alias.
     */
    @Override
    public void finish() {
        // 聊天页收到不带数据的结果会关闭自己
        setResult(RESULT_OK, new Intent().putExtra(Const.TITLE, name));
        super.finish();
    }
}
