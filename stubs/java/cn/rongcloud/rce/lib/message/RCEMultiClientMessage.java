// Stand-in for the enterprise library's RCEMultiClientMessage: a silent command synced between the clients of the current user.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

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

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
