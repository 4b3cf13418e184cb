// Stand-in for the enterprise library's ConferenceCallClient: tracks whether a conference call runs (calls are not carried in the stand-ins).
package cn.rongcloud.rce.lib.conference;

import java.util.ArrayList;
import java.util.List;

public class ConferenceCallClient {
    private static final ConferenceCallClient INSTANCE = new ConferenceCallClient();
    private final List<String> participants = new ArrayList<>();
    private boolean active;

    public static ConferenceCallClient getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isConferenceCallActive() {
        return active;
    }

    synchronized void start(List<String> userIds) {
        participants.clear();
        participants.addAll(userIds);
        active = true;
    }

    public synchronized void hangUp() {
        participants.clear();
        active = false;
    }

    public synchronized List<String> getParticipants() {
        return new ArrayList<>(participants);
    }
}
