// Stand-in for the chat SDK's ConversationProviderTag: names the conversation type a conversation-list template shows.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ConversationProviderTag {
    /** Lower-case type name as Conversation.ConversationType.getName() gives it, e.g. "private". */
    String conversationType();

    /** 1 = portrait on the left, 2 = on the right. */
    int portraitPosition() default 1;
}
