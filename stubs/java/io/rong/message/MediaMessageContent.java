// Stand-in for the chat SDK's MediaMessageContent: a content with a file (local path, remote URL, name); the base of image, file, sight.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {

    private Uri localPath;
    private Uri mediaUrl;
    private String name;
    private String extra;

    protected MediaMessageContent() {
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Writes localPath, remoteUrl, name, extra and the common fields under the given keys. */
    protected void putMediaFields(JSONObject json, String localKey, String remoteKey) throws JSONException {
        if (localPath != null) {
            json.put(localKey, localPath.toString());
        }
        if (mediaUrl != null) {
            json.put(remoteKey, mediaUrl.toString());
        }
        json.putOpt("name", name);
        json.putOpt("extra", extra);
        putCommonFields(json);
    }

    protected void readMediaFields(JSONObject json, String localKey, String remoteKey) {
        localPath = uri(json.optString(localKey, null));
        mediaUrl = uri(json.optString(remoteKey, null));
        name = json.optString("name", null);
        extra = json.optString("extra", null);
        readCommonFields(json);
    }

    protected static Uri uri(String s) {
        return TextUtils.isEmpty(s) ? null : Uri.parse(s);
    }

    protected void writeMediaToParcel(Parcel dest) {
        dest.writeParcelable(localPath, 0);
        dest.writeParcelable(mediaUrl, 0);
        dest.writeString(name);
        dest.writeString(extra);
        writeCommonToParcel(dest);
    }

    protected void readMediaFromParcel(Parcel in) {
        localPath = in.readParcelable(Uri.class.getClassLoader());
        mediaUrl = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        extra = in.readString();
        readCommonFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
