// Stand-in for the contact-card SDK's ContactCardExtensionModule: adds the "名片" plugin to the input bar, registers ContactMessage and its chat row, and sends the picked contact as a card.
package io.rong.contactcard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ContactCardExtensionModule implements IExtensionModule {

    /**
     * Result extra of the app's contact picker: the picked contact as an
     * io.rong.imlib.model.UserInfo (Parcelable), or its id in EXTRA_CONTACT_ID.
     */
    public static final String EXTRA_CONTACT = "contact";
    public static final String EXTRA_CONTACT_ID = "contact_id";

    private static IContactCardSelectListProvider selectListProvider;
    private static IContactCardInfoProvider infoProvider;
    private static IContactCardClickListener clickListener;

    public ContactCardExtensionModule() {
    }

    public ContactCardExtensionModule(IContactCardSelectListProvider select, IContactCardInfoProvider info,
                                      IContactCardClickListener click) {
        selectListProvider = select;
        infoProvider = info;
        clickListener = click;
    }

    static IContactCardSelectListProvider getSelectListProvider() {
        return selectListProvider;
    }

    static IContactCardInfoProvider getInfoProvider() {
        return infoProvider;
    }

    static IContactCardClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void onInit(String appKey) {
        RongIM.registerMessageType(ContactMessage.class);
        RongIM.registerMessageTemplate(new ContactMessageItemProvider());
    }

    @Override
    public void onConnect(String token) {
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
    }

    @Override
    public void onDetachedFromExtension() {
    }

    @Override
    public void onReceivedMessage(Message message) {
    }

    /** The card plugin in private, group and encrypted chats. */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> list = new ArrayList<>();
        if (conversationType == Conversation.ConversationType.PRIVATE
                || conversationType == Conversation.ConversationType.GROUP
                || conversationType == Conversation.ConversationType.DISCUSSION
                || conversationType == Conversation.ConversationType.ENCRYPTED) {
            list.add(new ContactCardPlugin());
        }
        return list;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return Collections.emptyList();
    }

    @Override
    public void onDisconnect() {
    }
}
