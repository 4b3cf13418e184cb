/*
 * Shows a fixed, centered notice that a secret chat was canceled. All the row's content comes from
 * the inflated layout, since both bindView overloads leave the view untouched. The class extends
 * the raw MessageProvider type, so its methods take MessageContent or Object. The list summary is
 * a localized string.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.message.SecretChatCanceledMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

@ProviderTag(
        messageContent = SecretChatCanceledMessage.class, showPortrait = false, showProgress = false, showWarning = false
        , showSummaryWithName = false, centerInHorizontal = true
)
public class SecretChatCanceledMessageItemProvider extends IContainerItemProvider.MessageProvider {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving attachment to the list.
        return LayoutInflater.from(context).inflate(R.layout.rce_secret_message_provider_canceled, viewGroup, false);
    }

    @Override
    public Spannable getContentSummary(MessageContent messageContent) {
        // Returns null; the context-taking overload below supplies the summary text.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, MessageContent messageContent) {
        return new SpannableString(context.getString(R.string.rce_secret_chat_canceled));
    }

    @Override
    public void onItemClick(View view, int i, MessageContent messageContent, UIMessage uiMessage) {

    }

    @Override
    public void bindView(View view, int i, MessageContent messageContent, UIMessage uiMessage) {

    }

    @Override
    public void bindView(View view, int i, Object o) {

    }

}
