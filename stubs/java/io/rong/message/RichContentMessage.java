// Stand-in for the chat SDK's RichContentMessage ("RC:ImgTextMsg"): a link card (title, digest, picture URL, link), encoded as JSON.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED)
public class RichContentMessage extends MessageContent {

    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private String extra;

    public RichContentMessage() {
    }

    public static RichContentMessage obtain(String title, String content, String imageUrl) {
        return obtain(title, content, imageUrl, null);
    }

    public static RichContentMessage obtain(String title, String content, String imageUrl, String url) {
        RichContentMessage m = new RichContentMessage();
        m.title = title;
        m.content = content;
        m.imgUrl = imageUrl;
        m.url = url;
        return m;
    }

    public RichContentMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        title = json.optString("title", null);
        content = json.optString("content", null);
        imgUrl = json.optString("imageUri", null);
        url = json.optString("url", null);
        extra = json.optString("extra", null);
        readCommonFields(json);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("title", title);
            json.putOpt("content", content);
            json.putOpt("imageUri", imgUrl);
            json.putOpt("url", url);
            json.putOpt("extra", extra);
            putCommonFields(json);
        } catch (JSONException e) {
            // only strings and known objects are put
        }
        return toBytes(json);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The digest. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public List<String> getSearchableWord() {
        return title == null ? null : Collections.singletonList(title);
    }

    protected RichContentMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        url = in.readString();
        extra = in.readString();
        readCommonFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(url);
        dest.writeString(extra);
        writeCommonToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel source) {
            return new RichContentMessage(source);
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };
}
