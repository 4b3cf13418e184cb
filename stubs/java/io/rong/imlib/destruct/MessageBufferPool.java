// Stand-in for the chat SDK's MessageBufferPool: burn commands and other buffered messages, sent in order.
package io.rong.imlib.destruct;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MessageBufferPool {

    private static final MessageBufferPool INSTANCE = new MessageBufferPool();

    private MessageBufferPool() {
    }

    public static MessageBufferPool getInstance() {
        return INSTANCE;
    }

    /** Sends the message after the current work (the SDK batches them; one at a time here). */
    public void putMessageInBuffer(final Message message) {
        if (message == null) {
            return;
        }
        RongIMClient.runOnMain(() -> RongIMClient.getInstance().sendMessage(message, null, null, null));
    }
}
