/*
 * Customises the single-article public service provider. bindView hides the holder's time view
 * after the superclass has bound the message. A tap opens the article and a long press runs its
 * long-press action through PublicServiceItemActionUtil. Both do nothing when the message carries
 * no article.
 */
package cn.edu.evlario.nbc.provider;

import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.PublicServiceRichContentMessageProvider;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;

@ProviderTag(messageContent = PublicServiceRichContentMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
public class CustomerPublicServiceRichContentMessageProvider extends PublicServiceRichContentMessageProvider {

    @Override
    public void bindView(View v, int position, final PublicServiceRichContentMessage content, final UIMessage message) {
        super.bindView(v, position, content, message);
        ViewHolder holder = (ViewHolder) v.getTag();
        // This runs after super.bindView, so the visibility set by the superclass is overridden
        // here.
        holder.time.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int i, PublicServiceRichContentMessage publicServiceRichContentMessage, UIMessage uiMessage) {

        RichContentItem item = publicServiceRichContentMessage.getMessage();

        // A message without an article item ignores the tap.
        if (item == null) {
            return;
        }

        PublicServiceItemActionUtil.startPublicServiceMessageItemView(view, uiMessage.getMessage(), item);

    }

    @Override
    public void onItemLongClick(final View view, int i, final PublicServiceRichContentMessage publicServiceRichContentMessage,
                                final UIMessage uiMessage) {

        RichContentItem item = publicServiceRichContentMessage.getMessage();

        // Same null guard for the long press.
        if (item == null) {
            return;
        }

        PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, uiMessage, item);

    }
}
