/*
 * Records the outcome of a remote-control session as message content: control type, disconnect
 * reason, direction and duration. It uses MessageTag flag 3, unlike the other remote-control
 * messages, which use 0. encode and the byte[] constructor convert to and from UTF-8 JSON, while
 * writeToParcel and the Parcel constructor use an order-dependent parcel layout that CREATOR hooks
 * into Android. Unlike the sibling messages, both writers substitute fixed integers when either
 * enum is unset, so a default-constructed instance can still be encoded.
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

@MessageTag(value = "RC:RCSummary", flag = 3)
public class RemoteControlSummaryMessage extends MessageContent {

    private static final String TAG = RemoteControlSummaryMessage.class.getName();

    private RongRemoteControlCommon.ControlType controlType;
    private RongRemoteControlCommon.DisconnectedReason reason;
    /**
     * Duration and direction are opaque strings, and nothing here parses or checks them.
     */
    private String duration;
    private String direction;

    public RongRemoteControlCommon.DisconnectedReason getReason() {
        return reason;
    }

    public void setReason(RongRemoteControlCommon.DisconnectedReason reason) {
        this.reason = reason;
    }

    public RongRemoteControlCommon.ControlType getControlType() {
        return controlType;
    }

    public void setControlType(RongRemoteControlCommon.ControlType controlType) {
        this.controlType = controlType;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            // unset reason and control type fall back to raw values 102 and 0
            // The key here is "hangupReason", which differs from the "reason" key in the hangup
            // message.
            jsonObject.putOpt("hangupReason", this.reason != null ? this.reason.getValue() : 102);
            jsonObject.putOpt("controlType", this.controlType != null ? this.controlType.getValue() : 0);
            // putOpt ignores null values, so direction and duration are left out of the JSON when
            // they are unset.
            jsonObject.putOpt("direction", this.direction);
            jsonObject.putOpt("duration", this.duration);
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

    public RemoteControlSummaryMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Decoding does not mirror the fallback in encode. An absent "hangupReason" key gives
            // optInt's 0, not 102, so setValue receives 0.
            this.reason = RongRemoteControlCommon.DisconnectedReason.setValue(jsonObject.optInt("hangupReason"));
            this.controlType = RongRemoteControlCommon.ControlType.setValue(jsonObject.optInt("controlType"));
            // Absent strings decode as empty strings rather than null.
            this.direction = jsonObject.optString("direction");
            this.duration = jsonObject.optString("duration");
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }

    }

    public RemoteControlSummaryMessage() {
    }

    /**
     * Uses the same 102 and 0 fallbacks as encode, so a parcel round trip of an unset reason
     * passes 102 to setValue. The write order is reason, control type, direction, duration.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.reason != null ? this.reason.getValue() : 102));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.controlType != null ? this.controlType.getValue() : 0));
        ParcelUtils.writeToParcel(dest, this.direction);
        ParcelUtils.writeToParcel(dest, this.duration);
    }

    public RemoteControlSummaryMessage(Parcel in) {
        // Reads must follow writeToParcel's order. Swapping the two int reads would silently
        // exchange the reason and control type values.
        this.reason = RongRemoteControlCommon.DisconnectedReason.setValue(ParcelUtils.readIntFromParcel(in));
        this.controlType = RongRemoteControlCommon.ControlType.setValue(ParcelUtils.readIntFromParcel(in));
        this.direction = ParcelUtils.readFromParcel(in);
        this.duration = ParcelUtils.readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }


    public static final Creator<RemoteControlSummaryMessage> CREATOR = new Creator<RemoteControlSummaryMessage>() {
        public RemoteControlSummaryMessage createFromParcel(Parcel source) {
            return new RemoteControlSummaryMessage(source);
        }

        public RemoteControlSummaryMessage[] newArray(int size) {
            return new RemoteControlSummaryMessage[size];
        }
    };
}
