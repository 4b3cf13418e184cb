/*
 * Wraps a remote-control invitation that carries only a session id. It is serialised as a one-key
 * JSON object in UTF-8 for transport and as a single string in a Parcel. The byte[] constructor
 * and encode mirror each other by key name. writeToParcel and the Parcel constructor mirror each
 * other by order, and CREATOR feeds parcels to that constructor.
 */
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:RCInvite", flag = 0)
public class RemoteControlInviteMessage extends MessageContent {

    private static final String TAG = RemoteControlInviteMessage.class.getName();

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * putOpt skips a null session id, so encoding an unset message yields the bytes of "{}".
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("sessionId", sessionId);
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
     * Decoding "{}" gives an empty session id from optString rather than null, so a round trip
     * does not restore an unset value exactly.
     */
    public RemoteControlInviteMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            sessionId = jsonObject.optString("sessionId");
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.sessionId);
    }

    public RemoteControlInviteMessage() {
    }

    public RemoteControlInviteMessage(Parcel in) {
        this.sessionId = ParcelUtils.readFromParcel(in);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteControlInviteMessage> CREATOR = new Creator<RemoteControlInviteMessage>() {
        @Override
        public RemoteControlInviteMessage createFromParcel(Parcel source) {
            return new RemoteControlInviteMessage(source);
        }

        @Override
        public RemoteControlInviteMessage[] newArray(int size) {
            return new RemoteControlInviteMessage[size];
        }
    };
}
