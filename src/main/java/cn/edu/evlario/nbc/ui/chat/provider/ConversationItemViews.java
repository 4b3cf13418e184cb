/*
 * Helpers used by conversation-list templates to build and fill the right-hand content area of a
 * row. inflate creates the view and stores a ViewHolder as its tag, and bindCommon, showTag and
 * bindContent work only on views made that way. A template calls bindCommon first, which hides the
 * tag, then calls showTag and bindContent as needed. formatTime shows times relative to the
 * current date, and bindContent adds the warning-colored prefixes with color spans.
 */
package cn.edu.evlario.nbc.ui.chat.provider;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 会话列表模板共用的内容视图：标题、标签、时间、摘要和免打扰图标。
 * 头像和未读数由会话列表适配器负责，这里只画右侧的内容部分。
 */
final class ConversationItemViews {

    /**
     * Caches the child views so binding does not search the view tree for every row.
     */
    static class ViewHolder {
        TextView title;
        TextView tag;
        TextView time;
        TextView content;
        ImageView msgBlock;
    }

    private ConversationItemViews() {
    }

    static View inflate(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_conversation_content, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.rce_conversation_title);
        holder.tag = (TextView) view.findViewById(R.id.rce_conversation_tag);
        holder.time = (TextView) view.findViewById(R.id.rce_conversation_time);
        holder.content = (TextView) view.findViewById(R.id.rce_conversation_content);
        holder.msgBlock = (ImageView) view.findViewById(R.id.rce_conversation_msg_block);
        // The tag holds the holder; bindCommon casts it back, which fails for views not built
        // here.
        view.setTag(holder);
        return view;
    }

    /**
     * 绑定标题、时间和免打扰图标；标签默认隐藏，由各模板按需显示。
     *
     * @param fallbackTitle 会话自身没有标题时使用的标题
     */
    static ViewHolder bindCommon(View view, UIConversation data, String fallbackTitle) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String title = data.getUIConversationTitle();
        if (TextUtils.isEmpty(title)) {
            // The title falls back from the conversation title to the given fallback, and finally
            // to the target id.
            title = TextUtils.isEmpty(fallbackTitle) ? data.getConversationTargetId() : fallbackTitle;
        }
        holder.title.setText(title);
        // Hidden on every bind because rows are recycled; otherwise a tag from a previous
        // conversation would stay visible.
        holder.tag.setVisibility(View.GONE);
        long time = data.getUIConversationTime();
        // A zero or negative time shows nothing.
        holder.time.setText(time > 0 ? formatTime(view.getContext(), time) : "");
        boolean blocked = data.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        holder.msgBlock.setVisibility(blocked ? View.VISIBLE : View.GONE);
        return holder;
    }

    static void showTag(ViewHolder holder, String text) {
        if (TextUtils.isEmpty(text)) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setText(text);
            holder.tag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 摘要：有草稿时显示红色“[草稿]”加草稿内容；否则按需加红色前缀（@我、发送失败）后接消息摘要。
     *
     * @param summary 消息摘要（模板的 getSummary）
     */
    static void bindContent(ViewHolder holder, UIConversation data, CharSequence summary, boolean mentioned) {
        Context context = holder.content.getContext();
        int warning = context.getResources().getColor(R.color.rce_c_text_warning);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String draft = data.getDraft();
        // A draft replaces the message summary entirely, including the mention and failure
        // prefixes.
        if (!TextUtils.isEmpty(draft)) {
            appendColored(builder, context.getString(R.string.rce_conversation_draft), warning);
            builder.append(draft);
        } else {
            // A mention takes priority; the failed-send prefix appears only when the user is not
            // mentioned.
            if (mentioned) {
                appendColored(builder, context.getString(R.string.rce_conversation_mentioned), warning);
            } else if (data.getSentStatus() == Message.SentStatus.FAILED) {
                appendColored(builder, context.getString(R.string.rce_conversation_send_failed), warning);
            }
            if (summary != null) {
                builder.append(summary);
            }
        }
        holder.content.setText(builder);
    }

    private static void appendColored(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        // Exclusive bounds keep the color from spreading to text appended after the prefix.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 今天显示“HH:mm”，昨天显示“昨天”，今年内显示“MM-dd”，更早显示“yyyy-MM-dd”。
     */
    static String formatTime(Context context, long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        // Days are compared only within the same calendar year, in the device's default time zone.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // Example: now on day 64 and the message on day 63 give 1, which shows the yesterday
            // text; a message from the last day of the previous year, seen on the first of
            // January, falls through to the full-date branch.
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            } else if (days == 1) {
                return context.getString(R.string.rce_conversation_yesterday);
            }
            // Also reached for any other day count, including negative values from times later
            // than now.
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
