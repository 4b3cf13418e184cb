// Stand-in for the chat SDK's FileMessage ("RC:FileMsg"): a file with name, size, type and URIs, encoded as JSON.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MediaMessageContent {

    private long size;
    private String type;
    /** Upload or download progress in percent, kept by the UI. */
    public int progress;

    public FileMessage() {
    }

    /** A message for a local file (file:// URI or a path); null when the file does not exist. */
    public static FileMessage obtain(Uri localUrl) {
        if (localUrl == null) {
            return null;
        }
        String path = "file".equals(localUrl.getScheme()) || localUrl.getScheme() == null
                ? localUrl.getPath() : null;
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        FileMessage m = new FileMessage();
        m.setLocalPath(Uri.fromFile(file));
        m.setName(file.getName());
        m.size = file.length();
        int dot = file.getName().lastIndexOf('.');
        m.type = dot >= 0 ? file.getName().substring(dot + 1) : "";
        return m;
    }

    public FileMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        readMediaFields(json, "localPath", "fileUrl");
        size = json.optLong("size");
        type = json.optString("type", null);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            putMediaFields(json, "localPath", "fileUrl");
            json.put("size", size);
            json.putOpt("type", type);
        } catch (JSONException e) {
            // only strings and known objects are put
        }
        return toBytes(json);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getFileUrl() {
        return getMediaUrl();
    }

    public void setFileUrl(Uri uri) {
        setMediaUrl(uri);
    }

    @Override
    public List<String> getSearchableWord() {
        return getName() == null ? null : Collections.singletonList(getName());
    }

    protected FileMessage(Parcel in) {
        readMediaFromParcel(in);
        size = in.readLong();
        type = in.readString();
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMediaToParcel(dest);
        dest.writeLong(size);
        dest.writeString(type);
        dest.writeInt(progress);
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            return new FileMessage(source);
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
