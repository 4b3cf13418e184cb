// Stand-in for the enterprise library's UserTypeChangedMessage: a silent command: an account changed type (visitor to staff).
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RCE:UserTypeChanged", flag = MessageTag.NONE)
public class UserTypeChangedMessage extends MessageContent {
    private String userId;
    private String userType;

    public UserTypeChangedMessage() {
    }

    public UserTypeChangedMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected UserTypeChangedMessage(JSONObject json) {
        readCommonFields(json);
        userId = json.optString("userId", null);
        userType = json.optString("userType", null);
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putCommonFields(json);
            json.putOpt("userId", userId);
            json.putOpt("userType", userType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<UserTypeChangedMessage> CREATOR = new Creator<UserTypeChangedMessage>() {
        @Override
        public UserTypeChangedMessage createFromParcel(Parcel source) {
            return new UserTypeChangedMessage(source.createByteArray());
        }

        @Override
        public UserTypeChangedMessage[] newArray(int size) {
            return new UserTypeChangedMessage[size];
        }
    };
}
