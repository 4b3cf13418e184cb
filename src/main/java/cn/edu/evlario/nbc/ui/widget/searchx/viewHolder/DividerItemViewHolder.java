/*
 * Holder for a divider row; it binds no data and only wraps the view.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemViewHolder extends RecyclerView.ViewHolder {
    public DividerItemViewHolder(View itemView) {
        super(itemView);
    }
}
