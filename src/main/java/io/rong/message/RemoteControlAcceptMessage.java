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
 * Acceptance of a remote-control request or invitation. It carries only the session id, as JSON
 * under the key "sessionId".
 */
@MessageTag(value = "RC:RCAccept", flag = 0)
public class RemoteControlAcceptMessage extends MessageContent {
    private static final String TAG = RemoteControlAcceptMessage.class.getName();
    private String sessionId;

    public RemoteControlAcceptMessage() {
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
    public RemoteControlAcceptMessage(byte[] data) {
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

    public RemoteControlAcceptMessage(Parcel in) {
        this.sessionId = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<RemoteControlAcceptMessage> CREATOR = new Creator<RemoteControlAcceptMessage>() {
        @Override
        public RemoteControlAcceptMessage createFromParcel(Parcel source) {
            return new RemoteControlAcceptMessage(source);
        }

        @Override
        public RemoteControlAcceptMessage[] newArray(int size) {
            return new RemoteControlAcceptMessage[size];
        }
    };
}
