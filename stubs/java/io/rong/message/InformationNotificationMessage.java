// Stand-in for the chat SDK's InformationNotificationMessage ("RC:InfoNtf"): a grey system line with an optional extra, encoded as JSON.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends NotificationMessage {

    private String message;
    private String extra;

    public InformationNotificationMessage() {
    }

    public InformationNotificationMessage(String message) {
        this.message = message;
    }

    public static InformationNotificationMessage obtain(String message) {
        return new InformationNotificationMessage(message);
    }

    public InformationNotificationMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        message = json.optString("message", null);
        extra = json.optString("extra", null);
        readCommonFields(json);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("message", message);
            json.putOpt("extra", extra);
            putCommonFields(json);
        } catch (JSONException e) {
            // only strings and known objects are put
        }
        return toBytes(json);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    protected InformationNotificationMessage(Parcel in) {
        message = in.readString();
        extra = in.readString();
        readCommonFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(extra);
        writeCommonToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InformationNotificationMessage> CREATOR = new Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel source) {
            return new InformationNotificationMessage(source);
        }

        @Override
        public InformationNotificationMessage[] newArray(int size) {
            return new InformationNotificationMessage[size];
        }
    };
}
