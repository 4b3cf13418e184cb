// Stand-in for the enterprise library's ConferenceCallClient: whether a conference call runs (the stand-ins carry no calls, so none ever does).
package cn.rongcloud.rce.lib.conference;

public class ConferenceCallClient {
    private static final ConferenceCallClient INSTANCE = new ConferenceCallClient();

    public static ConferenceCallClient getInstance() {
        return INSTANCE;
    }

    public boolean isConferenceCallActive() {
        return false;
    }
}
