/*
 * Holds the state of one remote control session and carries it across Android process boundaries
 * as a Parcelable. The state is a set of string ids, three long timestamps, a media address and
 * media session id, plus action, platform and type enums. writeToParcel writes the fields in a
 * fixed order and the Parcel constructor reads them back in that same order. CREATOR is how the
 * framework rebuilds instances. Enums travel as the ints from their getValue and are turned back
 * into constants by each enum's static setValue.
 */
package io.rong.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class RongRemoteControlSession implements Parcelable {

    private String sessionId;
    private String controlId;
    private String targetId;
    private String selfUserId;
    private String inviterUserId;
    private long startTime;
    private long activeTime;
    private long endTime;
    private String mediaAddress;
    private String mediaSessionId;
    private RongRemoteControlCommon.ControlAction controlAction;
    private RongRemoteControlCommon.Platform platform;
    private RongRemoteControlCommon.ControlType controlType;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSelfUserId() {
        return selfUserId;
    }

    public void setSelfUserId(String selfUserId) {
        this.selfUserId = selfUserId;
    }

    public String getInviterUserId() {
        return inviterUserId;
    }

    public void setInviterUserId(String inviterUserId) {
        this.inviterUserId = inviterUserId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMediaAddress() {
        return mediaAddress;
    }

    public void setMediaAddress(String mediaAddress) {
        this.mediaAddress = mediaAddress;
    }

    public String getMediaSessionId() {
        return mediaSessionId;
    }

    public void setMediaSessionId(String mediaSessionId) {
        this.mediaSessionId = mediaSessionId;
    }

    public RongRemoteControlCommon.ControlAction getControlAction() {
        return controlAction;
    }

    public void setControlAction(RongRemoteControlCommon.ControlAction controlAction) {
        this.controlAction = controlAction;
    }

    public RongRemoteControlCommon.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(RongRemoteControlCommon.Platform platform) {
        this.platform = platform;
    }

    public RongRemoteControlCommon.ControlType getControlType() {
        return controlType;
    }

    public void setControlType(RongRemoteControlCommon.ControlType controlType) {
        this.controlType = controlType;
    }

    /**
     * Leaves every string and enum null and every time 0, so callers fill the session through the
     * setters before parceling it.
     */
    public RongRemoteControlSession() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeToParcel(dest, sessionId);
        ParcelUtils.writeToParcel(dest, controlId);
        ParcelUtils.writeToParcel(dest, targetId);
        ParcelUtils.writeToParcel(dest, selfUserId);
        ParcelUtils.writeToParcel(dest, inviterUserId);
        ParcelUtils.writeToParcel(dest, startTime);
        ParcelUtils.writeToParcel(dest, activeTime);
        ParcelUtils.writeToParcel(dest, endTime);
        ParcelUtils.writeToParcel(dest, mediaAddress);
        ParcelUtils.writeToParcel(dest, mediaSessionId);
        // controlAction must be set before parceling, because getValue is called on it directly.
        ParcelUtils.writeToParcel(dest, controlAction.getValue());
        // Only platform is guarded: a null platform is written as 0 so the stream keeps its
        // layout, and what 0 reads back as is up to Platform.setValue.
        ParcelUtils.writeToParcel(dest, platform != null ? platform.getValue() : 0);
        // As with controlAction, controlType must be non-null here.
        ParcelUtils.writeToParcel(dest, controlType.getValue());
    }

    /**
     * Reads must mirror writeToParcel exactly: five strings, three longs, two strings, then three
     * ints. Adding or moving a field on only one side shifts every later read onto the wrong
     * value.
     */
    public RongRemoteControlSession(Parcel in) {
        sessionId = ParcelUtils.readFromParcel(in);
        controlId = ParcelUtils.readFromParcel(in);
        targetId = ParcelUtils.readFromParcel(in);
        selfUserId = ParcelUtils.readFromParcel(in);
        inviterUserId = ParcelUtils.readFromParcel(in);
        startTime = ParcelUtils.readLongFromParcel(in);
        activeTime = ParcelUtils.readLongFromParcel(in);
        endTime = ParcelUtils.readLongFromParcel(in);
        mediaAddress = ParcelUtils.readFromParcel(in);
        mediaSessionId = ParcelUtils.readFromParcel(in);
        // Each enum is rebuilt from its int through the enum's static setValue lookup, the inverse
        // of the getValue used when writing.
        controlAction = RongRemoteControlCommon.ControlAction.setValue(ParcelUtils.readIntFromParcel(in));
        platform = RongRemoteControlCommon.Platform.setValue(ParcelUtils.readIntFromParcel(in));
        controlType = RongRemoteControlCommon.ControlType.setValue(ParcelUtils.readIntFromParcel(in));
    }

    /**
     * Required by Parcelable so the framework can recreate sessions. newArray only allocates a
     * typed array whose slots start as null.
     */
    public static final Creator<RongRemoteControlSession> CREATOR = new Creator<RongRemoteControlSession>() {
        @Override
        public RongRemoteControlSession createFromParcel(Parcel source) {
            return new RongRemoteControlSession(source);
        }

        @Override
        public RongRemoteControlSession[] newArray(int size) {
            return new RongRemoteControlSession[size];
        }
    };

}
