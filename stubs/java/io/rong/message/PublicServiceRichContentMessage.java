// Stand-in for the chat SDK's PublicServiceRichContentMessage ("RC:PSImgTxtMsg"): one article sent by a public service, encoded as JSON.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:PSImgTxtMsg", flag = MessageTag.ISCOUNTED)
public class PublicServiceRichContentMessage extends MessageContent {

    private RichContentItem message;

    public PublicServiceRichContentMessage() {
    }

    public PublicServiceRichContentMessage(RichContentItem message) {
        this.message = message;
    }

    public PublicServiceRichContentMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        JSONArray articles = json.optJSONArray("articles");
        message = RichContentItem.fromJson(articles != null && articles.length() > 0 ? articles.optJSONObject(0) : null);
        readCommonFields(json);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            JSONArray articles = new JSONArray();
            if (message != null) {
                articles.put(message.toJson());
            }
            json.put("articles", articles);
            putCommonFields(json);
        } catch (JSONException e) {
            // only known objects are put
        }
        return toBytes(json);
    }

    public RichContentItem getMessage() {
        return message;
    }

    protected PublicServiceRichContentMessage(Parcel in) {
        message = in.readParcelable(RichContentItem.class.getClassLoader());
        readCommonFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message, flags);
        writeCommonToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicServiceRichContentMessage> CREATOR = new Creator<PublicServiceRichContentMessage>() {
        @Override
        public PublicServiceRichContentMessage createFromParcel(Parcel source) {
            return new PublicServiceRichContentMessage(source);
        }

        @Override
        public PublicServiceRichContentMessage[] newArray(int size) {
            return new PublicServiceRichContentMessage[size];
        }
    };
}
