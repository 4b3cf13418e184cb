/*
 * Static helpers for rich-content items in public-service conversations. A tap first fetches the
 * public service's info, then opens the item's URL in the in-app web page titled with the service
 * name. A long press offers forward and delete, plus a third option that is passed on as an event.
 * Neither helper keeps any state.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Intent;
import android.view.View;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.forward.ForwardActivity;
import cn.edu.evlario.nbc.ui.forward.ForwardConst;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;

public class PublicServiceItemActionUtil {

    public static void startPublicServiceMessageItemView(final View v, Message message, final RichContentItem item) {
        // Only the two public-service conversation types act; for any other type the tap does
        // nothing.
        if (message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                || message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            // The service info is fetched by the conversation's target id. The page opens only
            // from the success callback, which runs on the UI thread and is the only callback
            // overridden here.
            PublicServiceTask.getInstance().getPublicServiceInfo(message.getTargetId(), new SimpleResultCallback<PublicServiceInfo>() {
                @Override
                public void onSuccessOnUiThread(PublicServiceInfo info) {
                    String url = item.getUrl();
                    Intent intent = new Intent(v.getContext(), RceWebViewActivity.class);
                    // Setting the package limits the intent to this app.
                    intent.setPackage(v.getContext().getPackageName());
                    intent.putExtra(Const.URL,  url);
                    intent.putExtra(Const.PUBLIC_SERVICE_NAME, info.getName());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    public static void onPublicServiceMessageItemLongClick(final View view, final UIMessage message, final RichContentItem richContentItem) {
        // The order of these options fixes the indexes tested below: 0 forward, 1 delete, 2 more.
        String[] items = new String[]{
                view.getContext().getResources().getString(R.string.rce_forward_message), view.getContext().getResources().getString(R.string.rce_delete_message),
                view.getContext().getResources().getString(R.string.rce_more_operation)
        };
        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    // Forwarding rebuilds a rich-content message from this one item's title,
                    // digest, image and URL. It wraps that message with the original target and
                    // conversation type instead of forwarding the stored message.
                    RichContentMessage msg = RichContentMessage.obtain(richContentItem.getTitle(), richContentItem.getDigest(), richContentItem.getImageUrl(), richContentItem.getUrl());

                    Message forwardMessage = Message.obtain(message.getTargetId(), message.getConversationType(), msg);
                    Intent intent = new Intent(view.getContext(), ForwardActivity.class);
                    intent.putExtra(ForwardConst.SINGLE_FORWARD, true);
                    intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                    view.getContext().startActivity(intent);
                } else if (which == 1) {
                    // Deletes by local message id, with no result callback.
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                } else if (which == 2) {
                    // The third option is only announced on the event bus with the message, for a
                    // subscriber elsewhere to handle.
                    EventBus.getDefault().post(new Event.OnCustomLongClickEvent(message));
                }

            }
        }).show();
    }
}
