/*
 * Holder for a category header in search results; update shows the given title in the tv_title
 * label, which the constructor finds once.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchableModule;

public class CategoryItemViewHolder extends RecyclerView.ViewHolder {
    private TextView labelTextView;

    public CategoryItemViewHolder(View itemView) {
        super(itemView);
        labelTextView = itemView.findViewById(R.id.tv_title);
    }

    public void update(SearchableModule module, String title) {
        labelTextView.setText(title);
    }
}
