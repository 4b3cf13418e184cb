// Stand-in for the chat SDK's NotificationMessage: the base of system notices shown in the middle of a chat (information, recall).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public abstract class NotificationMessage extends MessageContent {

    protected NotificationMessage() {
    }
}
