// Stand-in for the chat SDK's public-service article card: title, time, picture, digest.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;

@ProviderTag(messageContent = PublicServiceRichContentMessage.class, showPortrait = false, centerInHorizontal = true,
        showSummaryWithName = false)
public class PublicServiceRichContentMessageProvider extends IContainerItemProvider.MessageProvider<PublicServiceRichContentMessage> {

    public static class ViewHolder {
        public TextView title;
        public TextView time;
        public AsyncImageView image;
        public TextView description;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_public_service_rich_content_message, group, false);
        ViewHolder h = new ViewHolder();
        h.title = v.findViewById(R.id.rc_title);
        h.time = v.findViewById(R.id.rc_time);
        h.image = v.findViewById(R.id.rc_img);
        h.description = v.findViewById(R.id.rc_content);
        v.setTag(h);
        return v;
    }

    @Override
    public void bindView(View v, int position, PublicServiceRichContentMessage content, UIMessage message) {
        ViewHolder h = (ViewHolder) v.getTag();
        RichContentItem item = content.getMessage();
        h.time.setText(DateFormat.format("MM-dd HH:mm", new Date(message.getSentTime())));
        h.time.setVisibility(View.VISIBLE);
        if (item == null) {
            h.title.setText("");
            h.description.setText("");
            h.image.setDefaultDrawable();
            return;
        }
        h.title.setText(item.getTitle());
        h.description.setText(item.getDigest());
        h.image.setResource(item.getImageUrl(), R.drawable.rc_image_default);
    }

    @Override
    public Spannable getContentSummary(PublicServiceRichContentMessage data) {
        RichContentItem item = data == null ? null : data.getMessage();
        return new SpannableString(item == null || item.getTitle() == null ? "" : item.getTitle());
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceRichContentMessage content, UIMessage message) {
        RichContentItem item = content.getMessage();
        if (item != null && item.getUrl() != null) {
            Intent intent = new Intent("io.rong.imkit.intent.action.webview");
            intent.setPackage(view.getContext().getPackageName());
            intent.putExtra("url", item.getUrl());
            view.getContext().startActivity(intent);
        }
    }
}
