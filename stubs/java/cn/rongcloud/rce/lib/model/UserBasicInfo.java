// Stand-in for the enterprise library's UserBasicInfo: id, name and portrait of an account (robots, group members).
package cn.rongcloud.rce.lib.model;

public class UserBasicInfo {
    private String id;
    private String name;
    private String portraitUrl;
    private UserType userType;

    public UserBasicInfo(String id, String name, String portraitUrl, UserType userType) {
        this.id = id;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.userType = userType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public UserType getUserType() {
        return userType;
    }
}
