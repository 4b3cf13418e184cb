package io.rongcloud.moment.kit.adapter;

/**
 * Header of a person's moments page: its cover picture, null for the default cover.
 */
public class MomentHeaderModel {
    private final String coverUri;

    public MomentHeaderModel(String coverUri) {
        this.coverUri = coverUri;
    }

    public String getCoverUri() {
        return coverUri;
    }
}
