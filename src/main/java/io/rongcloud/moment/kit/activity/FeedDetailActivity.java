package io.rongcloud.moment.kit.activity;

import android.os.Bundle;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.MomentAdapter;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

import java.util.Collections;

/**
 * One feed (extra "feedId") with its likes and comments.
 */
public class FeedDetailActivity extends BaseFeedActivity {

    private String feedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        feedId = getIntent().getStringExtra(EXTRA_FEED_ID);
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.rc_moment_detail_title);
    }

    @Override
    protected MomentAdapter createAdapter() {
        return new MomentAdapter(getCurrentUserId(), this);
    }

    @Override
    protected void loadFeeds() {
        RongMomentClient.getInstance().getFeed(feedId, new MomentUICallback<FeedRepo>() {
            @Override
            public void onSuccessOnUiThread(FeedRepo result) {
                showFeeds(Collections.singletonList(result));
            }

            @Override
            public void onFailOnUiThread(MomentErrorCode errorCode) {
                SystemUtils.showMomentToast(FeedDetailActivity.this, getString(R.string.rc_moment_feed_deleted));
                finish();
            }
        });
    }

    @Override
    protected void onFeedDeleted(String feedId) {
        finish();
    }
}
