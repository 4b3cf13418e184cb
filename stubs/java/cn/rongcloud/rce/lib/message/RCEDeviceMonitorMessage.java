// Stand-in for the enterprise library's RCEDeviceMonitorMessage: a silent command about the devices of the current user.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RCE:DeviceMonitor", flag = MessageTag.NONE)
public class RCEDeviceMonitorMessage extends MessageContent {
    private String action;
    private String platform;

    public RCEDeviceMonitorMessage() {
    }

    public RCEDeviceMonitorMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected RCEDeviceMonitorMessage(JSONObject json) {
        readCommonFields(json);
        action = json.optString("action", null);
        platform = json.optString("platform", null);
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
            json.putOpt("platform", platform);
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

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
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

    public static final Creator<RCEDeviceMonitorMessage> CREATOR = new Creator<RCEDeviceMonitorMessage>() {
        @Override
        public RCEDeviceMonitorMessage createFromParcel(Parcel source) {
            return new RCEDeviceMonitorMessage(source.createByteArray());
        }

        @Override
        public RCEDeviceMonitorMessage[] newArray(int size) {
            return new RCEDeviceMonitorMessage[size];
        }
    };
}
