// Stand-in for the chat SDK's TextMessage ("RC:TxtMsg"): plain text, encoded as JSON {"content","extra",...}.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE)
public class TextMessage extends MessageContent {

    private String content;
    private String extra;

    public TextMessage() {
    }

    public TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public TextMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        content = json.optString("content", null);
        extra = json.optString("extra", null);
        readCommonFields(json);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
            json.putOpt("extra", extra);
            putCommonFields(json);
        } catch (JSONException e) {
            // only strings and known objects are put
        }
        return toBytes(json);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public List<String> getSearchableWord() {
        return content == null ? null : Collections.singletonList(content);
    }

    protected TextMessage(Parcel in) {
        content = in.readString();
        extra = in.readString();
        readCommonFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(extra);
        writeCommonToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TextMessage{" + content + "}";
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
