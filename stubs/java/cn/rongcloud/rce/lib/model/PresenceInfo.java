// Stand-in for the enterprise library's PresenceInfo: a user's login state per platform, and how long the subscription lasts.
package cn.rongcloud.rce.lib.model;

import java.util.ArrayList;
import java.util.List;

public class PresenceInfo {
    private final List<DatasEntity> datas = new ArrayList<>();
    private final long duration;

    public PresenceInfo(long duration) {
        this.duration = duration;
    }

    public List<DatasEntity> getDatas() {
        return datas;
    }

    /** Seconds until the subscription must be renewed. */
    public long getDuration() {
        return duration;
    }

    public static class DatasEntity {
        private final String title;
        private final String value;
        private final long updateDt;

        public DatasEntity(String title, String value, long updateDt) {
            this.title = title;
            this.value = value;
            this.updateDt = updateDt;
        }

        /** The platform ("Android", "PC", ...). */
        public String getTitle() {
            return title;
        }

        /** The state: "online", "busy", "left" or "offline". */
        public String getValue() {
            return value;
        }

        public long getUpdateDt() {
            return updateDt;
        }
    }
}
