// Stand-in for the enterprise library's JoinInfo: how someone joined a group (parsed with Gson from a message's extra).
package cn.rongcloud.rce.lib.model;

public class JoinInfo {
    private String operatorId;
    private String operatorName;

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
