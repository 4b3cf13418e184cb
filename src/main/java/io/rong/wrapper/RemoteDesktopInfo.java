package io.rong.wrapper;

/**
 * Where the remote desktop is reached: the media address and session id from the peer's config
 * message.
 */
public class RemoteDesktopInfo {
    private String mediaAddress;
    private String mediaSessionId;

    public RemoteDesktopInfo() {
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
}
