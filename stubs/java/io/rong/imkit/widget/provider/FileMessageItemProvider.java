// Stand-in for the chat SDK's file message bubble: name and size.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.FileMessage;

@ProviderTag(messageContent = FileMessage.class, showProgress = false, showReadState = true)
public class FileMessageItemProvider extends IContainerItemProvider.MessageProvider<FileMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_file_message, group, false);
    }

    @Override
    public void bindView(View v, int position, FileMessage content, UIMessage message) {
        ((TextView) v.findViewById(R.id.rc_msg_tv_file_name)).setText(content.getName());
        ((TextView) v.findViewById(R.id.rc_msg_tv_file_size)).setText(Formatter.formatFileSize(v.getContext(), content.getSize()));
    }

    @Override
    public Spannable getContentSummary(FileMessage data) {
        String name = data == null || data.getName() == null ? "" : data.getName();
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_file) + name);
    }

    /**
     * A click on a file message does nothing in this stub, unlike the chat SDK, where it opens a
     * screen to preview or download the file.
     */
    @Override
    public void onItemClick(View view, int position, FileMessage content, UIMessage message) {
    }
}
