// Stand-in for the enterprise library's SelfDestructTimeMessage: the burn-after-reading time set for an encrypted conversation.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RCE:SelfDestructTime", flag = MessageTag.ISPERSISTED)
public class SelfDestructTimeMessage extends MessageContent {
    private long selfDestructTime;
    private String operatorUserId;

    public SelfDestructTimeMessage() {
    }

    public SelfDestructTimeMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected SelfDestructTimeMessage(JSONObject json) {
        readCommonFields(json);
        selfDestructTime = json.optLong("selfDestructTime");
        operatorUserId = json.optString("operatorUserId", null);
    }

    public static SelfDestructTimeMessage obtain(long seconds, String operatorUserId) {
        SelfDestructTimeMessage m = new SelfDestructTimeMessage();
        m.selfDestructTime = seconds;
        m.operatorUserId = operatorUserId;
        return m;
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putCommonFields(json);
            json.put("selfDestructTime", selfDestructTime);
            json.putOpt("operatorUserId", operatorUserId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public long getSelfDestructTime() {
        return selfDestructTime;
    }

    public String getOperatorUserId() {
        return operatorUserId;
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

    public static final Creator<SelfDestructTimeMessage> CREATOR = new Creator<SelfDestructTimeMessage>() {
        @Override
        public SelfDestructTimeMessage createFromParcel(Parcel source) {
            return new SelfDestructTimeMessage(source.createByteArray());
        }

        @Override
        public SelfDestructTimeMessage[] newArray(int size) {
            return new SelfDestructTimeMessage[size];
        }
    };
}
