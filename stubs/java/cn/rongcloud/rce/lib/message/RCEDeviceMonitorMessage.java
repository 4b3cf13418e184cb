// Stand-in for the enterprise library's RCEDeviceMonitorMessage: a silent command about the devices of the current user.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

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

    public String getPlatform() {
        return platform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
