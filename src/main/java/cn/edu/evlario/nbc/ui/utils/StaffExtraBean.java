/*
 * Holds extra profile data for one person. The class teacher and the counsellor each have a name,
 * a username and an id. It also keeps an office name, an org code, an org, a telephone number, a
 * class name and an int hidden value. Each field has a plain getter and setter with no checks or
 * conversion, so whatever is stored is returned unchanged. The string fields stay null until set.
 */
package cn.edu.evlario.nbc.ui.utils;

public class StaffExtraBean {
    private String classTeacherName;
    private String classTeacherUsername;
    private String counsellorName;
    private String counsellorUsername;
    private String officename;
    private String userOrgencode;
    private String org;
    private String telephone;
    private String classname;
    /**
     * This is the only primitive field, so it reads 0 rather than null when never set. Nothing
     * here gives its values a meaning.
     */
    private int hidden;
    /**
     * Both ids are kept as strings and are never parsed as numbers, so leading zeros or letters
     * survive unchanged.
     */
    private String classTeacherId;
    private String counsellorId;

    public String getClassTeacherName() {
        return classTeacherName;
    }

    public void setClassTeacherName(String classTeacherName) {
        this.classTeacherName = classTeacherName;
    }

    public String getClassTeacherUsername() {
        return classTeacherUsername;
    }

    public void setClassTeacherUsername(String classTeacherUsername) {
        this.classTeacherUsername = classTeacherUsername;
    }

    public String getCounsellorName() {
        return counsellorName;
    }

    public void setCounsellorName(String counsellorName) {
        this.counsellorName = counsellorName;
    }

    public String getCounsellorUsername() {
        return counsellorUsername;
    }

    public void setCounsellorUsername(String counsellorUsername) {
        this.counsellorUsername = counsellorUsername;
    }

    public String getOfficename() {
        return officename;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public String getUserOrgencode() {
        return userOrgencode;
    }

    public void setUserOrgencode(String userOrgencode) {
        this.userOrgencode = userOrgencode;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    /**
     * This returns the stored int as is, for example 0 for a fresh object.
     */
    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getClassTeacherId() {
        return classTeacherId;
    }

    public void setClassTeacherId(String classTeacherId) {
        this.classTeacherId = classTeacherId;
    }

    public String getCounsellorId() {
        return counsellorId;
    }

    public void setCounsellorId(String counsellorId) {
        this.counsellorId = counsellorId;
    }
}
