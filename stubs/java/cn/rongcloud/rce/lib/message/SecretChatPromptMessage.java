// Stand-in for the enterprise library's SecretChatPromptMessage: the prompt shown when an encrypted conversation starts.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RCE:SecretPrompt", flag = MessageTag.ISPERSISTED)
public class SecretChatPromptMessage extends MessageContent {

    public SecretChatPromptMessage() {
    }

    public SecretChatPromptMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected SecretChatPromptMessage(JSONObject json) {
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

    public static final Creator<SecretChatPromptMessage> CREATOR = new Creator<SecretChatPromptMessage>() {
        @Override
        public SecretChatPromptMessage createFromParcel(Parcel source) {
            return new SecretChatPromptMessage(source.createByteArray());
        }

        @Override
        public SecretChatPromptMessage[] newArray(int size) {
            return new SecretChatPromptMessage[size];
        }
    };
}
