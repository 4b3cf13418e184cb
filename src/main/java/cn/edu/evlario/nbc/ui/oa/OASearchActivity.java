/*
 * Search screen for web apps that shares one area between a recent-keyword history list and a
 * result list, showing one and hiding the other. Up to five stored keywords are loaded through
 * CacheTask; deleting one removes its row from the local search table and reloads the list. The
 * keyword reported by the search bar is kept in a field until the soft search key is pressed, or a
 * history row is tapped, and then posted to the apps endpoint. The OkHttp callback parses the
 * reply off the main thread and hands the first type's apps to OASearchAppsAdapter through
 * runOnUiThread.
 */
package cn.edu.evlario.nbc.ui.oa;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.CustomHttp;
import cn.edu.evlario.nbc.ui.search.SearchBarListener;
import cn.edu.evlario.nbc.ui.search.SearchBarView;
import cn.edu.evlario.nbc.ui.utils.OAWebAppBean;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchHistoryAdapter;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;

import com.google.gson.Gson;

import io.rong.common.RLog;
import io.rongcloud.moment.kit.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OASearchActivity extends BaseActivity implements SearchBarListener, AdapterView.OnItemClickListener {
    private String TAG = OASearchActivity.class.getSimpleName();
    private SearchBarView searchBar;
    private TextView cancelText;
    private RecyclerView recyclerAppList;
    private OASearchAppsAdapter appsAdapter;
    private LinearLayout historyLinear;
    private ListView historyListView;
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Starts empty and is handed to the adapter at creation; each successful search replaces this
     * reference with the parsed list, and updateView then passes the new list to the adapter.
     */
    private List<OAWebAppBean.Type2Bean.TypesBean.AppsBean> appList = new ArrayList<>();
    /**
     * Holds the text last reported by onSearchStart, or the tapped history entry; it stays empty
     * until one of these sets it.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.activity_oa_search);
        initViews();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setActionBarVisibility(View.GONE);
    }

    private void initViews() {
        searchBar = (SearchBarView) findViewById(R.id.search_bar);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        recyclerAppList = (RecyclerView) findViewById(R.id.recycler_apps);
        historyLinear = (LinearLayout) findViewById(R.id.ll_history);
        historyListView = (ListView) findViewById(R.id.lv_history);

        searchBar.setBackground(getResources().getDrawable(R.drawable.rce_search_round_bg));
        searchBar.setSearchBarListener(this);
        cancelText.setOnClickListener(v -> finish());
        historyListView.setOnItemClickListener(this);
        searchHistoryAdapter = new SearchHistoryAdapter();
        historyListView.setAdapter(searchHistoryAdapter);
        // The delete button on a history row removes every stored record whose key_word equals
        // that keyword.
        searchHistoryAdapter.setListener((itemView, keyword) -> {
            SQLiteDatabase db = TaskManager.getInstance().getDispatcher().getDbHelper().getWritableDatabase();
            String[] args = new String[] { keyword };
            // endTransaction runs in finally so the transaction is always closed, even when the
            // delete throws.
            db.beginTransaction();
            try {
                db.delete("t_search_record", "key_word = ?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            // Reloading refreshes the rows and also reruns updateContainerVisibility, so removing
            // the last entry swaps the area over to the result list.
            loadSearchHistory();
        });

        recyclerAppList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerAppList.setLayoutManager(layoutManager);
        appsAdapter = new OASearchAppsAdapter(this, appList);
        recyclerAppList.setAdapter(appsAdapter);
        loadSearchHistory();
    }

    public void loadSearchHistory() {
        // Asks for at most five keywords; the callback runs on the UI thread, so the adapter and
        // views can be touched directly.
        CacheTask.getInstance().getSearchHistory(5, new SimpleResultCallback<List<String>>() {
            @Override
            public void onSuccessOnUiThread(List<String> data) {
                if (searchHistoryAdapter != null) {
                    searchHistoryAdapter.setKeywords(data);
                    searchHistoryAdapter.notifyDataSetChanged();
                    updateContainerVisibility();
                }
            }
        });
    }

    /**
     * History takes priority: any stored keyword shows the history list, and only when there is
     * none is the result list shown, even if it is empty.
     */
    private void updateContainerVisibility(){
        boolean hasHistory = searchHistoryAdapter.getCount() > 0;
        if(hasHistory){//有搜索历史
            historyLinear.setVisibility(View.VISIBLE);
            recyclerAppList.setVisibility(View.GONE);
        }else{
            //有搜索结果展示搜索结果
            historyLinear.setVisibility(View.GONE);
            recyclerAppList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchStart(String keyword) {
        // Only records the text; no request is sent until onSoftSearchKeyClick.
        this.keyword = keyword;
    }

    @Override
    public void onSoftSearchKeyClick() {
        //展示搜索结果
        requestSearch(keyword);
        // The result list is shown at once, before the request returns, so earlier results stay
        // visible until the reply replaces them.
        historyLinear.setVisibility(View.GONE);
        recyclerAppList.setVisibility(View.VISIBLE);
        Utils.closeKeyBoard(OASearchActivity.this, searchBar);
    }

    @Override
    public void onClearButtonClick() {
        //显示搜索历史，隐藏搜索结果
        historyLinear.setVisibility(View.VISIBLE);
        recyclerAppList.setVisibility(View.GONE);
    }

    /**
     * 搜索应用
     */
    private void requestSearch(String keyword) {
        try {
            // Builds a body of the form {"appName": keyword, "state": [0, 1]}.
            JSONObject bodyObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0);
            jsonArray.put(1);
            bodyObject.put("appName", keyword);
            bodyObject.put("state", jsonArray);
            CustomHttp.postJson("/api/apps/all", bodyObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check, and when the status is not
                    // successful it is dropped without any message.
                    String responseBodyStr = response.body().string();
                    if (response.isSuccessful()) {
                        try {
                            JSONObject responseBodyObject = new JSONObject(responseBodyStr);
                            int responseCode = responseBodyObject.optInt("code");
                            // Only a reply whose code field is 10000 is parsed; any other code is
                            // ignored silently, and so is a missing result object.
                            if (10000 == responseCode) {
                                JSONObject resultObject = responseBodyObject.optJSONObject("result");
                                RLog.e(TAG, "result---" + resultObject);
                                if (resultObject != null) {
                                    // An empty result object, e.g. {"code":10000,"result":{}},
                                    // shows a toast and clears the list instead of being parsed.
                                    if (resultObject.length() == 0) {
                                        runOnUiThread(() -> {
                                            SystemUtils.showMomentToast(OASearchActivity.this, "未找到相关应用");
                                            // An empty list clears the previous results.
                                            appsAdapter.setNewData(new ArrayList<>());
                                        });
                                        return;
                                    }
                                } else {
                                    return;
                                }
                                Gson gson = new Gson();
                                OAWebAppBean webAppBean = gson.fromJson(resultObject.toString(), OAWebAppBean.class);
                                // Only the apps of the first entry in types are used; if types is
                                // empty, get(0) throws and the catch below just prints it, so the
                                // list is left unchanged.
                                appList = webAppBean.getType2().getTypes().get(0).getApps();
                                RLog.e(TAG, "appList的大小---" + appList.size());
                                // This callback runs on an OkHttp thread, so the adapter is
                                // updated inside updateView through runOnUiThread.
                                updateView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示应用
     */
    private void updateView() {
        runOnUiThread(() -> {
            if (appsAdapter != null) {
                appsAdapter.setNewData(appList);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped history entry becomes the current keyword and takes the same path as the soft
        // search key.
        keyword = (String) searchHistoryAdapter.getItem(position);
        //展示搜索结果
        historyLinear.setVisibility(View.GONE);
        recyclerAppList.setVisibility(View.VISIBLE);
        Utils.closeKeyBoard(OASearchActivity.this, searchBar);
        requestSearch(keyword);
    }
}
