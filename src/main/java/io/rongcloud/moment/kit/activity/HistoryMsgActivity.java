/*
 * Lists comment and like notices from RongMomentClient.getHistoryMessages, loaded once when the
 * screen is created. A tap opens the feed author's page in PrivateMomentActivity, or shows a toast
 * when the notice has no feed. A long press offers a single delete item, which removes the notice
 * on the server and then from the adapter. After a successful load, an unread-count event is
 * posted on EventBus.
 */
package io.rongcloud.moment.kit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.eventbus.EventBus;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.HistoryMsgAdapter;
import io.rongcloud.moment.kit.event.MomentEvent;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.HistoryMsgData;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

import java.util.List;

/**
 * Comments and likes on my feeds, newest first. Opening the list reads them all; a tap opens
 * the author's page with the feed, a long press deletes the notice.
 */
public class HistoryMsgActivity extends BaseActivity {

    private HistoryMsgAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_moment_history_activity);
        findViewById(R.id.rcm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.rcm_title)).setText(R.string.rc_moment_history_title);
        emptyView = (TextView) findViewById(R.id.rcm_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.rcm_history_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryMsgAdapter();
        // A null feed gets the feed-deleted toast instead of opening a page.
        adapter.setOnItemClickListener(new HistoryMsgAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(FeedRepo feedRepo) {
                if (feedRepo == null) {
                    SystemUtils.showMomentToast(HistoryMsgActivity.this, getString(R.string.rc_moment_feed_deleted));
                    return;
                }
                Intent intent = new Intent(HistoryMsgActivity.this, PrivateMomentActivity.class);
                // Only the author's user id is passed, so the page opens on that person's whole
                // feed list, not on the single feed.
                intent.putExtra(BaseFeedActivity.EXTRA_USER_ID, feedRepo.getUserId());
                startActivity(intent);
            }
        });
        adapter.setOnItemLongClickListener(new HistoryMsgAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClicked(FeedRepo feedRepo, final HistoryMsgRepo historyMsgRepo, final int position) {
                // Without a notice object there is nothing to delete, so the long press is
                // ignored.
                if (historyMsgRepo == null) {
                    return;
                }
                new AlertDialog.Builder(HistoryMsgActivity.this)
                        .setItems(new String[]{getString(R.string.rc_moment_delete)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row changes only in the success callback; no failure handler
                                // is given here.
                                RongMomentClient.getInstance().deleteHistoryMessage(historyMsgRepo.getMsgId(), new MomentUICallback<Boolean>() {
                                    @Override
                                    public void onSuccessOnUiThread(Boolean result) {
                                        // The row is removed by the position captured at
                                        // long-press time. The empty view appears once the count
                                        // reaches 0.
                                        adapter.remove(position);
                                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                                    }
                                });
                            }
                        }).show();
            }
        });
        list.setAdapter(adapter);
        // Loading happens only here, not in onResume, so the list is not fetched again when the
        // user returns from an author's page.
        load();
    }

    private void load() {
        RongMomentClient.getInstance().getHistoryMessages(new MomentUICallback<List<HistoryMsgData>>() {
            @Override
            public void onSuccessOnUiThread(List<HistoryMsgData> result) {
                // Each successful load replaces the whole adapter list.
                adapter.setData(result);
                emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                // 消息已读，通知未读数变化
                EventBus.getDefault().post(new MomentEvent.UnReadCountEvent());
            }

            @Override
            public void onFailOnUiThread(MomentErrorCode errorCode) {
                // The error code is ignored; any failure shows the same toast and leaves the list
                // unchanged.
                SystemUtils.showMomentToast(HistoryMsgActivity.this, getString(R.string.rc_moment_load_failed));
            }
        });
    }
}
