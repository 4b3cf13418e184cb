/*
 * Shows one user's feeds under a cover header, using PrivateMomentAdapter plus the base class's
 * list, comment and delete handling. The user comes from the userId extra, falling back to the
 * signed-in user. When that user is the current one, the title changes, a right button opens
 * HistoryMsgActivity, and cover taps open SelectPicturesActivity for a single picture. loadFeeds,
 * run by the base class on each resume, fetches the cover and the feeds separately.
 * onActivityResult uploads a picked cover and puts it into the header.
 */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.MomentAdapter;
import io.rongcloud.moment.kit.adapter.MomentHeaderModel;
import io.rongcloud.moment.kit.adapter.PrivateMomentAdapter;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One person's moments page (extra "userId"): the cover header and that person's feeds. On my
 * own page the cover can be changed and the header offers a new feed.
 */
public class PrivateMomentActivity extends BaseFeedActivity implements PrivateMomentAdapter.OnItemClickListener {

    /**
     * Request code matched in onActivityResult for the cover picker.
     */
    private static final int REQUEST_COVER = 11;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // userId must be set before super.onCreate, because the base onCreate calls createAdapter,
        // which passes userId to the adapter.
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // A missing or empty extra means the signed-in user's own page.
        if (TextUtils.isEmpty(userId)) {
            userId = RongMomentClient.getInstance().getUserId();
        }
        super.onCreate(savedInstanceState);
        // The null check keeps equals from throwing when neither the extra nor the client has a
        // user id.
        titleView.setText(userId != null && userId.equals(getCurrentUserId())
                ? R.string.rc_moment_my_title : R.string.rc_moment_private_title);
        if (userId != null && userId.equals(getCurrentUserId())) {
            rightView.setText(R.string.rc_moment_history_title);
            rightView.setVisibility(View.VISIBLE);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PrivateMomentActivity.this, HistoryMsgActivity.class));
                }
            });
        }
    }

    @Override
    protected MomentAdapter createAdapter() {
        // this serves as both listeners the adapter takes: feed actions from BaseFeedActivity and
        // header clicks from PrivateMomentAdapter.OnItemClickListener.
        return new PrivateMomentAdapter(userId, getCurrentUserId(), this, this);
    }

    @Override
    protected void showFeeds(List<FeedRepo> feeds) {
        // The base call still hands the list to the adapter; only its empty-view handling is
        // overridden below.
        super.showFeeds(feeds);
        // 头部始终显示，空列表的提示放在头部下方
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onFeedDeleted(String feedId) {
        // Unlike the base version, the empty view is not touched, which matches showFeeds keeping
        // it hidden here.
        adapter.removeFeed(feedId);
    }

    @Override
    protected void loadFeeds() {
        // Cover and feeds load independently, so either may arrive first. Only a successful cover
        // fetch changes the header.
        RongMomentClient.getInstance().getCover(userId, new MomentUICallback<String>() {
            @Override
            public void onSuccessOnUiThread(String result) {
                ((PrivateMomentAdapter) adapter).setHeaderModel(new MomentHeaderModel(result));
            }
        });
        RongMomentClient.getInstance().getFeeds(userId, new MomentUICallback<List<FeedRepo>>() {
            @Override
            public void onSuccessOnUiThread(List<FeedRepo> result) {
                showFeeds(result);
            }

            @Override
            public void onFailOnUiThread(MomentErrorCode errorCode) {
                // On failure an empty list is shown first, so feeds from an earlier load are
                // cleared before the error toast.
                showFeeds(new ArrayList<FeedRepo>());
                showError(errorCode);
            }
        });
    }

    @Override
    public void onCoverClicked(View v) {
        // Only the owner can change the cover; taps on another user's cover do nothing.
        if (userId == null || !userId.equals(getCurrentUserId())) {
            return;
        }
        Intent intent = new Intent(this, SelectPicturesActivity.class);
        // Limits the picker to one picture, since only the first result is used below.
        intent.putExtra(SelectPicturesActivity.EXTRA_MAX_COUNT, 1);
        startActivityForResult(intent, REQUEST_COVER);
    }

    @Override
    public void onPortraitClicked(View v, String userId) {
        // Portrait taps use the same routing as user taps in the base class, including the
        // RongMomentKit listener.
        onUserClicked(v, userId);
    }

    @Override
    public void onCreateFeedClicked() {
        startActivity(new Intent(this, PublishMomentActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and a missing result intent.
        if (requestCode != REQUEST_COVER || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> picked = data.getStringArrayListExtra(SelectPicturesActivity.EXTRA_RESULT);
        if (picked == null || picked.isEmpty()) {
            return;
        }
        final String cover = picked.get(0);
        // The header switches to the picked value only after setCover succeeds, so it keeps the
        // old cover otherwise.
        RongMomentClient.getInstance().setCover(cover, new MomentUICallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean result) {
                ((PrivateMomentAdapter) adapter).setHeaderModel(new MomentHeaderModel(cover));
            }
        });
    }
}
