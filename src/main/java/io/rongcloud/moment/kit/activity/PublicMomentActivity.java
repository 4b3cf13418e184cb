/*
 * Fills in the feed screen it inherits from BaseFeedActivity. onCreate sends the title bar's
 * action to PublishMomentActivity and the notice bar to HistoryMsgActivity, and createAdapter
 * supplies a plain MomentAdapter. loadFeeds sends two independent requests. The feed request
 * passes its list to showFeeds and clears the kit's update flag, or passes the error code to
 * showError. The unread-count request sets the notice bar and posts an UnReadCountEvent; both
 * callbacks run on the UI thread and may finish in either order.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.rong.eventbus.EventBus;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.adapter.MomentAdapter;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;
import io.rongcloud.moment.kit.event.MomentEvent;

import java.util.List;

/**
 * Everyone's feeds, newest first. The bar above the list shows how many comments and likes on
 * my feeds are unread and opens them; the title bar's action posts a new feed.
 */
public class PublicMomentActivity extends BaseFeedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.rc_moment_public_title);
        rightView.setText(R.string.rc_moment_publish);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PublicMomentActivity.this, PublishMomentActivity.class));
            }
        });
        noticeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PublicMomentActivity.this, HistoryMsgActivity.class));
            }
        });
    }

    @Override
    protected MomentAdapter createAdapter() {
        // Passing this activity as the action listener requires it, directly or through its base
        // class, to be a MomentAdapter.OnFeedActionListener.
        return new MomentAdapter(getCurrentUserId(), this);
    }

    @Override
    protected void loadFeeds() {
        RongMomentClient.getInstance().getFeeds(null, new MomentUICallback<List<FeedRepo>>() {
            @Override
            public void onSuccessOnUiThread(List<FeedRepo> result) {
                // The feeds are shown before the update flag is cleared, and the flag is cleared
                // only on this success path, so a failed load leaves it set.
                showFeeds(result);
                // 最新动态已看过，清除"有新动态"标记
                RongMomentKit.getInstance().clearMomentUpdate();
            }

            @Override
            public void onFailOnUiThread(MomentErrorCode errorCode) {
                showError(errorCode);
            }
        });
        // Only the success path is overridden for the unread count.
        RongMomentClient.getInstance().getUnreadCount(new MomentUICallback<UnreadCountRepo>() {
            @Override
            public void onSuccessOnUiThread(UnreadCountRepo result) {
                int count = result.getCount();
                // A count of 0 hides the bar and 3 shows it; the formatted text is set either way.
                noticeBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                noticeBar.setText(getString(R.string.rc_moment_unread_notice, count));
                // Posted after every successful count, zero included, so subscribers hear of each
                // refresh.
                EventBus.getDefault().post(new MomentEvent.UnReadCountEvent());
            }
        });
    }
}
