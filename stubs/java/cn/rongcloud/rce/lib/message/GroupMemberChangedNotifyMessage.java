// Stand-in for the enterprise library's GroupMemberChangedNotifyMessage: members joined, were invited, quit or were removed, as a grey notice.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RCE:GrpMemChanged", flag = MessageTag.ISPERSISTED)
public class GroupMemberChangedNotifyMessage extends BaseGroupNotifyMessage {
    public enum GroupActionType {
        ACTION_INVITE,
        ACTION_JOIN,
        ACTION_KICK,
        ACTION_QUIT
    }

    private GroupActionType actionType;

    public GroupMemberChangedNotifyMessage() {
    }

    public GroupMemberChangedNotifyMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected GroupMemberChangedNotifyMessage(JSONObject json) {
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

    public void setActionType(GroupActionType actionType) {
        this.actionType = actionType;
    }

    /** One map per target user: id to name (ids and names are kept in parallel lists). */
    public List<Map<String, String>> getTargetUsers() {
        List<Map<String, String>> users = new ArrayList<>();
        List<String> ids = getTargetUserIds();
        List<String> names = getTargetUserNames();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put(ids.get(i), names != null && i < names.size() ? names.get(i) : null);
                users.add(map);
            }
        }
        return users;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<GroupMemberChangedNotifyMessage> CREATOR = new Creator<GroupMemberChangedNotifyMessage>() {
        @Override
        public GroupMemberChangedNotifyMessage createFromParcel(Parcel source) {
            return new GroupMemberChangedNotifyMessage(source.createByteArray());
        }

        @Override
        public GroupMemberChangedNotifyMessage[] newArray(int size) {
            return new GroupMemberChangedNotifyMessage[size];
        }
    };
}
