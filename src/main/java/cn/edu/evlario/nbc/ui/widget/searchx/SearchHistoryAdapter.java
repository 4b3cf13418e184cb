/*
 * Lists history keywords for a ListView, one row each with a delete button. setKeywords copies the
 * given list into its own, and the caller must notify the adapter afterwards for the rows to
 * change.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史列表：每行一个关键词和一个删除按钮。删除只通知监听者，由它改数据后重新 setKeywords。
 */
public class SearchHistoryAdapter extends BaseAdapter {

    public interface OnDeleteListener {
        void onDelete(View itemView, String keyword);
    }

    private final List<String> keywords = new ArrayList<>();
    private OnDeleteListener listener;

    /**
     * A null list only clears the rows. The elements are copied, so later changes to the caller's
     * list do not affect this adapter.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords.clear();
        if (keywords != null) {
            this.keywords.addAll(keywords);
        }
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and inflates a fresh row only otherwise.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_searchx_item_history, parent, false);
        final String keyword = keywords.get(position);
        TextView keywordView = view.findViewById(R.id.tv_history_keyword);
        keywordView.setText(keyword);
        // The click listener is set again on every getView call, so a recycled row reports its
        // current keyword, not the one it first showed.
        view.findViewById(R.id.iv_history_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(view, keyword);
                }
            }
        });
        return view;
    }
}
