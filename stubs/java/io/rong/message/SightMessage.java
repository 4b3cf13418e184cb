// Stand-in for the chat SDK's SightMessage ("RC:SightMsg"): a short video with thumbnail, duration (s) and size, encoded as JSON.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISCOUNTED)
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_CLICK)
public class SightMessage extends MediaMessageContent {

    private Uri thumbUri;
    private int duration;
    private long size;

    public SightMessage() {
    }

    public static SightMessage obtain(Uri localUri, int duration) {
        SightMessage m = new SightMessage();
        m.setLocalPath(localUri);
        m.duration = duration;
        if (localUri != null && localUri.getPath() != null) {
            File f = new File(localUri.getPath());
            m.setName(f.getName());
            m.size = f.length();
        }
        return m;
    }

    public SightMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        readMediaFields(json, "localPath", "sightUrl");
        thumbUri = uri(json.optString("thumbUri", null));
        duration = json.optInt("duration");
        size = json.optLong("size");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            putMediaFields(json, "localPath", "sightUrl");
            if (thumbUri != null) {
                json.put("thumbUri", thumbUri.toString());
            }
            json.put("duration", duration);
            json.put("size", size);
        } catch (JSONException e) {
            // only strings and known objects are put
        }
        return toBytes(json);
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    protected SightMessage(Parcel in) {
        readMediaFromParcel(in);
        thumbUri = in.readParcelable(Uri.class.getClassLoader());
        duration = in.readInt();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMediaToParcel(dest);
        dest.writeParcelable(thumbUri, flags);
        dest.writeInt(duration);
        dest.writeLong(size);
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel source) {
            return new SightMessage(source);
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}
