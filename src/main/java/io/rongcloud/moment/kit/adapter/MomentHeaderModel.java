package io.rongcloud.moment.kit.adapter;

/**
 * Header of a person's moments page: whose page it is and its cover picture (null for the
 * default cover).
 */
public class MomentHeaderModel {
    private final String userId;
    private String coverUri;

    public MomentHeaderModel(String userId, String coverUri) {
        this.userId = userId;
        this.coverUri = coverUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }
}
