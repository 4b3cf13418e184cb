// Stand-in for the enterprise library's PublicServiceInfoUpdateMessage: a silent command: a public service changed its profile.
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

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

    @Override
    public int describeContents() {
        return 0;
    }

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
