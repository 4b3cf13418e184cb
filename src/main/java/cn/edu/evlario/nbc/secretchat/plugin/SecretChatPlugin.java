/*
 * A plugin that opens the secret chat for the current private chat partner. On click it fetches
 * the encrypted conversation list and looks for a conversation whose target id contains the
 * private chat's target id. If one is found, SecretChatActivity opens with that conversation's
 * target id; otherwise CreateSecretChatActivity opens with the partner's id and the
 * from-private-chat action. A failed lookup also takes the create path.
 */
package cn.edu.evlario.nbc.secretchat.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.secretchat.activity.CreateSecretChatActivity;
import cn.edu.evlario.nbc.secretchat.activity.SecretChatActivity;
import cn.edu.evlario.nbc.ui.utils.Const;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Arrays;
import java.util.List;

public class SecretChatPlugin implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rce_secret_selector_plugin);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.rce_secret_chat);
    }

    @Override
    public void onClick(final Fragment currentFragment, final RongExtension extension) {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // Stays empty unless a match is found, and is read only on the found path.
                String targetId = "";
                boolean isExist = false;
                // A null or empty list goes straight to the create path.
                if (conversations != null && conversations.size() > 0) {
                    for (Conversation conversation : conversations) {
                        // An encrypted conversation matches when its target id is the private
                        // chat's target id or holds it as one ";;;" part. The first match wins.
                        if (Arrays.asList(conversation.getTargetId().split(";;;")).contains(extension.getTargetId())) {
                            isExist = true;
                            // The full composite id, such as "a;;;b" rather than "b", is what
                            // SecretChatActivity receives.
                            targetId = conversation.getTargetId();
                            break;
                        }
                    }
                }

                if (isExist) {
                    Intent intent = new Intent(currentFragment.getContext(), SecretChatActivity.class);
                    intent.putExtra(Const.TARGET_ID, targetId);
                    // Started through the fragment's context, so the fragment must still be
                    // attached when the callback arrives.
                    currentFragment.getContext().startActivity(intent);
                } else {

                    Intent intent = new Intent(currentFragment.getContext(), CreateSecretChatActivity.class);
                    intent.putExtra(Const.TARGET_ID, extension.getTargetId());
                    // Uses the same extra and action as the error path below.
                    intent.setAction(CreateSecretChatActivity.FROM_PRIVATE_CHAT_ACTION);
                    currentFragment.getContext().startActivity(intent);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A lookup failure is handled like no match: the create screen opens for the
                // partner.
                Intent intent = new Intent(currentFragment.getContext(), CreateSecretChatActivity.class);
                intent.putExtra(Const.TARGET_ID, extension.getTargetId());
                intent.setAction(CreateSecretChatActivity.FROM_PRIVATE_CHAT_ACTION);
                currentFragment.getContext().startActivity(intent);
            }
        }, Conversation.ConversationType.ENCRYPTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
