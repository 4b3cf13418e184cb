package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent back on an invitation to tell the peer that this side is ringing. It carries only the
 * session id, as JSON under the key "sessionId".
 */
@MessageTag(value = "RC:RCRinging", flag = 0)
public class RemoteControlRingingMessage extends MessageContent {
    private static final String TAG = RemoteControlRingingMessage.class.getName();
    private String sessionId;

    public RemoteControlRingingMessage() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips a null sessionId, so the encoded JSON is then "{}".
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
     * A missing key decodes as "". A parse failure leaves sessionId null and is only logged.
     */
    public RemoteControlRingingMessage(byte[] data) {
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
        // This must stay in step with the Parcel constructor, which reads the same single string.
        ParcelUtils.writeToParcel(dest, this.sessionId);
    }

    public RemoteControlRingingMessage(Parcel in) {
        this.sessionId = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<RemoteControlRingingMessage> CREATOR = new Creator<RemoteControlRingingMessage>() {
        @Override
        public RemoteControlRingingMessage createFromParcel(Parcel source) {
            return new RemoteControlRingingMessage(source);
        }

        @Override
        public RemoteControlRingingMessage[] newArray(int size) {
            return new RemoteControlRingingMessage[size];
        }
    };
}
