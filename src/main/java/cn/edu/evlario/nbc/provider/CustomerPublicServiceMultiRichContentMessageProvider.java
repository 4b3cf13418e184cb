/*
 * Extends the SDK provider for multi-article public service messages so that taps and long presses
 * act on the correct article through PublicServiceItemActionUtil. bindView lets the superclass
 * fill the view, then installs click and long-click listeners on the inner list. The whole-item
 * click and long press act on article 0, while list rows act on the articles after it.
 */
package cn.edu.evlario.nbc.provider;

import android.view.View;
import android.widget.AdapterView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.PublicServiceMultiRichContentMessageProvider;
import io.rong.imlib.model.Message;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.RichContentItem;

import java.util.ArrayList;

@ProviderTag(messageContent = PublicServiceMultiRichContentMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
public class CustomerPublicServiceMultiRichContentMessageProvider extends PublicServiceMultiRichContentMessageProvider {

    @Override
    public void bindView(final View v, int position, final PublicServiceMultiRichContentMessage content, final UIMessage message) {
        super.bindView(v, position, content, message);
        PublicServiceMultiRichContentMessageProvider.ViewHolder holder = (PublicServiceMultiRichContentMessageProvider.ViewHolder) v.getTag();
        final ArrayList<RichContentItem> msgList = content.getMessages();
        // If the article list is null or empty, no list listeners are installed.
        if (msgList == null || msgList.size() == 0) return;
        holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Message m1 = message.getMessage();
                // List row p maps to article p+1 because article 0 belongs to the whole-item click
                // below. For example, tapping the first row (p = 0) opens article 1.
                RichContentItem richContentItem = msgList.get(position + 1);
                PublicServiceItemActionUtil.startPublicServiceMessageItemView(v, m1, richContentItem);
            }
        });
        holder.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RichContentItem richContentItem = msgList.get(position + 1);
                PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, message, richContentItem);
                // Returning true consumes the long press, so it is not also treated as a click.
                return true;
            }
        });

    }

    @Override
    public void onItemClick(View view, int i, PublicServiceMultiRichContentMessage publicServiceMultiRichContentMessage,
                            UIMessage uiMessage) {

        // With no articles there is nothing to open.
        if (publicServiceMultiRichContentMessage.getMessages().size() == 0) {
            return;
        }

        RichContentItem item = publicServiceMultiRichContentMessage.getMessages().get(0);

        PublicServiceItemActionUtil.startPublicServiceMessageItemView(view, uiMessage.getMessage(), item);

    }

    @Override
    public void onItemLongClick(View view, int i, PublicServiceMultiRichContentMessage publicServiceMultiRichContentMessage,
                                UIMessage uiMessage) {

        // Same guard as the click: an empty list means no long-press action.
        if (publicServiceMultiRichContentMessage.getMessages().size() == 0) {
            return;
        }

        RichContentItem item = publicServiceMultiRichContentMessage.getMessages().get(0);

        PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, uiMessage, item);

    }
}
