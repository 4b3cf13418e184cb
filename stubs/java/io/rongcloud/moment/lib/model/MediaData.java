// Stand-in for the moments client's MediaData: one picture of a feed.
package io.rongcloud.moment.lib.model;

public class MediaData {
    private String url;
    private String thumbnail;

    public MediaData(String url, String thumbnail) {
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
