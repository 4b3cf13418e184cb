// Stand-in for the contact-card SDK's ContactMessage ("RC:CardMsg"): a shared contact (id, name, portrait URL, who shared it), encoded as JSON.
package io.rong.contactcard.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:CardMsg", flag = MessageTag.ISCOUNTED)
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE)
public class ContactMessage extends MessageContent {

    private String id;
    private String name;
    private String imgUrl;
    private String sendUserId;
    private String sendUserName;
    private String extra;

    public ContactMessage() {
    }

    public static ContactMessage obtain(String id, String name, String imgUrl, String sendUserId,
                                        String sendUserName, String extra) {
        ContactMessage m = new ContactMessage();
        m.id = id;
        m.name = name;
        m.imgUrl = imgUrl;
        m.sendUserId = sendUserId;
        m.sendUserName = sendUserName;
        m.extra = extra;
        return m;
    }

    public ContactMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        id = json.optString("userId", null);
        name = json.optString("name", null);
        imgUrl = json.optString("portraitUri", null);
        sendUserId = json.optString("sendUserId", null);
        sendUserName = json.optString("sendUserName", null);
        extra = json.optString("extra", null);
        readCommonFields(json);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userId", id);
            json.putOpt("name", name);
            json.putOpt("portraitUri", imgUrl);
            json.putOpt("sendUserId", sendUserId);
            json.putOpt("sendUserName", sendUserName);
            json.putOpt("extra", extra);
            putCommonFields(json);
        } catch (JSONException e) {
            // only strings and known objects are put
        }
        return toBytes(json);
    }

    /** The shared contact's user id. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public List<String> getSearchableWord() {
        return name == null ? null : Collections.singletonList(name);
    }

    protected ContactMessage(Parcel in) {
        id = in.readString();
        name = in.readString();
        imgUrl = in.readString();
        sendUserId = in.readString();
        sendUserName = in.readString();
        extra = in.readString();
        readCommonFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeString(sendUserId);
        dest.writeString(sendUserName);
        dest.writeString(extra);
        writeCommonToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactMessage> CREATOR = new Creator<ContactMessage>() {
        @Override
        public ContactMessage createFromParcel(Parcel source) {
            return new ContactMessage(source);
        }

        @Override
        public ContactMessage[] newArray(int size) {
            return new ContactMessage[size];
        }
    };
}
