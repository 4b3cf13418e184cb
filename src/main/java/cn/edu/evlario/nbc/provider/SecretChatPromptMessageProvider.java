/*
 * Shows a fixed, centered prompt row for secret chats. The inflated layout carries all the
 * content, because bindView and both click handlers are empty. Only the summary overload without a
 * context is overridden here, and it returns null.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.message.SecretChatPromptMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(
        messageContent = SecretChatPromptMessage.class, showPortrait = false, showProgress = false, showWarning = false
        , showSummaryWithName = false, centerInHorizontal = true
)
public class SecretChatPromptMessageProvider extends IContainerItemProvider.MessageProvider<SecretChatPromptMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflates against the parent without attaching, so the parent's layout params apply and
        // the list can add the view itself.
        return LayoutInflater.from(context).inflate(R.layout.rce_secret_message_provider_prompt, viewGroup, false);
    }

    @Override
    public Spannable getContentSummary(SecretChatPromptMessage promptMessage) {
        // Returns null because this class defines no text to summarize the prompt.
        return null;
    }

    @Override
    public void onItemClick(View view, int i, SecretChatPromptMessage promptMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, SecretChatPromptMessage promptMessage, UIMessage uiMessage) {

    }

    @Override
    public void bindView(View view, int i, SecretChatPromptMessage promptMessage, UIMessage uiMessage) {

    }
}
