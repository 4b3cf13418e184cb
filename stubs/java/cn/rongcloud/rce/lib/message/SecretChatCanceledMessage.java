// Stand-in for the enterprise library's SecretChatCanceledMessage: the notice shown when an encrypted conversation request is cancelled.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.MessageTag;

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

    protected static JSONArray toArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        return array;
    }

    protected static List<String> fromArray(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    protected static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Parcelled as its JSON, which carries every field. */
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
