// Stand-in for the enterprise library's LastReceiverInfo: the latest join request of a group that asks for approval.
package cn.rongcloud.rce.lib.model;

import org.json.JSONObject;

public class LastReceiverInfo {
    private String groupId;
    private String groupName;
    private String requesterId;
    private String requesterName;
    private String receiverId;
    private String receiverName;
    private String joinInfo;

    public LastReceiverInfo() {
    }

    public static LastReceiverInfo fromJson(JSONObject o) {
        LastReceiverInfo info = new LastReceiverInfo();
        if (o != null) {
            info.groupId = o.optString("groupId", null);
            info.groupName = o.optString("groupName", null);
            info.requesterId = o.optString("requesterId", null);
            info.requesterName = o.optString("requesterName", null);
            info.receiverId = o.optString("receiverId", null);
            info.receiverName = o.optString("receiverName", null);
            info.joinInfo = o.optString("joinInfo", null);
        }
        return info;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("groupId", groupId);
            o.putOpt("groupName", groupName);
            o.putOpt("requesterId", requesterId);
            o.putOpt("requesterName", requesterName);
            o.putOpt("receiverId", receiverId);
            o.putOpt("receiverName", receiverName);
            o.putOpt("joinInfo", joinInfo);
        } catch (Exception ignored) {
        }
        return o;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    /** JSON of a JoinInfo. */
    public String getJoinInfo() {
        return joinInfo;
    }
}
