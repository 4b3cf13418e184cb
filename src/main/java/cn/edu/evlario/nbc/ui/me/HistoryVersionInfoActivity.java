/*
 * Shows the release history as a list of versions, each row giving the version name and its
 * release date. onCreate wires an initially empty adapter to the ListView, then asks ThemeTask for
 * the history. On success the Android entries are put into both the datas field and the adapter;
 * an empty or failed result only reveals the empty-state text. Tapping a row looks up the same
 * entry in datas by position and opens ReleaseNoteActivity with it.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import cn.rongcloud.rce.lib.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryVersionInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 日期格式化，如果是当前年，则设置为月/日
     */
    public static final String RELEASE_NOTE_DATE_MONTHS_FORMAT = "MM/dd";
    /**
     * Used for dates outside the current year, so older releases keep their year.
     */
    public static final String RELEASE_NOTE_DATE_FORMAT = "yyyy/MM/dd";
    /**
     * Starts as an empty list so the adapter reports zero rows until the request returns; it is
     * then replaced wholesale by the loaded list and read again by onItemClick.
     */
    private List<HistoryVersionInfo.AndroidBean> datas = new ArrayList<>();
    private HistoryVersionAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true,this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_history_version);

        ListView listView = (ListView) findViewById(R.id.rce_version_list_view);
        emptyView = (TextView) findViewById(R.id.empty_history);
        // The adapter first holds this same empty list and only sees loaded data through refresh.
        adapter = new HistoryVersionAdapter(datas, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ThemeTask.getInstance().getHistoryVersionList(new SimpleResultCallback<HistoryVersionInfo>() {
            @Override
            public void onSuccessOnUiThread(HistoryVersionInfo historyVersionInfo) {
                // Reassigning datas does not reach the adapter, which keeps its old list until
                // refresh is called below.
                datas = historyVersionInfo.getAndroid();
                if (datas != null && datas.size() > 0) {
                    adapter.refresh(datas);
                } else {
                    // With a null or empty result the adapter keeps its empty list, so only the
                    // empty-state text shows.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                // A failed request is shown the same way as an empty history.
                emptyView.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_version_history);
    }

    static class HistoryVersionAdapter extends BaseAdapter {
        private List<HistoryVersionInfo.AndroidBean> list;
        private Context context;
        /**
         * Shared across getView calls, but reassigned on every call before use, so it only ever
         * refers to the row being bound.
         */
        private ViewHolder holder;


        HistoryVersionAdapter(List<HistoryVersionInfo.AndroidBean> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; no stable ids are used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means there is no row to recycle, so one is inflated and its two
            // TextViews are cached in the tag; recycled rows then skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.rce_history_version_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.version_info);
                holder.time = (TextView) convertView.findViewById(R.id.version_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HistoryVersionInfo.AndroidBean releaseNoteInfo = list.get(position);
            holder.title.setText(String.format(context.getString(R.string.rce_update_introduction), releaseNoteInfo.getVersionName()));
            // The pattern is picked per row: a release dated in the current year shows only month
            // and day, any other shows year, month and day.
            SimpleDateFormat format = DateUtils.isCurrentYear(releaseNoteInfo.getCreateDt()) ? new SimpleDateFormat(RELEASE_NOTE_DATE_MONTHS_FORMAT) : new SimpleDateFormat(RELEASE_NOTE_DATE_FORMAT);
            holder.time.setText(format.format(releaseNoteInfo.getCreateDt()));
            return convertView;
        }

        void refresh(List<HistoryVersionInfo.AndroidBean> list) {
            // Replaces the backing list rather than copying into it, so afterwards the adapter and
            // the activity's datas field refer to the same list.
            this.list = list;
            notifyDataSetChanged();
        }

    }

    static final class ViewHolder {
        TextView title;
        TextView time;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes datas directly, which matches the adapter's rows because refresh was
        // given this same list.
        if (null != datas) {
            HistoryVersionInfo.AndroidBean bean = datas.get(position);
            Intent intent = new Intent(this, ReleaseNoteActivity.class);
            // The selected entry travels under the "updateInfo" key for ReleaseNoteActivity to
            // read.
            intent.putExtra("updateInfo", bean);
            startActivity(intent);
        }
    }
}
