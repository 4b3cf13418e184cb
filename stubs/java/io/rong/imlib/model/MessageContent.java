// Stand-in for the chat SDK's MessageContent: the body of a message; subclasses encode themselves as JSON (encode() and a byte[] constructor) and are Parcelable.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class MessageContent implements Parcelable {

    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;
    private boolean destruct;
    private long destructTime;

    protected MessageContent() {
    }

    protected MessageContent(byte[] data) {
    }

    /** The content as UTF-8 JSON; the (byte[]) constructor of the same class reads it back. */
    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo info) {
        this.mentionedInfo = info;
    }

    /** Burn after reading. */
    public boolean isDestruct() {
        return destruct;
    }

    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    /** Seconds that the message lives once read (burn after reading). */
    public long getDestructTime() {
        return destructTime;
    }

    public void setDestructTime(long destructTime) {
        this.destructTime = destructTime;
    }

    /** Words that a search in the history matches; null when the type is not searchable. */
    public List<String> getSearchableWord() {
        return null;
    }

    // ---- JSON helpers shared by the message types ----

    /** The sender info as {"id","name","portrait","extra"}, or null when unset. */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            json.putOpt("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
            json.putOpt("extra", userInfo.getExtra());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        String id = json.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String portrait = json.optString("portrait", null);
        UserInfo info = new UserInfo(id, json.optString("name", null),
                TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
        info.setExtra(json.optString("extra", null));
        return info;
    }

    /** The mention as {"type", "userIdList", "mentionedContent"}, or null when unset. */
    public JSONObject getJsonMentionInfo() {
        if (mentionedInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", mentionedInfo.getType().getValue());
            JSONArray ids = new JSONArray();
            if (mentionedInfo.getMentionedUserIdList() != null) {
                for (String id : mentionedInfo.getMentionedUserIdList()) {
                    ids.put(id);
                }
            }
            json.put("userIdList", ids);
            json.putOpt("mentionedContent", mentionedInfo.getMentionedContent());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        MentionedInfo.MentionedType type = MentionedInfo.MentionedType.valueOf(json.optInt("type"));
        List<String> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("userIdList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        return new MentionedInfo(type, ids, json.optString("mentionedContent", null));
    }

    /** Writes the fields that every type carries: user, mentionedInfo, burn-after-reading. */
    protected void putCommonFields(JSONObject json) throws JSONException {
        JSONObject user = getJSONUserInfo();
        if (user != null) {
            json.put("user", user);
        }
        JSONObject mention = getJsonMentionInfo();
        if (mention != null) {
            json.put("mentionedInfo", mention);
        }
        if (destruct) {
            json.put("burnDuration", destructTime);
        }
    }

    /** Reads back what putCommonFields wrote. */
    protected void readCommonFields(JSONObject json) {
        if (json.has("user")) {
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        }
        if (json.has("mentionedInfo")) {
            setMentionedInfo(parseJsonToMentionInfo(json.optJSONObject("mentionedInfo")));
        }
        if (json.has("burnDuration")) {
            setDestruct(true);
            setDestructTime(json.optLong("burnDuration"));
        }
    }

    /** UTF-8 bytes of the JSON object. */
    protected static byte[] toBytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The JSON object in the bytes, or an empty one if they are not JSON. */
    protected static JSONObject fromBytes(byte[] data) {
        if (data == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Parcels the common fields (after the type's own ones). */
    protected void writeCommonToParcel(android.os.Parcel dest) {
        dest.writeParcelable(userInfo, 0);
        dest.writeParcelable(mentionedInfo, 0);
        dest.writeInt(destruct ? 1 : 0);
        dest.writeLong(destructTime);
    }

    protected void readCommonFromParcel(android.os.Parcel in) {
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        mentionedInfo = in.readParcelable(MentionedInfo.class.getClassLoader());
        destruct = in.readInt() == 1;
        destructTime = in.readLong();
    }
}
