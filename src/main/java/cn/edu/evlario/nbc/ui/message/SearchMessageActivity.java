/*
 * Searches notice messages by keyword, pages through the results and keeps a search history in
 * shared preferences as a string of entries that each end in a comma. A new search or a tap on a
 * history entry resets the paging fields and calls requestSearch; its callback hands the page to
 * updateView, which either replaces or appends the list. Tapping a result marks it read, then
 * fetches an app token and opens the notice URL in a web view. The action button on a row opens a
 * popup, then a confirmation dialog, then a delete request. The fields keyword, lastId,
 * refreshFlag and dataList are shared by the listeners and the request callbacks, so each request
 * must be preceded by setting them.
 */
package cn.edu.evlario.nbc.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.bean.MessageCenterBean;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.search.SearchBarListener;
import cn.edu.evlario.nbc.ui.search.SearchBarView;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.DateUtils;
import cn.edu.evlario.nbc.ui.utils.HttpUtils;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.CommonPopupWindow;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchHistoryAdapter;

import io.rong.callkit.util.SPUtils;
import io.rong.common.RLog;
import io.rong.imkit.widget.AsyncImageView;
import io.rongcloud.moment.kit.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jingbin.library.ByRecyclerView;
import me.jingbin.library.adapter.BaseByViewHolder;
import me.jingbin.library.adapter.BaseRecyclerAdapter;

/**
 * 搜索消息
 */
public class SearchMessageActivity extends BaseActivity implements SearchBarListener, AdapterView.OnItemClickListener {
    private SearchBarView searchBar;
    private TextView cancelText;
    private LinearLayout linearHistory;
    private ListView recyclerHistoryList;
    private ByRecyclerView recyclerSearchList;
    private SearchHistoryAdapter searchHistoryAdapter;
    private BaseRecyclerAdapter<MessageCenterBean.NoticeListByPageBean> mAdapter;
    /**
     * Last submitted keyword, reused unchanged by pull-to-refresh and load-more.
     */
    private String keyword = "";
    /**
     * Paging cursor sent as "id": 0 asks for the first page, otherwise it is the id of the last
     * item already loaded.
     */
    private int lastId = 0;
    /**
     * True when the next response should replace the list, false when it should be appended.
     */
    private boolean refreshFlag = true;
    /**
     * Reassigned to the latest page on every successful search, so after an append it holds only
     * that page and not the whole list.
     */
    private List<MessageCenterBean.NoticeListByPageBean> dataList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.activity_search_message);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // Hides the action bar supplied by BaseActivity.
        actionBar.setActionBarVisibility(View.GONE);
    }

    private void initViews() {
        searchBar = (SearchBarView) findViewById(R.id.search_bar);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        recyclerHistoryList = (ListView) findViewById(R.id.recycler_history);
        linearHistory = (LinearLayout) findViewById(R.id.linear_history);
        recyclerSearchList = (ByRecyclerView) findViewById(R.id.recycler_search);
        searchBar.setBackground(getResources().getDrawable(R.drawable.rce_search_round_bg));
        searchBar.setSearchBarListener(this);
        cancelText.setOnClickListener(v -> {
            Utils.closeKeyBoard(SearchMessageActivity.this, searchBar);
            finish();
        });
        recyclerHistoryList.setOnItemClickListener(this);
        searchHistoryAdapter = new SearchHistoryAdapter();
        recyclerHistoryList.setAdapter(searchHistoryAdapter);
        // The history adapter reports a keyword to remove, and getSearchHistory deletes it, saves
        // the rest and redisplays the list.
        searchHistoryAdapter.setListener((view, s) -> {
            getSearchHistory(s);
        });
        // Runs after the adapter is set, because getSearchHistory only updates the list and
        // visibility when searchHistoryAdapter is non-null.
        getSearchHistory(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerSearchList.setLayoutManager(layoutManager);
        mAdapter = new BaseRecyclerAdapter<MessageCenterBean.NoticeListByPageBean>(R.layout.item_card_message, dataList) {
            @Override
            protected void bindView(BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> holder, final MessageCenterBean.NoticeListByPageBean item, final int position) {
                RLog.e("bindview", "position==" + position + "\t" + item.getReadFlag());
                holder.setText(R.id.card_item_title, item.getAppName());
                holder.setText(R.id.card_item_content, item.getContent());
                holder.setText(R.id.card_item_tips, item.getTitle());
                holder.setText(R.id.card_item_content, item.getContent());
                // The remind dot appears only for unread items, where readFlag is 0.
                holder.setVisible(R.id.card_item_remind, item.getReadFlag() == 0);
                holder.setText(R.id.card_item_time, DateUtils.formatDate(item.getCreateDt(), "MM月dd日 HH:mm"));
                AsyncImageView imageView = holder.getView(R.id.card_item_icon);
                imageView.setAvatar(item.getPortraitUrl(), R.drawable.rce_default_portrait);
                holder.addOnClickListener(R.id.card_item_action);
            }

            @Override
            protected void bindViewPayloads(BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> holder, final MessageCenterBean.NoticeListByPageBean item, int position, List<Object> payloads) {
                RLog.e("onBaseBindViewPayloads", "" + position);
                for (Object payload : payloads) {
                    RLog.e("onBaseBindViewPayloads", "" + payload);
                    // readStatus sends the item's readFlag as the payload, so "0" means an unread
                    // item was just marked read: the flag is set to 1 locally and the dot is
                    // hidden without a full rebind.
                    if (TextUtils.equals("0", payload.toString())) {
                        item.setReadFlag(1);
                        holder.setVisible(R.id.card_item_remind, false);
                    }
                }
            }
        };
        recyclerSearchList.setAdapter(mAdapter);
        // Refresh restarts from the first page with the current keyword.
        recyclerSearchList.setOnRefreshListener(() -> {
            lastId = 0;
            refreshFlag = true;
            requestSearch(keyword);
        });
        recyclerSearchList.setOnLoadMoreListener(() -> {
            // The cursor is the id of the last item of the latest page, which is also the last row
            // shown, since pages are appended in order; with no items no request is made.
            if (dataList != null && dataList.size() != 0) {
                lastId = dataList.get(dataList.size() - 1).getId();
                refreshFlag = false;
                requestSearch(keyword);
            }
        });
        recyclerSearchList.setOnItemClickListener((view, position) -> {
            if (mAdapter == null) {
                return;
            }
            readStatus(position);
        });
        recyclerSearchList.setOnItemChildClickListener((view, position) -> {
            if (view.getId() == R.id.card_item_action) {

                // A new popup is built on each click and kept in popWindow so the delete handler
                // can dismiss it.
                View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list_delete, null);
                contentView.findViewById(R.id.tv_delete).setOnClickListener(v -> {
                    popWindow.dissmiss();
                    showDeleteDialog(position);
                });
                popWindow = new CommonPopupWindow.PopupWindowBuilder(this).setView(contentView)
                        .setFocusable(true)
                        .setOutsideTouchable(true).create();
                // An x offset of minus the popup width plus 20 makes the popup extend left of the
                // anchor and overlap it by 20 pixels, 10 pixels below it.
                popWindow.showAsDropDown(view, -popWindow.getWidth() + 20, 10);
            }
        });
    }

    private CommonPopupWindow popWindow;

    private void showDeleteDialog(int position) {
        PromptDialog promptDialog = PromptDialog.newInstance(this, "", "是否确定删除?");
        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                requestDelete(position);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        promptDialog.show();
    }

    private void requestDelete(int position) {
        // The item is deleted on the server by its uid, and the row is removed only once the
        // request succeeds.
        HttpUtils.getInstance().delete("/api/unify/notice/" + mAdapter.getItemData(position).getUid(), new HttpUtils.DataCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                mAdapter.removeData(position);
                // When the first page becomes empty, the empty-state view is shown.
                if (mAdapter.getItemCount() == 0 && lastId == 0) {//只删除一条数据情况
                    mAdapter.setPageData(true, new ArrayList<>(), R.layout.state_empty_view);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * 已读
     *
     * @param position
     */
    private void readStatus(int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", mAdapter.getItemData(position).getUid());
        HttpUtils.getInstance().put("/api/unify/notice/read", params, new HttpUtils.DataCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                // The old readFlag is passed as the payload; 0 makes bindViewPayloads flip it to 1
                // and hide the dot.
                mAdapter.refreshNotifyItemChanged(position, mAdapter.getItemData(position).getReadFlag());
                getAppToken(mAdapter.getItemData(position).getUrl(), mAdapter.getItemData(position).getAppUid());
            }

            @Override
            public void onError(int code, String message) {
                // The notice is opened even when marking it read fails.
                getAppToken(mAdapter.getItemData(position).getUrl(), mAdapter.getItemData(position).getAppUid());
            }
        });

    }

    /**
     * 获取Token
     *
     * @param url
     * @param id
     */
    private void getAppToken(String url, String id) {
        HttpUtils.getInstance().get("/api/apps/getAppToken/" + id, new HttpUtils.DataCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                // The returned token is saved under the key "Token" before any navigation.
                SPUtils.put(SearchMessageActivity.this, "Token", o.toString());
                // An empty URL gives a toast and keeps this screen; otherwise the web view opens
                // and this activity finishes.
                if (TextUtils.isEmpty(url)) {
                    SystemUtils.showMomentToast(SearchMessageActivity.this, "无相关应用");
                } else {
                    Intent webView = new Intent(SearchMessageActivity.this, RceWebViewActivity.class);
                    webView.putExtra(Const.URL, url);
                    startActivity(webView);
                    finish();
                }
            }

            @Override
            public void onError(int code, String message) {
                // On failure the web view still opens, with no empty-URL check and without
                // finishing this activity.
                Intent webView = new Intent(SearchMessageActivity.this, RceWebViewActivity.class);
                webView.putExtra(Const.URL, url);
                startActivity(webView);
            }
        });
    }

    @Override
    public void onSearchStart(String content) {
        // Resets paging so the response replaces the list, then saves the keyword after the
        // request is sent.
        keyword = content;
        lastId = 0;
        refreshFlag = true;
        linearHistory.setVisibility(View.GONE);
        recyclerSearchList.setVisibility(View.VISIBLE);
        Utils.closeKeyBoard(SearchMessageActivity.this, searchBar);
        requestSearch(content);
        saveSearchHistory(content);
    }

    @Override
    public void onClearButtonClick() {
        linearHistory.setVisibility(View.VISIBLE);
        recyclerSearchList.setVisibility(View.GONE);
    }

    @Override
    public void onSoftSearchKeyClick() {
    }

    private void saveSearchHistory(String content) {
        // The stored form is "a,b,c,"; saving "d" when absent gives "a,b,c,d,". Empty input is
        // ignored.
        String message_history = (String) SPUtils.get(this, "message_history", "");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder(message_history).append(content).append(",");
        // Matching on content plus comma keeps a keyword from being stored twice.
        if (!message_history.contains(content + ",")) {
            SPUtils.put(this, "message_history", stringBuilder.toString());
        }
    }

    /**
     * 获取搜索记录；deleted 不为 null 时删去这一条并保存
     */
    private void getSearchHistory(String deleted) {
        List<String> noticeInfoHistoryList = new ArrayList<>();
        String message_history = (String) SPUtils.get(this, "message_history", "");
        // With no stored history the method returns before touching the adapter, so visibility is
        // left as it was.
        if (TextUtils.isEmpty(message_history)) {
            return;
        }
        // String.split drops the empty string after the trailing comma, so "a,b," yields exactly
        // two entries.
        noticeInfoHistoryList = new ArrayList<>(Arrays.asList(message_history.split(",")));
        if (deleted != null) {
            // List.remove with an object removes only the first match.
            noticeInfoHistoryList.remove(deleted);
            // Saving with a trailing comma keeps the format that saveSearchHistory appends to; an
            // empty list is saved as "".
            SPUtils.put(this, "message_history", noticeInfoHistoryList.isEmpty() ? "" : TextUtils.join(",", noticeInfoHistoryList) + ",");
        }
        if (searchHistoryAdapter != null) {
            // Sorting changes only the displayed order; the stored string keeps insertion order.
            Collections.sort(noticeInfoHistoryList);
            searchHistoryAdapter.setKeywords(noticeInfoHistoryList);
            searchHistoryAdapter.notifyDataSetChanged();
            updateContainerVisibility();
        }
    }

    private void updateContainerVisibility() {
        // Any history entries bring the history panel forward; with none the results list is shown
        // instead.
        if (searchHistoryAdapter.getCount() > 0) {
            linearHistory.setVisibility(View.VISIBLE);
            recyclerSearchList.setVisibility(View.GONE);
        } else {
            linearHistory.setVisibility(View.GONE);
            recyclerSearchList.setVisibility(View.VISIBLE);
        }
    }

    private void updateView() {
        if (refreshFlag) {
            // A refresh replaces all rows with the newest page.
            mAdapter.setNewData(dataList);
        } else {
            // An appended page of fewer than 10 items, or none, ends load-more; a full page allows
            // another.
            if (dataList == null || dataList.size() < 10) {
                recyclerSearchList.loadMoreEnd();
            } else {
                recyclerSearchList.loadMoreComplete();
            }
            mAdapter.addAll(dataList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Re-runs a stored keyword from the first page; it is not saved again because it is
        // already in the history.
        keyword = (String) searchHistoryAdapter.getItem(position);
        lastId = 0;
        refreshFlag = true;
        linearHistory.setVisibility(View.GONE);
        recyclerSearchList.setVisibility(View.VISIBLE);
        Utils.closeKeyBoard(SearchMessageActivity.this, searchBar);
        requestSearch(keyword);
    }

    /**
     * 消息搜索
     */
    private void requestSearch(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // Sends the cursor as a string, "0" for the first page.
        params.put("id", String.valueOf(lastId));
        HttpUtils.getInstance().get("/api/unify/notice", params, new HttpUtils.DataCallBack<MessageCenterBean>() {
            @Override
            public void onSuccess(MessageCenterBean messageCenterBean) {
                dataList = messageCenterBean.getNoticeListByPage();
                // An empty first page shows the empty-state view and stops; an empty later page
                // falls through so updateView ends load-more.
                if (dataList == null || dataList.size() == 0) {
                    if (lastId == 0) {
                        mAdapter.setPageData(true, dataList, R.layout.state_empty_view);
                        return;
                    }
                }
                // Turns the state view off so an earlier empty-state view does not cover the new
                // results.
                recyclerSearchList.setStateViewEnabled(false);
                updateView();
            }

            @Override
            public void onError(int code, String message) {
                RLog.e("onError", message);
                // A failed refresh leaves the current list as it is; only a failed load-more is
                // reported to the list.
                if (!refreshFlag) {
                    recyclerSearchList.loadMoreFail();
                }
            }
        });
    }

}
