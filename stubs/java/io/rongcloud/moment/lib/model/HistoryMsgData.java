// Stand-in for the moments client's HistoryMsgData: a notice together with the feed it is about.
package io.rongcloud.moment.lib.model;

import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;

public class HistoryMsgData {
    private HistoryMsgRepo historyMsgRepo;
    private FeedRepo feedBean;

    public HistoryMsgData(HistoryMsgRepo historyMsgRepo, FeedRepo feedBean) {
        this.historyMsgRepo = historyMsgRepo;
        this.feedBean = feedBean;
    }

    public HistoryMsgRepo getHistoryMsgRepo() {
        return historyMsgRepo;
    }

    public FeedRepo getFeedBean() {
        return feedBean;
    }
}
