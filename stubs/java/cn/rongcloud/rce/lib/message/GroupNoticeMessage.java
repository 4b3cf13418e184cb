// Stand-in for the enterprise library's GroupNoticeMessage: the notice (announcement) of a group, sent into the group.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RCE:GrpNotice", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GroupNoticeMessage extends MessageContent {
    private String groupId;
    private String content;

    public GroupNoticeMessage() {
    }

    public GroupNoticeMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected GroupNoticeMessage(JSONObject json) {
        readCommonFields(json);
        groupId = json.optString("groupId", null);
        content = json.optString("content", null);
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putCommonFields(json);
            json.putOpt("groupId", groupId);
            json.putOpt("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<GroupNoticeMessage> CREATOR = new Creator<GroupNoticeMessage>() {
        @Override
        public GroupNoticeMessage createFromParcel(Parcel source) {
            return new GroupNoticeMessage(source.createByteArray());
        }

        @Override
        public GroupNoticeMessage[] newArray(int size) {
            return new GroupNoticeMessage[size];
        }
    };
}
