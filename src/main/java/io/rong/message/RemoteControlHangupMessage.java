/*
 * Carries a remote-control hangup notice made of a session id and a disconnect reason. It is
 * encoded as UTF-8 JSON for transport and as an Android Parcel for in-process use. The reason enum
 * is stored as its integer value and rebuilt with DisconnectedReason.setValue on both decode
 * paths. CREATOR sends parcels to the Parcel constructor.
 */
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.wrapper.RongRemoteControlCommon;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:RCHangup", flag = 0)
public class RemoteControlHangupMessage extends MessageContent {
    /**
     * Unlike the sibling messages, the log tag is a fixed short string rather than the class name.
     */
    private static final String TAG = "RemoteControlHangupMessage";
    private String sessionId;
    private RongRemoteControlCommon.DisconnectedReason hangupReason;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public RongRemoteControlCommon.DisconnectedReason getHangupReason() {
        return hangupReason;
    }

    public void setHangupReason(RongRemoteControlCommon.DisconnectedReason hangupReason) {
        this.hangupReason = hangupReason;
    }

    /**
     * Encodes the session id and the reason's integer value under the key "reason". hangupReason
     * must be non-null here, because it is dereferenced without a fallback.
     */
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("sessionId", this.sessionId);
            jsonObject.putOpt("reason", hangupReason.getValue());
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing "reason" key decodes as optInt's 0, which is handed to
     * DisconnectedReason.setValue. A missing session id becomes an empty string.
     */
    public RemoteControlHangupMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.sessionId = jsonObject.optString("sessionId");
            this.hangupReason = RongRemoteControlCommon.DisconnectedReason.setValue(jsonObject.optInt("reason"));
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }

    }

    public RemoteControlHangupMessage() {
    }

    /**
     * Writes the session id first and then the reason value, and the Parcel constructor below
     * reads them in the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.sessionId);
        ParcelUtils.writeToParcel(dest, Integer.valueOf(hangupReason.getValue()));
    }

    public RemoteControlHangupMessage(Parcel in) {
        this.sessionId = ParcelUtils.readFromParcel(in);
        this.hangupReason = RongRemoteControlCommon.DisconnectedReason.setValue(ParcelUtils.readIntFromParcel(in));
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteControlHangupMessage> CREATOR = new Creator<RemoteControlHangupMessage>() {
        public RemoteControlHangupMessage createFromParcel(Parcel source) {
            return new RemoteControlHangupMessage(source);
        }

        public RemoteControlHangupMessage[] newArray(int size) {
            return new RemoteControlHangupMessage[size];
        }
    };
}
