/*
 * Public service profile screen. It replaces the action-bar title set by the base class and hides
 * the quit and member sections. It shows the intent name at first, then fills name, description
 * and portrait from a public service lookup. Unlike the group and private screens, it does not
 * override finish, so it adds no title or member count to its result.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.os.Bundle;
import android.view.View;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 公众号（应用号）资料：名称、简介、头像，以及置顶、免打扰、清空记录。
 * 由聊天页右上角或公众号头像进入。
 */
public class PublicServiceChatDetailActivity extends ChatDetailBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so it replaces the chat-detail title the base class sets.
        if (actionBar != null) {
            actionBar.setTitle(R.string.rce_public_service_detail_title);
        }
        setHeader(name, null);
        findViewById(R.id.rce_detail_quit).setVisibility(View.GONE);
        findViewById(R.id.rce_detail_members_title).setVisibility(View.GONE);
        findViewById(R.id.rce_detail_members).setVisibility(View.GONE);
        final AsyncImageView portrait = findViewById(R.id.rce_detail_portrait);
        portrait.setAvatar(null, R.drawable.rce_default_portrait);
        PublicServiceTask.getInstance().getPublicServiceInfo(targetId, new SimpleResultCallback<PublicServiceInfo>() {
            @Override
            public void onSuccessOnUiThread(PublicServiceInfo info) {
                if (info == null || isFinishing()) {
                    return;
                }
                // An empty or null description hides the second line.
                setHeader(info.getName(), info.getDescription());
                portrait.setAvatar(info.getPortraitUrl(), R.drawable.rce_default_portrait);
            }
        });
    }
}
