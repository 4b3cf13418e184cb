// Stand-in for the enterprise library's AppVersionInfo: a released app version (passed in intents, so Serializable).
package cn.rongcloud.rce.lib.model;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {
    private final int versionCode;
    private final String versionName;
    private final String downloadUrl;
    private final String releaseNote;
    private final int forceUpgrade;

    public AppVersionInfo(int versionCode, String versionName, String downloadUrl, String releaseNote, int forceUpgrade) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.releaseNote = releaseNote;
        this.forceUpgrade = forceUpgrade;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    /** 0: optional; any other value: the app must be updated. */
    public int getForceUpgrade() {
        return forceUpgrade;
    }
}
