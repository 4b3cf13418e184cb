// Stand-in for the enterprise library's BaseGroupNotifyMessage: the common part of the group notices (operator, group, target users).
package cn.rongcloud.rce.lib.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imlib.model.MessageContent;

public abstract class BaseGroupNotifyMessage extends MessageContent {
    protected String operatorId;
    protected String operatorName;
    protected String groupId;
    protected String groupName;
    protected GroupInfo.GroupType groupType;
    protected List<String> targetUserIds;
    protected List<String> targetUserNames;
    protected String extra;

    public BaseGroupNotifyMessage() {
    }

    public BaseGroupNotifyMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected BaseGroupNotifyMessage(JSONObject json) {
        readCommonFields(json);
        operatorId = json.optString("operatorId", null);
        operatorName = json.optString("operatorName", null);
        groupId = json.optString("groupId", null);
        groupName = json.optString("groupName", null);
        groupType = GroupInfo.GroupType.fromName(json.optString("groupType", null));
        targetUserIds = MessageJson.fromArray(json.optJSONArray("targetUserIds"));
        targetUserNames = MessageJson.fromArray(json.optJSONArray("targetUserNames"));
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
            json.putOpt("operatorId", operatorId);
            json.putOpt("operatorName", operatorName);
            json.putOpt("groupId", groupId);
            json.putOpt("groupName", groupName);
            json.putOpt("groupType", groupType == null ? null : groupType.name());
            json.put("targetUserIds", MessageJson.toArray(targetUserIds));
            json.put("targetUserNames", MessageJson.toArray(targetUserNames));
            json.putOpt("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public GroupInfo.GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupInfo.GroupType groupType) {
        this.groupType = groupType;
    }

    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    public void setTargetUserIds(List<String> targetUserIds) {
        this.targetUserIds = targetUserIds;
    }

    public List<String> getTargetUserNames() {
        return targetUserNames;
    }

    public void setTargetUserNames(List<String> targetUserNames) {
        this.targetUserNames = targetUserNames;
    }

    public String getExtra() {
        return extra;
    }

}
