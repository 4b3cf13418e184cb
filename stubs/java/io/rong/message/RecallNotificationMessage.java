// Stand-in for the chat SDK's RecallNotificationMessage ("RC:RcNtf"): what replaces a recalled message (who, when, the original type and text), encoded as JSON.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = RecallNotificationMessage.OBJECT_NAME, flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends NotificationMessage {

    public static final String OBJECT_NAME = "RC:RcNtf";

    private String operatorId;
    private long recallTime;
    private String originalObjectName;
    private boolean admin;
    private boolean delete;
    private String recallContent;

    public RecallNotificationMessage() {
    }

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
        this(operatorId, recallTime, originalObjectName, false, null);
    }

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName,
                                     boolean admin, String recallContent) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
        this.admin = admin;
        this.recallContent = recallContent;
    }

    public RecallNotificationMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        operatorId = json.optString("operatorId", null);
        recallTime = json.optLong("recallTime");
        originalObjectName = json.optString("originalObjectName", null);
        admin = json.optBoolean("isAdmin");
        delete = json.optBoolean("isDelete");
        recallContent = json.optString("recallContent", null);
        readCommonFields(json);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("operatorId", operatorId);
            json.put("recallTime", recallTime);
            json.putOpt("originalObjectName", originalObjectName);
            json.put("isAdmin", admin);
            json.put("isDelete", delete);
            json.putOpt("recallContent", recallContent);
            putCommonFields(json);
        } catch (JSONException e) {
            // only strings and known objects are put
        }
        return toBytes(json);
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public long getRecallTime() {
        return recallTime;
    }

    public void setRecallTime(long recallTime) {
        this.recallTime = recallTime;
    }

    public String getOriginalObjectName() {
        return originalObjectName;
    }

    public void setOriginalObjectName(String originalObjectName) {
        this.originalObjectName = originalObjectName;
    }

    /** Recalled by an administrator rather than by the sender. */
    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    /** The text of a recalled text message (for re-editing), else null. */
    public String getRecallContent() {
        return recallContent;
    }

    public void setRecallContent(String recallContent) {
        this.recallContent = recallContent;
    }

    protected RecallNotificationMessage(Parcel in) {
        operatorId = in.readString();
        recallTime = in.readLong();
        originalObjectName = in.readString();
        admin = in.readInt() == 1;
        delete = in.readInt() == 1;
        recallContent = in.readString();
        readCommonFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operatorId);
        dest.writeLong(recallTime);
        dest.writeString(originalObjectName);
        dest.writeInt(admin ? 1 : 0);
        dest.writeInt(delete ? 1 : 0);
        dest.writeString(recallContent);
        writeCommonToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel source) {
            return new RecallNotificationMessage(source);
        }

        @Override
        public RecallNotificationMessage[] newArray(int size) {
            return new RecallNotificationMessage[size];
        }
    };
}
