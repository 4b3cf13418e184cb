// Stand-in for the moments client's FeedContent: text and pictures of a feed.
package io.rongcloud.moment.lib.model;

import java.util.ArrayList;
import java.util.List;

public class FeedContent {
    private String text;
    private List<MediaData> mediaData = new ArrayList<>();

    public FeedContent(String text, List<MediaData> mediaData) {
        this.text = text;
        if (mediaData != null) {
            this.mediaData = mediaData;
        }
    }

    public String getText() {
        return text;
    }

    public List<MediaData> getMediaData() {
        return mediaData;
    }
}
