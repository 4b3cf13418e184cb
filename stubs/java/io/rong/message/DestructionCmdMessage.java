// Stand-in for the chat SDK's DestructionCmdMessage ("RC:BurnCmd"): a command naming the UIds of burn-after-reading messages that were read; not stored.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:BurnCmd", flag = MessageTag.NONE)
public class DestructionCmdMessage extends MessageContent {

    private List<String> burnMessageUIds = new ArrayList<>();

    public DestructionCmdMessage() {
    }

    public DestructionCmdMessage(byte[] data) {
        JSONObject json = fromBytes(data);
        JSONArray ids = json.optJSONArray("uids");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                burnMessageUIds.add(ids.optString(i));
            }
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (String id : burnMessageUIds) {
                ids.put(id);
            }
            json.put("uids", ids);
        } catch (JSONException e) {
            // only strings are put
        }
        return toBytes(json);
    }

    /** The live list: callers add to it. */
    public List<String> getBurnMessageUIds() {
        return burnMessageUIds;
    }

    public void addBurnMessageUId(String uid) {
        burnMessageUIds.add(uid);
    }

    protected DestructionCmdMessage(Parcel in) {
        burnMessageUIds = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(burnMessageUIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DestructionCmdMessage> CREATOR = new Creator<DestructionCmdMessage>() {
        @Override
        public DestructionCmdMessage createFromParcel(Parcel source) {
            return new DestructionCmdMessage(source);
        }

        @Override
        public DestructionCmdMessage[] newArray(int size) {
            return new DestructionCmdMessage[size];
        }
    };
}
