/*
 * A bar above the chat input that previews the message being quoted and builds the
 * ReferenceMessage to send. setMessageContent accepts text, image, file, link or an existing
 * quote, fills the name and summary through ReferenceDisplay and returns the new quote; it never
 * makes the bar visible itself. The cancel button calls the registered CancelListener, or
 * clearReference when none is set, which hides the bar and empties its views.
 */
package cn.edu.evlario.nbc.reference;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * 输入框上方的引用预览：显示被引用消息的发送者和内容摘要，右侧按钮取消引用。
 */
public class ReferenceView extends LinearLayout {

    /**
     * 点击取消按钮
     */
    public interface CancelListener {
        void cancelClick();
    }

    private TextView nameView;
    private TextView contentView;
    private ImageView imageView;
    private CancelListener cancelListener;

    public ReferenceView(Context context) {
        this(context, null);
    }

    public ReferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.rce_b_white);
        LayoutInflater.from(context).inflate(R.layout.rce_view_reference, this, true);
        nameView = findViewById(R.id.rce_reference_name);
        contentView = findViewById(R.id.rce_reference_content);
        imageView = findViewById(R.id.rce_reference_image);
        View cancel = findViewById(R.id.rce_reference_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered listener takes over cancelling entirely; the view clears itself
                // only when no listener is set.
                if (cancelListener != null) {
                    cancelListener.cancelClick();
                } else {
                    clearReference();
                }
            }
        });
        // 作为聊天页 RelativeLayout 的子 View 加入时沿用这里的宽高：占满一行
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    /**
     * 显示被引用的消息并生成引用内容
     *
     * @return 引用内容；消息不能被引用时返回 null，预览不变
     */
    public ReferenceMessage setMessageContent(UIMessage uiMessage) {
        if (uiMessage == null || uiMessage.getContent() == null) {
            return null;
        }
        MessageContent content = uiMessage.getContent();
        // The type name comes from the wrapping Message; when there is none, obtain derives it
        // from the content class.
        String objName = uiMessage.getMessage() == null ? null : uiMessage.getMessage().getObjectName();
        // 引用一条引用消息时，只引用它的回复文本
        if (content instanceof ReferenceMessage) {
            // Quoting a quote turns its reply text into a plain text message and clears objName so
            // obtain recomputes it for the text type; the nested quote is not carried along.
            content = TextMessage.obtain(((ReferenceMessage) content).getEditSendText());
            objName = null;
        }
        // Other content types return null before any view is touched, so the current preview stays
        // as it was.
        if (!(content instanceof TextMessage || content instanceof ImageMessage
                || content instanceof FileMessage || content instanceof RichContentMessage)) {
            return null;
        }
        String senderId = uiMessage.getSenderUserId();
        ReferenceMessage referenceMessage = ReferenceMessage.obtain(senderId, content, objName);

        ReferenceDisplay.bindSenderName(nameView, uiMessage.getConversationType(), uiMessage.getTargetId(), senderId);
        Uri thumb = content instanceof ImageMessage ? ((ImageMessage) content).getThumUri() : null;
        // An image with a thumbnail shows it beside the summary text, which is still set below.
        if (thumb != null) {
            imageView.setVisibility(VISIBLE);
            io.rong.imageloader.core.ImageLoader.getInstance().displayImage(thumb.toString(), imageView, null);
        } else {
            imageView.setVisibility(GONE);
        }
        CharSequence summary = ReferenceDisplay.getSummary(getContext(), content);
        contentView.setText(TextUtils.isEmpty(summary) ? "" : summary);
        return referenceMessage;
    }

    /**
     * 隐藏预览并清空内容
     */
    public void clearReference() {
        setVisibility(GONE);
        nameView.setText("");
        contentView.setText("");
        imageView.setImageDrawable(null);
        imageView.setVisibility(GONE);
    }
}
