// Stand-in for the chat SDK's IMentionedInputListener: asked when "@" is typed in a group chat.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
