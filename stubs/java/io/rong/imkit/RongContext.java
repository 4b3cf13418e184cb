// Stand-in for the chat SDK's RongContext: the UI layer's application context, its template registries and listeners.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
    private final Map<Class<? extends MessageContent>, ProviderTag> providerTags = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationTemplates = new HashMap<>();

    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private RongIM.ConversationClickListener conversationClickListener;

    private RongContext(Context base) {
        super(base.getApplicationContext() != null ? base.getApplicationContext() : base);
        // The built-in templates; the app's registrations for the same content replace them.
        registerMessageTemplate(new io.rong.imkit.widget.provider.TextMessageItemProvider());
        registerMessageTemplate(new io.rong.imkit.widget.provider.ImageMessageItemProvider());
        registerMessageTemplate(new io.rong.imkit.widget.provider.FileMessageItemProvider());
        registerMessageTemplate(new io.rong.imkit.widget.provider.RecallMessageItemProvider());
        registerMessageTemplate(new io.rong.imkit.widget.provider.PublicServiceRichContentMessageProvider());
        registerMessageTemplate(new io.rong.imkit.widget.provider.PublicServiceMultiRichContentMessageProvider());
        defaultConversationProvider = new io.rong.imkit.widget.provider.PrivateConversationProvider();
    }

    private final IContainerItemProvider.ConversationProvider defaultConversationProvider;

    static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new RongContext(context);
        }
    }

    /** The context set by RongIM.init; before that, the running application's. */
    public static synchronized RongContext getInstance() {
        // Unlike the SDK, which returns null until RongIM.init has run, this stub falls back to
        // wrapping the running application that it finds through ActivityThread.
        if (sInstance == null) {
            try {
                Class<?> thread = Class.forName("android.app.ActivityThread");
                Method m = thread.getMethod("currentApplication");
                Context app = (Context) m.invoke(null);
                if (app != null) {
                    sInstance = new RongContext(app);
                }
            } catch (Exception ignored) {
                // No application yet.
            }
        }
        return sInstance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("ProviderTag not found on " + provider.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        Class<? extends MessageContent> content = (Class<? extends MessageContent>) tag.messageContent();
        messageTemplates.put(content, provider);
        providerTags.put(content, tag);
    }

    /** The provider registered for this content class, or for its nearest registered super class. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        Class<?> c = type;
        while (c != null && MessageContent.class.isAssignableFrom(c)) {
            IContainerItemProvider.MessageProvider p = messageTemplates.get(c);
            if (p != null) {
                return p;
            }
            c = c.getSuperclass();
        }
        return null;
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        Class<?> c = type;
        while (c != null && MessageContent.class.isAssignableFrom(c)) {
            ProviderTag t = providerTags.get(c);
            if (t != null) {
                return t;
            }
            c = c.getSuperclass();
        }
        return null;
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("ConversationProviderTag not found on " + provider.getClass().getName());
        }
        conversationTemplates.put(tag.conversationType().toLowerCase(), provider);
    }

    public IContainerItemProvider.ConversationProvider getConversationTemplate(Conversation.ConversationType type) {
        IContainerItemProvider.ConversationProvider p = type == null ? null
                : conversationTemplates.get(type.getName().toLowerCase());
        return p != null ? p : defaultConversationProvider;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    void setConversationClickListener(RongIM.ConversationClickListener listener) {
        conversationClickListener = listener;
    }

}
