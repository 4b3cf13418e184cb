// Stand-in for the contact-card SDK's plugin: opens the app's contact picker and sends the picked contact as a ContactMessage into the chat.
package io.rong.contactcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import stubstore.Store;

public class ContactCardPlugin implements IPluginModule {

    private static final int REQUEST_CONTACT = 55;

    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_myplaces);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(io.rong.imkit.R.string.rc_plugin_contact);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        IContactCardSelectListProvider provider = ContactCardExtensionModule.getSelectListProvider();
        if (provider != null) {
            provider.onContactPluginClick(REQUEST_CONTACT, currentFragment, extension, this);
        }
    }

    /** The picker's result: a UserInfo in EXTRA_CONTACT (or an id in EXTRA_CONTACT_ID) becomes a card. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CONTACT || resultCode != Activity.RESULT_OK || data == null || targetId == null) {
            return;
        }
        UserInfo picked = data.getParcelableExtra(ContactCardExtensionModule.EXTRA_CONTACT);
        String id = picked != null ? picked.getUserId() : data.getStringExtra(ContactCardExtensionModule.EXTRA_CONTACT_ID);
        if (id == null) {
            return;
        }
        String name = picked != null ? picked.getName() : null;
        String portrait = picked != null && picked.getPortraitUri() != null ? picked.getPortraitUri().toString() : null;
        IContactCardInfoProvider info = ContactCardExtensionModule.getInfoProvider();
        if (info == null) {
            send(id, name, portrait);
            return;
        }
        info.getContactAppointedInfoProvider(id, name, portrait, new IContactCardInfoProvider.IContactCardInfoCallback() {
            @Override
            public void getContactCardInfoCallback(List<? extends UserInfo> list) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                UserInfo u = list.get(0);
                send(u.getUserId(), u.getName(), u.getPortraitUri() == null ? null : u.getPortraitUri().toString());
            }
        });
    }

    private void send(String id, String name, String portrait) {
        String me = RongIMClient.getInstance().getCurrentUserId();
        Store.User self = me == null ? null : Store.get().user(me);
        ContactMessage card = ContactMessage.obtain(id, name, portrait, me, self == null ? null : self.name, null);
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, card), null, null,
                (IRongCallback.ISendMessageCallback) null);
    }
}
