// Stand-in for the enterprise library's PresenceNotificationMessage: a contact's login state changed on a platform (handed on through the EventBus).
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RCE:PresenceNtf", flag = MessageTag.STATUS)
public class PresenceNotificationMessage extends MessageContent {
    private String targetId;
    private String title;
    private String value;
    private long updateDt;

    public PresenceNotificationMessage() {
    }

    public PresenceNotificationMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected PresenceNotificationMessage(JSONObject json) {
        readCommonFields(json);
        targetId = json.optString("targetId", null);
        title = json.optString("title", null);
        value = json.optString("value", null);
        updateDt = json.optLong("updateDt");
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putCommonFields(json);
            json.putOpt("targetId", targetId);
            json.putOpt("title", title);
            json.putOpt("value", value);
            json.put("updateDt", updateDt);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(long updateDt) {
        this.updateDt = updateDt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<PresenceNotificationMessage> CREATOR = new Creator<PresenceNotificationMessage>() {
        @Override
        public PresenceNotificationMessage createFromParcel(Parcel source) {
            return new PresenceNotificationMessage(source.createByteArray());
        }

        @Override
        public PresenceNotificationMessage[] newArray(int size) {
            return new PresenceNotificationMessage[size];
        }
    };
}
