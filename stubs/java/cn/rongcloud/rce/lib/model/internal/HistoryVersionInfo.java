// Stand-in for the enterprise library's HistoryVersionInfo: the released versions, newest first.
package cn.rongcloud.rce.lib.model.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryVersionInfo {
    private List<AndroidBean> android = new ArrayList<>();

    public List<AndroidBean> getAndroid() {
        return android;
    }

    public static class AndroidBean implements Serializable {
        private String versionName;
        private long createDt;
        private String releaseNote;

        public AndroidBean(String versionName, long createDt, String releaseNote) {
            this.versionName = versionName;
            this.createDt = createDt;
            this.releaseNote = releaseNote;
        }

        public String getVersionName() {
            return versionName;
        }

        /** Release time, ms. */
        public long getCreateDt() {
            return createDt;
        }

        public String getReleaseNote() {
            return releaseNote;
        }
    }
}
