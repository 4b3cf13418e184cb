// Stand-in for the enterprise library's StaffInfo: a person's profile, computed from the store.
package cn.rongcloud.rce.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import stubstore.Store;

public class StaffInfo implements Parcelable {
    private String userId;
    private String name;
    private String alias;
    private String portraitUrl;
    private String portraitBigUrl;
    private String mobile;
    private String tel;
    private String email;
    private String staffNo;
    private String duty;
    private String extra;
    private String supervisorId;
    private String supervisorName;
    private String companyId;
    private String departmentName;
    private long version;
    private UserType userType = UserType.STAFF;
    private boolean executive;
    private boolean deleted;

    public StaffInfo() {
    }

    /** The profile of a store account as the server would hand it out. */
    public static StaffInfo fromStore(Store.User u) {
        Store store = Store.get();
        StaffInfo s = new StaffInfo();
        s.userId = u.id;
        s.name = u.name;
        s.alias = store.aliasFor(store.currentUserId(), u);
        s.portraitUrl = u.portraitUrl;
        s.portraitBigUrl = u.portraitBigUrl;
        s.mobile = u.mobile;
        s.tel = u.tel;
        s.email = u.email;
        s.staffNo = u.staffNo;
        s.duty = u.duty;
        s.extra = u.extra;
        s.supervisorId = u.supervisorId;
        Store.User sup = u.supervisorId == null ? null : store.user(u.supervisorId);
        s.supervisorName = sup == null ? null : sup.name;
        s.companyId = u.mainCompanyId;
        Store.Department d = u.departmentId == null ? null : store.department(u.departmentId);
        s.departmentName = d == null ? null : d.name;
        s.version = u.version;
        s.userType = UserType.fromName(u.type);
        s.executive = u.executive;
        s.deleted = u.deleted;
        return s;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPortraitUrl() {
        return portraitUrl == null ? "" : portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setPortraitBigUrl(String portraitBigUrl) {
        this.portraitBigUrl = portraitBigUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public String getDuty() {
        return duty;
    }

    /** Free JSON the profile screens read; "{}" when the server has none. */
    public String getExtra() {
        return extra == null ? "{}" : extra;
    }

    public String getSupervisorId() {
        return supervisorId;
    }

    public String getSupervisorName() {
        return supervisorName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public long getVersion() {
        return version;
    }

    public UserType getUserType() {
        return userType;
    }

    public boolean isExecutive() {
        return executive;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(portraitUrl);
        dest.writeString(portraitBigUrl);
        dest.writeString(mobile);
        dest.writeString(tel);
        dest.writeString(email);
        dest.writeString(staffNo);
        dest.writeString(duty);
        dest.writeString(extra);
        dest.writeString(supervisorId);
        dest.writeString(supervisorName);
        dest.writeString(companyId);
        dest.writeString(departmentName);
        dest.writeLong(version);
        dest.writeString(userType == null ? null : userType.name());
        dest.writeInt(executive ? 1 : 0);
        dest.writeInt(deleted ? 1 : 0);
    }

    protected StaffInfo(Parcel in) {
        userId = in.readString();
        name = in.readString();
        alias = in.readString();
        portraitUrl = in.readString();
        portraitBigUrl = in.readString();
        mobile = in.readString();
        tel = in.readString();
        email = in.readString();
        staffNo = in.readString();
        duty = in.readString();
        extra = in.readString();
        supervisorId = in.readString();
        supervisorName = in.readString();
        companyId = in.readString();
        departmentName = in.readString();
        version = in.readLong();
        String type = in.readString();
        userType = type == null ? null : UserType.valueOf(type);
        executive = in.readInt() == 1;
        deleted = in.readInt() == 1;
    }

    public static final Creator<StaffInfo> CREATOR = new Creator<StaffInfo>() {
        @Override
        public StaffInfo createFromParcel(Parcel source) {
            return new StaffInfo(source);
        }

        @Override
        public StaffInfo[] newArray(int size) {
            return new StaffInfo[size];
        }
    };
}
