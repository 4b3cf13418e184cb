// Stand-in for the enterprise library's GroupJoinVerifyNotifyMessage: a request to join a group that needs approval, or the clearing of its unread mark.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import cn.rongcloud.rce.lib.model.LastReceiverInfo;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RCE:GrpJoinVerify", flag = MessageTag.ISPERSISTED)
public class GroupJoinVerifyNotifyMessage extends BaseGroupNotifyMessage {
    public enum GroupReceiverActionType {
        NEW_REQUEST,
        CLEAR_UNREAD
    }

    private GroupReceiverActionType receiverActionType;
    private LastReceiverInfo lastReceiverInfo;

    public GroupJoinVerifyNotifyMessage() {
    }

    public GroupJoinVerifyNotifyMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected GroupJoinVerifyNotifyMessage(JSONObject json) {
        super(json);
        receiverActionType = MessageJson.enumOf(GroupReceiverActionType.class, json.optString("receiverActionType", null));
        lastReceiverInfo = json.has("lastReceiverInfo") ? LastReceiverInfo.fromJson(json.optJSONObject("lastReceiverInfo")) : null;
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("receiverActionType", receiverActionType == null ? null : receiverActionType.name());
            json.putOpt("lastReceiverInfo", lastReceiverInfo == null ? null : lastReceiverInfo.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public LastReceiverInfo getLastReceiverInfo() {
        return lastReceiverInfo;
    }

    public GroupReceiverActionType getActionType() {
        return receiverActionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<GroupJoinVerifyNotifyMessage> CREATOR = new Creator<GroupJoinVerifyNotifyMessage>() {
        @Override
        public GroupJoinVerifyNotifyMessage createFromParcel(Parcel source) {
            return new GroupJoinVerifyNotifyMessage(source.createByteArray());
        }

        @Override
        public GroupJoinVerifyNotifyMessage[] newArray(int size) {
            return new GroupJoinVerifyNotifyMessage[size];
        }
    };
}
