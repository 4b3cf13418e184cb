// Stand-in for the enterprise library's RCEMultiClientMessage: a silent command synced between the clients of the current user.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RCE:MultiClient", flag = MessageTag.NONE)
public class RCEMultiClientMessage extends MessageContent {
    private String action;
    private String data;

    public RCEMultiClientMessage() {
    }

    public RCEMultiClientMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected RCEMultiClientMessage(JSONObject json) {
        readCommonFields(json);
        action = json.optString("action", null);
        data = json.optString("data", null);
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putCommonFields(json);
            json.putOpt("action", action);
            json.putOpt("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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

    public static final Creator<RCEMultiClientMessage> CREATOR = new Creator<RCEMultiClientMessage>() {
        @Override
        public RCEMultiClientMessage createFromParcel(Parcel source) {
            return new RCEMultiClientMessage(source.createByteArray());
        }

        @Override
        public RCEMultiClientMessage[] newArray(int size) {
            return new RCEMultiClientMessage[size];
        }
    };
}
