/*
 * Holds five strings, each read and written through a plain getter and setter. The fields start
 * with capitals, and a reflective mapper such as the Gson used in this package matches keys by
 * these exact field names.
 */
package cn.edu.evlario.nbc.ui.utils;

public class QRCodeBean {
    private String GUID;
    private String UID;
    private String DisplayName;
    private String Time;
    private String AppUserID;

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String DisplayName) {
        this.DisplayName = DisplayName;
    }

    public String getTime() {
        return Time;
    }

    /**
     * The parameter differs from the field only by case, so the assignment needs no this
     * qualifier.
     */
    public void setTime(String time) {
        Time = time;
    }

    public String getAppUserID() {
        return AppUserID;
    }

    public void setAppUserID(String appUserID) {
        AppUserID = appUserID;
    }
}
