/*
 * Draws the quoted-message bubble in the chat list and opens the quoted item when its area is
 * tapped. newView inflates the row and caches its child views in a ViewHolder on the root's tag;
 * bindView reads them back, picks the bubble side by direction, fills the sender name and either a
 * thumbnail or a text summary through ReferenceDisplay, and wires the click to openReference.
 * openReference picks the target screen by the quoted content's class. The list summary is the
 * first 100 characters of the reply text.
 */
package cn.edu.evlario.nbc.reference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.chat.MessageZoomActivity;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.utils.Const;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * 引用消息在会话中的展示：上方灰色区域为被引用消息（发送者 + 摘要或缩略图），下方为回复文本。
 * 点击被引用区域：图片打开大图预览，文件打开文件页面，图文打开网页，文本放大显示。
 */
@ProviderTag(messageContent = ReferenceMessage.class, showReadState = true)
public class ReferenceMessageItemProvider extends IContainerItemProvider.MessageProvider<ReferenceMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so the layout root's own layout params are not applied
        // here.
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_reference_message, (ViewGroup) null);
        ViewHolder holder = new ViewHolder();
        holder.bubble = view.findViewById(R.id.rce_reference_bubble);
        holder.referArea = view.findViewById(R.id.rce_reference_refer_area);
        holder.name = view.findViewById(R.id.rce_reference_refer_name);
        holder.referContent = view.findViewById(R.id.rce_reference_refer_content);
        holder.referImage = view.findViewById(R.id.rce_reference_refer_image);
        holder.sendText = view.findViewById(R.id.rce_reference_send_text);
        // bindView depends on this tag holding the ViewHolder.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, final ReferenceMessage content, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Sent messages use the right-side bubble; every other direction uses the left.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.bubble.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_right);
        } else {
            holder.bubble.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_left);
        }
        ReferenceDisplay.bindSenderName(holder.name, message.getConversationType(), message.getTargetId(), content.getUserId());
        MessageContent refer = content.getReferenceContent();
        // Only an image with a thumbnail URI shows the picture; an image without one falls to the
        // summary branch.
        Uri thumb = refer instanceof ImageMessage ? ((ImageMessage) refer).getThumUri() : null;
        if (thumb != null) {
            holder.referImage.setVisibility(View.VISIBLE);
            io.rong.imageloader.core.ImageLoader.getInstance().displayImage(thumb.toString(), holder.referImage, null);
            holder.referContent.setVisibility(View.GONE);
        } else {
            holder.referImage.setVisibility(View.GONE);
            // Rows are reused, so a row that showed an image must drop it before showing a text
            // summary.
            holder.referImage.setImageDrawable(null);
            holder.referContent.setVisibility(View.VISIBLE);
            holder.referContent.setText(ReferenceDisplay.getSummary(v.getContext(), refer));
        }
        holder.sendText.setText(AndroidEmoji.ensure(content.getEditSendText()));
        // The listener is set again on every bind so it captures this row's message, not one from
        // an earlier use of the row.
        holder.referArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReference(view.getContext(), content, message);
            }
        });
    }

    private void openReference(Context context, ReferenceMessage content, UIMessage uiMessage) {
        MessageContent refer = content.getReferenceContent();
        Message message = uiMessage.getMessage();
        // Nothing opens when the quoted content failed to decode or the UI message has no backing
        // message.
        if (refer == null || message == null) {
            return;
        }
        Intent intent = null;
        if (refer instanceof ImageMessage) {
            intent = new Intent(context, ReferencePicturePagerActivity.class);
            // The outer reference message is passed, not the quoted image.
            intent.putExtra(Const.MESSAGE, message);
        } else if (refer instanceof FileMessage) {
            // 文件页面与普通文件消息相同，通过隐式 action 打开
            intent = new Intent("io.rong.imkit.intent.action.openfile");
            // setPackage limits the implicit intent to activities in this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra(Const.FILE_MESSAGE, refer);
            // Message.obtain wraps the quoted file in a new Message of the same conversation, so
            // the file page receives a Message whose content is the file.
            intent.putExtra(Const.MESSAGE, Message.obtain(message.getTargetId(), message.getConversationType(), refer));
        } else if (refer instanceof RichContentMessage) {
            String url = ((RichContentMessage) refer).getUrl();
            // A link with no URL opens nothing.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            intent = new Intent(context, RceWebViewActivity.class);
            intent.putExtra(Const.URL, url);
        } else if (refer instanceof TextMessage) {
            intent = new Intent(context, MessageZoomActivity.class);
            intent.putExtra("MessageAmplification",
                    Message.obtain(message.getTargetId(), message.getConversationType(), refer));
        }
        if (intent == null) {
            return;
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // 没有可打开的页面时忽略
        }
    }

    @Override
    public Spannable getContentSummary(ReferenceMessage data) {
        // Only the overload with a Context below produces a summary.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, ReferenceMessage data) {
        if (data == null) {
            return null;
        }
        String text = data.getEditSendText();
        // Example: a 250-character reply is cut to its first 100 characters before emoji handling;
        // shorter replies pass whole.
        if (text.length() > 100) {
            text = text.substring(0, 100);
        }
        return new SpannableString(AndroidEmoji.ensure(text));
    }

    /**
     * Row taps do nothing here; only the quoted area reacts, through the listener set in bindView.
     */
    @Override
    public void onItemClick(View view, int position, ReferenceMessage content, UIMessage message) {
    }

    /**
     * Child views looked up once in newView and reused on every bind of the row.
     */
    private static class ViewHolder {
        LinearLayout bubble;
        View referArea;
        TextView name;
        TextView referContent;
        ImageView referImage;
        TextView sendText;
    }
}
