package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Sent back on an invitation to tell the peer that this side is ringing. Like the request, it carries only the session id, as JSON under the key "sessionId".
 */
@MessageTag(value = "RC:RCRinging", flag = 0)
public class RemoteControlRingingMessage extends RemoteControlRequestMessage {

    public RemoteControlRingingMessage() {
    }

    public RemoteControlRingingMessage(byte[] data) {
        super(data);
    }

    public RemoteControlRingingMessage(Parcel in) {
        super(in);
    }

    public static final Creator<RemoteControlRingingMessage> CREATOR = new Creator<RemoteControlRingingMessage>() {
        @Override
        public RemoteControlRingingMessage createFromParcel(Parcel source) {
            return new RemoteControlRingingMessage(source);
        }

        @Override
        public RemoteControlRingingMessage[] newArray(int size) {
            return new RemoteControlRingingMessage[size];
        }
    };
}
