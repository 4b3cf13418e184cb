// Stand-in for the enterprise library's GroupNotifyMessage: a change of a group (created, renamed, dismissed, notice, manager, mute) as a grey notice.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RCE:GrpNtf", flag = MessageTag.ISPERSISTED)
public class GroupNotifyMessage extends BaseGroupNotifyMessage {
    public enum GroupActionType {
        ACTION_CREATE,
        ACTION_DISMISS,
        ACTION_RENAME,
        ACTION_NOTICE,
        ACTION_NOTICE_DELETE,
        ACTION_UPDATE_GROUP_MANAGER,
        ACTION_MUTE_OPEN,
        ACTION_MUTE_CLOSE,
        ACTION_MUTE_ADD,
        ACTION_MUTE_REMOVE
    }

    private GroupActionType actionType;

    public GroupNotifyMessage() {
    }

    public GroupNotifyMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected GroupNotifyMessage(JSONObject json) {
        super(json);
        actionType = MessageJson.enumOf(GroupActionType.class, json.optString("actionType", null));
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("actionType", actionType == null ? null : actionType.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public GroupActionType getActionType() {
        return actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<GroupNotifyMessage> CREATOR = new Creator<GroupNotifyMessage>() {
        @Override
        public GroupNotifyMessage createFromParcel(Parcel source) {
            return new GroupNotifyMessage(source.createByteArray());
        }

        @Override
        public GroupNotifyMessage[] newArray(int size) {
            return new GroupNotifyMessage[size];
        }
    };
}
