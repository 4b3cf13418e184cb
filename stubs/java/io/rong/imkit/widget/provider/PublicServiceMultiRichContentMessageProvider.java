// Stand-in for the chat SDK's public-service multi-article card: the first article on top, the others as a list.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.RichContentItem;

@ProviderTag(messageContent = PublicServiceMultiRichContentMessage.class, showPortrait = false, centerInHorizontal = true,
        showSummaryWithName = false)
public class PublicServiceMultiRichContentMessageProvider
        extends IContainerItemProvider.MessageProvider<PublicServiceMultiRichContentMessage> {

    public static class ViewHolder {
        public TextView title;
        public AsyncImageView image;
        public ListView lv;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_public_service_multi_rich_content_message, group, false);
        ViewHolder h = new ViewHolder();
        h.title = v.findViewById(R.id.rc_title);
        h.image = v.findViewById(R.id.rc_img);
        h.lv = v.findViewById(R.id.rc_list);
        v.setTag(h);
        return v;
    }

    @Override
    public void bindView(View v, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        ViewHolder h = (ViewHolder) v.getTag();
        List<RichContentItem> items = content.getMessages() == null ? new ArrayList<RichContentItem>() : content.getMessages();
        if (items.isEmpty()) {
            h.title.setText("");
            h.image.setDefaultDrawable();
            h.lv.setAdapter(null);
            return;
        }
        h.title.setText(items.get(0).getTitle());
        h.image.setResource(items.get(0).getImageUrl(), R.drawable.rc_image_default);
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < items.size(); i++) {
            rest.add(items.get(i).getTitle());
        }
        h.lv.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, rest));
        ViewGroup.LayoutParams lp = h.lv.getLayoutParams();
        lp.height = (int) (rest.size() * 48 * v.getResources().getDisplayMetrics().density);
        h.lv.setLayoutParams(lp);
    }

    @Override
    public Spannable getContentSummary(PublicServiceMultiRichContentMessage data) {
        if (data == null || data.getMessages() == null || data.getMessages().isEmpty()) {
            return new SpannableString("");
        }
        String t = data.getMessages().get(0).getTitle();
        return new SpannableString(t == null ? "" : t);
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        if (content.getMessages() == null || content.getMessages().isEmpty()) {
            return;
        }
        RichContentItem item = content.getMessages().get(0);
        if (item.getUrl() != null) {
            Intent intent = new Intent("io.rong.imkit.intent.action.webview");
            intent.setPackage(view.getContext().getPackageName());
            intent.putExtra("url", item.getUrl());
            view.getContext().startActivity(intent);
        }
    }
}
