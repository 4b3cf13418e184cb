/*
 * Shared rendering for quoted messages. getSummary turns the quoted content into one line of text,
 * and bindSenderName puts the quoted sender's name into a TextView. ReferenceView and
 * ReferenceMessageItemProvider both call them, so the preview above the input and the bubble in
 * the chat list show the same text.
 */
package cn.edu.evlario.nbc.reference;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * 引用预览与引用消息共用的显示方法：被引用内容的摘要和发送者名称
 */
class ReferenceDisplay {

    private ReferenceDisplay() {
    }

    static CharSequence getSummary(Context context, MessageContent content) {
        if (content instanceof TextMessage) {
            String text = ((TextMessage) content).getContent();
            // A null text becomes an empty summary rather than the unknown label.
            return text == null ? "" : AndroidEmoji.ensure(text);
        } else if (content instanceof ImageMessage) {
            return context.getString(R.string.rce_reference_image);
        } else if (content instanceof FileMessage) {
            String name = ((FileMessage) content).getName();
            // File and link labels get the name or title appended after a space, and only when it
            // is present.
            return context.getString(R.string.rce_reference_file) + (name == null ? "" : " " + name);
        } else if (content instanceof RichContentMessage) {
            String title = ((RichContentMessage) content).getTitle();
            return context.getString(R.string.rce_reference_link) + (title == null ? "" : " " + title);
        }
        // Any other type, and a null content (instanceof is false for null), falls to the unknown
        // label.
        return context.getString(R.string.rce_reference_unknown);
    }

    /**
     * 显示发送者名称：群聊优先用群名片。先显示 id，查到资料后替换。
     */
    static void bindSenderName(final TextView view, final Conversation.ConversationType type,
                               final String targetId, final String userId) {
        if (TextUtils.isEmpty(userId)) {
            view.setText("");
            return;
        }
        // The tag records which user this view shows now; the asynchronous callback compares
        // against it so a recycled row is not overwritten with a stale name. Until the lookup
        // returns, the raw id is shown.
        view.setTag(userId);
        view.setText(userId);
        UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // View 已被复用给其他消息时不再更新
                if (staffInfo == null || !userId.equals(view.getTag())) {
                    return;
                }
                // A non-empty alias wins over the name; in a group, the cached group display name
                // replaces it, with name passed as the fallback.
                String name = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
                if (type == Conversation.ConversationType.GROUP) {
                    name = GroupTask.getInstance().getStaffDisplayNameInGroupFromCache(targetId, userId, name);
                }
                view.setText(name);
            }
        });
    }
}
