// Stand-in for the enterprise library's UserTypeChangedMessage: a silent command: an account changed type (visitor to staff).
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.MessageTag;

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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    protected static JSONArray toArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        return array;
    }

    protected static List<String> fromArray(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    protected static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Parcelled as its JSON, which carries every field. */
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
