// Stand-in for the chat SDK's RichContentItem: one article of a public-service message (title, digest, picture URL, link), read from and written to JSON.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RichContentItem implements Parcelable {

    private String title;
    private String digest;
    private String imageUrl;
    private String url;
    private String extra;

    public RichContentItem() {
    }

    public RichContentItem(String title, String digest, String imageUrl, String url) {
        this.title = title;
        this.digest = digest;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public static RichContentItem fromJson(JSONObject json) {
        RichContentItem item = new RichContentItem();
        if (json != null) {
            item.title = json.optString("title", null);
            item.digest = json.optString("digest", null);
            item.imageUrl = json.optString("picurl", null);
            item.url = json.optString("url", null);
            item.extra = json.optString("extra", null);
        }
        return item;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("title", title);
            json.putOpt("digest", digest);
            json.putOpt("picurl", imageUrl);
            json.putOpt("url", url);
            json.putOpt("extra", extra);
        } catch (JSONException e) {
            // only strings are put
        }
        return json;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    protected RichContentItem(Parcel in) {
        title = in.readString();
        digest = in.readString();
        imageUrl = in.readString();
        url = in.readString();
        extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(digest);
        dest.writeString(imageUrl);
        dest.writeString(url);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RichContentItem> CREATOR = new Creator<RichContentItem>() {
        @Override
        public RichContentItem createFromParcel(Parcel source) {
            return new RichContentItem(source);
        }

        @Override
        public RichContentItem[] newArray(int size) {
            return new RichContentItem[size];
        }
    };
}
