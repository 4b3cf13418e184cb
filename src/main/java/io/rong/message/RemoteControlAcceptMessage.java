package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Acceptance of a remote-control request or invitation. Like the request, it carries only the session id, as JSON under the key "sessionId".
 */
@MessageTag(value = "RC:RCAccept", flag = 0)
public class RemoteControlAcceptMessage extends RemoteControlRequestMessage {

    public RemoteControlAcceptMessage() {
    }

    public RemoteControlAcceptMessage(byte[] data) {
        super(data);
    }

    public RemoteControlAcceptMessage(Parcel in) {
        super(in);
    }

    public static final Creator<RemoteControlAcceptMessage> CREATOR = new Creator<RemoteControlAcceptMessage>() {
        @Override
        public RemoteControlAcceptMessage createFromParcel(Parcel source) {
            return new RemoteControlAcceptMessage(source);
        }

        @Override
        public RemoteControlAcceptMessage[] newArray(int size) {
            return new RemoteControlAcceptMessage[size];
        }
    };
}
