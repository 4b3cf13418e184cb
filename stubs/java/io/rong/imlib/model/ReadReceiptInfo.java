// Stand-in for the chat SDK's ReadReceiptInfo: for a group message, who of the members has read it (user id -> time).
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ReadReceiptInfo implements Parcelable {

    private boolean isReadReceiptMessage;
    private boolean hasRespond;
    private HashMap<String, Long> respondUserIdList = new HashMap<>();

    public ReadReceiptInfo() {
    }

    protected ReadReceiptInfo(Parcel in) {
        isReadReceiptMessage = in.readInt() == 1;
        hasRespond = in.readInt() == 1;
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            respondUserIdList.put(in.readString(), in.readLong());
        }
    }

    public ReadReceiptInfo copy() {
        ReadReceiptInfo c = new ReadReceiptInfo();
        c.isReadReceiptMessage = isReadReceiptMessage;
        c.hasRespond = hasRespond;
        c.respondUserIdList = new HashMap<>(respondUserIdList);
        return c;
    }

    public boolean isReadReceiptMessage() {
        return isReadReceiptMessage;
    }

    public void setIsReadReceiptMessage(boolean isReadReceiptMessage) {
        this.isReadReceiptMessage = isReadReceiptMessage;
    }

    /** Whether this side has answered the read request. */
    public boolean hasRespond() {
        return hasRespond;
    }

    public void setHasRespond(boolean hasRespond) {
        this.hasRespond = hasRespond;
    }

    /** Readers and when they read (ms). */
    public HashMap<String, Long> getRespondUserIdList() {
        return respondUserIdList;
    }

    public void setRespondUserIdList(HashMap<String, Long> respondUserIdList) {
        this.respondUserIdList = respondUserIdList != null ? respondUserIdList : new HashMap<String, Long>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isReadReceiptMessage ? 1 : 0);
        dest.writeInt(hasRespond ? 1 : 0);
        dest.writeInt(respondUserIdList.size());
        for (java.util.Map.Entry<String, Long> e : respondUserIdList.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeLong(e.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadReceiptInfo> CREATOR = new Creator<ReadReceiptInfo>() {
        @Override
        public ReadReceiptInfo createFromParcel(Parcel source) {
            return new ReadReceiptInfo(source);
        }

        @Override
        public ReadReceiptInfo[] newArray(int size) {
            return new ReadReceiptInfo[size];
        }
    };
}
