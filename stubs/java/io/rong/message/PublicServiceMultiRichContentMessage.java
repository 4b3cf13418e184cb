// Stand-in for the chat SDK's PublicServiceMultiRichContentMessage ("RC:PSMultiImgTxtMsg"): several articles sent by a public service, encoded as JSON.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = MessageTag.ISCOUNTED)
public class PublicServiceMultiRichContentMessage extends MessageContent {

    private ArrayList<RichContentItem> messages = new ArrayList<>();

    public PublicServiceMultiRichContentMessage() {
    }

    public PublicServiceMultiRichContentMessage(ArrayList<RichContentItem> messages) {
        if (messages != null) {
            this.messages = messages;
        }
    }

    public PublicServiceMultiRichContentMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        JSONArray articles = json.optJSONArray("articles");
        if (articles != null) {
            for (int i = 0; i < articles.length(); i++) {
                messages.add(RichContentItem.fromJson(articles.optJSONObject(i)));
            }
        }
        readCommonFields(json);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            JSONArray articles = new JSONArray();
            for (RichContentItem item : messages) {
                articles.put(item.toJson());
            }
            json.put("articles", articles);
            putCommonFields(json);
        } catch (JSONException e) {
            // only known objects are put
        }
        return toBytes(json);
    }

    public ArrayList<RichContentItem> getMessages() {
        return messages;
    }

    protected PublicServiceMultiRichContentMessage(Parcel in) {
        messages = in.createTypedArrayList(RichContentItem.CREATOR);
        readCommonFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(messages);
        writeCommonToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicServiceMultiRichContentMessage> CREATOR = new Creator<PublicServiceMultiRichContentMessage>() {
        @Override
        public PublicServiceMultiRichContentMessage createFromParcel(Parcel source) {
            return new PublicServiceMultiRichContentMessage(source);
        }

        @Override
        public PublicServiceMultiRichContentMessage[] newArray(int size) {
            return new PublicServiceMultiRichContentMessage[size];
        }
    };
}
