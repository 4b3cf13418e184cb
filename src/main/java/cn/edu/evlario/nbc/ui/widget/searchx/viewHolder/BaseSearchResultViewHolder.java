/*
 * Search list holder that keeps its own row-view reference; after setItemView, getItemView can
 * return a view other than the holder's itemView.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseSearchResultViewHolder extends RecyclerView.ViewHolder {
    private View view;

    public BaseSearchResultViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    public View getItemView() {
        return view;
    }

    public void setItemView(View itemView) {
        this.view = itemView;
    }
}
