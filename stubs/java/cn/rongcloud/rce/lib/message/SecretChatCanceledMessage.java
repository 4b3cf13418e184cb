// Stand-in for the enterprise library's SecretChatCanceledMessage: the notice shown when an encrypted conversation request is cancelled.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RCE:SecretCanceled", flag = MessageTag.ISPERSISTED)
public class SecretChatCanceledMessage extends MessageContent {

    public SecretChatCanceledMessage() {
    }

    public SecretChatCanceledMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected SecretChatCanceledMessage(JSONObject json) {
        readCommonFields(json);
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putCommonFields(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<SecretChatCanceledMessage> CREATOR = new Creator<SecretChatCanceledMessage>() {
        @Override
        public SecretChatCanceledMessage createFromParcel(Parcel source) {
            return new SecretChatCanceledMessage(source.createByteArray());
        }

        @Override
        public SecretChatCanceledMessage[] newArray(int size) {
            return new SecretChatCanceledMessage[size];
        }
    };
}
