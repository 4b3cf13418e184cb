// Stand-in for the enterprise library's ApprovalMessage: an approval card sent by the approval robot.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.MessageTag;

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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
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
