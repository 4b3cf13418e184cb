/*
 * Carries a remote-control configuration (session id, media address, media id and platform) as
 * message content, turning it into UTF-8 JSON bytes for transport and into an Android Parcel for
 * in-process passing. encode and the byte[] constructor are a matched pair keyed by JSON field
 * names. writeToParcel and the Parcel constructor are a matched pair keyed by write order, and
 * CREATOR routes parcel reads to that constructor. The platform enum crosses both boundaries as
 * its integer value and is rebuilt through Platform.setValue.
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

@MessageTag(value = "RC:RCConfig", flag = 0)
public class RemoteControlCofigMessage extends MessageContent {
    /**
     * The log tag is the fully qualified class name, so log entries carry the package prefix.
     */
    private static final String TAG = RemoteControlCofigMessage.class.getName();
    private String sessionId;
    private String mediaAddress;
    private String mediaId;
    private RongRemoteControlCommon.Platform platform;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMediaAddress() {
        return mediaAddress;
    }

    public void setMediaAddress(String mediaAddress) {
        this.mediaAddress = mediaAddress;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public RongRemoteControlCommon.Platform getPlatform() {
        return this.platform;
    }

    public void setPlatform(RongRemoteControlCommon.Platform platform) {
        this.platform = platform;
    }

    /**
     * Builds a JSON object from the four fields and returns its UTF-8 bytes. putOpt skips null
     * values, so an unset session id, address or id is left out rather than written as null. A
     * JSONException is only logged, and the partly filled object is still encoded.
     */
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("sessionId", this.sessionId);
            jsonObject.putOpt("mediaAddress", this.mediaAddress);
            jsonObject.putOpt("mediaId", this.mediaId);
            // platform must be set before encoding, because its integer value is read directly
            // with no null fallback.
            jsonObject.putOpt("platform", this.platform.getValue());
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
     * Reverses encode. Missing string keys come back as empty strings through optString. A missing
     * platform key yields optInt's 0, which is then passed to Platform.setValue.
     */
    public RemoteControlCofigMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.sessionId = jsonObject.optString("sessionId");
            this.mediaAddress = jsonObject.optString("mediaAddress");
            this.mediaId = jsonObject.optString("mediaId");
            this.platform = RongRemoteControlCommon.Platform.setValue(jsonObject.optInt("platform"));
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }

    }

    public RemoteControlCofigMessage() {
    }

    /**
     * Writes in the fixed order session id, address, id, platform value, and the Parcel
     * constructor must read in exactly this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.sessionId);
        ParcelUtils.writeToParcel(dest, this.mediaAddress);
        ParcelUtils.writeToParcel(dest, this.mediaId);
        ParcelUtils.writeToParcel(dest, Integer.valueOf(platform.getValue()));
    }

    public RemoteControlCofigMessage(Parcel in) {
        this.sessionId = ParcelUtils.readFromParcel(in);
        this.mediaAddress = ParcelUtils.readFromParcel(in);
        this.mediaId = ParcelUtils.readFromParcel(in);
        this.platform = RongRemoteControlCommon.Platform.setValue(ParcelUtils.readIntFromParcel(in));
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteControlCofigMessage> CREATOR = new Creator<RemoteControlCofigMessage>() {
        public RemoteControlCofigMessage createFromParcel(Parcel source) {
            return new RemoteControlCofigMessage(source);
        }

        public RemoteControlCofigMessage[] newArray(int size) {
            return new RemoteControlCofigMessage[size];
        }
    };
}
