// Stand-in for the enterprise library's PublicServiceInfoUpdateMessage: a silent command: a public service changed its profile.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RCE:PSUpdate", flag = MessageTag.NONE)
public class PublicServiceInfoUpdateMessage extends MessageContent {
    private String publicServiceId;

    public PublicServiceInfoUpdateMessage() {
    }

    public PublicServiceInfoUpdateMessage(byte[] data) {
        this(fromBytes(data));
    }

    protected PublicServiceInfoUpdateMessage(JSONObject json) {
        readCommonFields(json);
        publicServiceId = json.optString("publicServiceId", null);
    }

    @Override
    public byte[] encode() {
        return toBytes(toJson());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putCommonFields(json);
            json.putOpt("publicServiceId", publicServiceId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getPublicServiceId() {
        return publicServiceId;
    }

    public void setPublicServiceId(String publicServiceId) {
        this.publicServiceId = publicServiceId;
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

    public static final Creator<PublicServiceInfoUpdateMessage> CREATOR = new Creator<PublicServiceInfoUpdateMessage>() {
        @Override
        public PublicServiceInfoUpdateMessage createFromParcel(Parcel source) {
            return new PublicServiceInfoUpdateMessage(source.createByteArray());
        }

        @Override
        public PublicServiceInfoUpdateMessage[] newArray(int size) {
            return new PublicServiceInfoUpdateMessage[size];
        }
    };
}
