/*
 * Renders TestMessage items as one horizontally centred TextView, with no portrait, progress or
 * warning, as set in the ProviderTag. bindView writes the message text, getContentSummary supplies
 * the same text as the conversation summary, and taps do nothing.
 */
package cn.edu.evlario.nbc.ui.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.message.TestMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 测试消息：不带头像，居中显示消息文字。
 */
@ProviderTag(
        messageContent = TestMessage.class,
        showPortrait = false,
        showProgress = false,
        showWarning = false,
        showSummaryWithName = false,
        centerInHorizontal = true
)
public class TestMessageItemProvider extends IContainerItemProvider.MessageProvider<TestMessage> {

    public TestMessageItemProvider() {
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // 根视图就是 TextView
        return LayoutInflater.from(context).inflate(R.layout.rce_item_test_message, viewGroup, false);
    }

    /**
     * The cast relies on the inflated layout having a TextView as its root; a null content clears
     * the text.
     */
    @Override
    public void bindView(View view, int position, TestMessage content, UIMessage message) {
        ((TextView) view).setText(content == null ? null : content.getContent());
    }

    @Override
    public Spannable getContentSummary(TestMessage content) {
        // Returns null for missing or empty text rather than an empty spannable.
        if (content == null || TextUtils.isEmpty(content.getContent())) {
            return null;
        }
        return new SpannableString(content.getContent());
    }

    /**
     * Taps on a test message are ignored.
     */
    @Override
    public void onItemClick(View view, int position, TestMessage content, UIMessage message) {
    }
}
