// Stand-in for the enterprise library's SelfDestructTimeMessage: the burn-after-reading time set for an encrypted conversation.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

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

    @Override
    public int describeContents() {
        return 0;
    }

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
