// Stand-in for the chat SDK's ImageMessage ("RC:ImgMsg"): a picture with thumbnail, local and remote URIs, encoded as JSON.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_CLICK)
public class ImageMessage extends MediaMessageContent {

    private Uri thumUri;
    private boolean isFull;

    public ImageMessage() {
    }

    /** A picture from local files; the thumbnail is the picture itself unless another is given. */
    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return obtain(thumUri, localUri, false);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri != null ? thumUri : localUri;
        m.setLocalPath(localUri);
        m.isFull = isFull;
        return m;
    }

    public ImageMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        readMediaFields(json, "localPath", "imageUri");
        thumUri = uri(json.optString("thumbUri", null));
        isFull = json.optBoolean("isFull");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            putMediaFields(json, "localPath", "imageUri");
            if (thumUri != null) {
                json.put("thumbUri", thumUri.toString());
            }
            json.put("isFull", isFull);
        } catch (JSONException e) {
            // only strings and known objects are put
        }
        return toBytes(json);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public void setLocalUri(Uri localUri) {
        setLocalPath(localUri);
    }

    /** The uploaded picture; here the local file stands for it until a URL is set. */
    public Uri getRemoteUri() {
        return getMediaUrl() != null ? getMediaUrl() : getLocalPath();
    }

    public void setRemoteUri(Uri remoteUri) {
        setMediaUrl(remoteUri);
    }

    public boolean isFull() {
        return isFull;
    }

    public void setIsFull(boolean full) {
        isFull = full;
    }

    protected ImageMessage(Parcel in) {
        readMediaFromParcel(in);
        thumUri = in.readParcelable(Uri.class.getClassLoader());
        isFull = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMediaToParcel(dest);
        dest.writeParcelable(thumUri, flags);
        dest.writeInt(isFull ? 1 : 0);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
