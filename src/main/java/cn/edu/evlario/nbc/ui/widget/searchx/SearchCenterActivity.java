/*
 * Runs the global search screen. A search bar drives a SearchCenterFragment that is created
 * hidden, shown when a search starts and hidden again when the bar is cleared. While no keyword is
 * typed, up to five recent keywords load from CacheTask into a list. Tapping a keyword fills the
 * bar and saves it; its delete button removes it from the database and reloads the list. The back
 * key first pops pushed pages, then lets the fragment leave single-module lists, and only then
 * closes the activity.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.search.SearchBarListener;
import cn.edu.evlario.nbc.ui.search.SearchBarView;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;

import java.util.List;

/**
 * 全局搜索：顶部搜索框，无关键词时显示搜索历史，有关键词时显示联系人、职务、部门的结果。
 * 按软键盘搜索键或点历史时记入历史。
 */
public class SearchCenterActivity extends BaseActivity implements SearchBarListener {
    /**
     * Lets onCreate find a fragment that was restored after recreation instead of adding a second
     * one.
     */
    private static final String FRAGMENT_TAG = "searchCenter";
    /**
     * Maximum number of history keywords requested per load.
     */
    private static final int HISTORY_COUNT = 5;

    private SearchBarView searchBar;
    private LinearLayout historyLayout;
    private SearchHistoryAdapter historyAdapter;
    private SearchCenterFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_search_center);
        searchBar = findViewById(R.id.search_bar);
        TextView cancel = findViewById(R.id.tv_cancel);
        historyLayout = findViewById(R.id.ll_search_history);
        ListView historyList = findViewById(R.id.lv_search_history);

        searchBar.setHint(getString(R.string.rce_search_center_hint));
        searchBar.setSearchBarListener(this);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyAdapter = new SearchHistoryAdapter();
        historyList.setAdapter(historyAdapter);
        // The delete runs synchronously, then the list reloads so the removed keyword disappears.
        historyAdapter.setListener(new SearchHistoryAdapter.OnDeleteListener() {
            @Override
            public void onDelete(View itemView, String keyword) {
                deleteHistory(keyword);
                loadHistory();
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is the stored keyword string. Choosing it from history saves it
                // again.
                String keyword = (String) historyAdapter.getItem(position);
                searchBar.setText(keyword);
                saveHistory(keyword);
            }
        });

        searchFragment = (SearchCenterFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // After a configuration change the fragment manager restores the fragment, so it is
        // created and added only when none exists.
        if (searchFragment == null) {
            searchFragment = new SearchCenterFragment();
            // commitNow makes the fragment exist before onSearchStart can show it. It starts
            // hidden so the history is what the user sees first.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.searchFragmentContainer, searchFragment, FRAGMENT_TAG)
                    .hide(searchFragment)
                    .commitNow();
        }
        loadHistory();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // 本页自带搜索框和取消按钮，不用标题栏
        actionBar.setActionBarVisibility(View.GONE);
    }

    @Override
    public void onSearchStart(String content) {
        historyLayout.setVisibility(View.GONE);
        // The fragment is committed at once so it is visible before it receives the keyword, and
        // allowing state loss keeps a late callback from throwing.
        getSupportFragmentManager().beginTransaction().show(searchFragment).commitNowAllowingStateLoss();
        searchFragment.search(content);
    }

    @Override
    public void onClearButtonClick() {
        // An empty keyword clears the results and returns the fragment to its overview before it
        // is hidden.
        searchFragment.search("");
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commitNowAllowingStateLoss();
        loadHistory();
    }

    @Override
    public void onSoftSearchKeyClick() {
        // Typed keywords are saved only through the keyboard's search key; saveHistory ignores
        // empty text.
        saveHistory(searchBar.getText());
    }

    @Override
    public void onBackPressed() {
        // 先退出部门成员等压入的页面，再退出单模块列表
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // isVisible leaves out the hidden fragment while the history list is showing.
        if (searchFragment != null && searchFragment.isVisible() && searchFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void loadHistory() {
        CacheTask.getInstance().getSearchHistory(HISTORY_COUNT, new SimpleResultCallback<List<String>>() {
            @Override
            public void onSuccessOnUiThread(List<String> data) {
                historyAdapter.setKeywords(data);
                historyAdapter.notifyDataSetChanged();
                // History appears only when there is at least one keyword and the bar is empty, so
                // a reply that arrives after typing began stays hidden.
                boolean showHistory = historyAdapter.getCount() > 0 && TextUtils.isEmpty(searchBar.getText());
                historyLayout.setVisibility(showHistory ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void saveHistory(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            CacheTask.getInstance().saveSearchHistory(keyword);
        }
    }

    private void deleteHistory(String keyword) {
        // Deletes every stored row whose key_word equals the keyword, inside a transaction that is
        // marked successful only if delete returns without throwing.
        SQLiteDatabase db = TaskManager.getInstance().getDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("t_search_record", "key_word = ?", new String[]{keyword});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
