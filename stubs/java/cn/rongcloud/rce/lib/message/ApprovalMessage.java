// Stand-in for the enterprise library's ApprovalMessage: an approval card sent by the approval robot.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RCE:Approval", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ApprovalMessage extends MessageContent {
    private String title;
    private String content;
    private long startTime;
    private long endTime;
    private int status;
    private String extra;

    public ApprovalMessage() {
    }

    public ApprovalMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected ApprovalMessage(JSONObject json) {
        readCommonFields(json);
        title = json.optString("title", null);
        content = json.optString("content", null);
        startTime = json.optLong("startTime");
        endTime = json.optLong("endTime");
        status = json.optInt("status");
        extra = json.optString("extra", null);
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putCommonFields(json);
            json.putOpt("title", title);
            json.putOpt("content", content);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("status", status);
            json.putOpt("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ApprovalMessage> CREATOR = new Creator<ApprovalMessage>() {
        @Override
        public ApprovalMessage createFromParcel(Parcel source) {
            return new ApprovalMessage(source.createByteArray());
        }

        @Override
        public ApprovalMessage[] newArray(int size) {
            return new ApprovalMessage[size];
        }
    };
}
