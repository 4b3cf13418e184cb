/*
 * Flattens SearchManager results into Row objects for a RecyclerView. refresh rebuilds the rows in
 * one of two modes. Overview mode gives one section per module that has results; single-module
 * mode gives all of that module's items plus an optional footer. View types are layout ids: fixed
 * layouts serve category, show-more and divider rows, while modules supply the ids for items and
 * footers. Those ids are mapped back to their module so onCreateViewHolder can hand creation to
 * it. Binding a footer while more pages exist asks SearchManager for the next page, whose reply
 * reaches refresh through the fragment's listener.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.BaseSearchResultViewHolder;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.CategoryItemViewHolder;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.DividerItemViewHolder;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.FootViewHolder;
import cn.edu.evlario.nbc.ui.widget.searchx.viewHolder.ShowMoreItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果列表。两种形态：
 * 综合（多个模块）：每个有结果的模块一段：分类标题、至多 3 条结果、“查看更多”、分隔；
 * 单模块（查看更多或下一级搜索）：该模块全部结果加页脚，页脚出现时取下一页。
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of item rows per module in overview mode before the show-more row.
     */
    private static final int OVERVIEW_ITEM_COUNT = 3;

    /**
     * Row kinds used only inside Row; getItemViewType maps them to layout ids.
     */
    private static final int ROW_CATEGORY = 0;
    private static final int ROW_ITEM = 1;
    private static final int ROW_SHOW_MORE = 2;
    private static final int ROW_DIVIDER = 3;
    private static final int ROW_FOOT = 4;

    /**
     * One entry of the flattened list. item is non-null only for ROW_ITEM rows.
     */
    private static class Row {
        final int kind;
        final SearchableModule module;
        final Object item;

        Row(int kind, SearchableModule module, Object item) {
            this.kind = kind;
            this.module = module;
            this.item = item;
        }
    }

    private final Context context;
    private final SearchManager searchManager;
    private final BackStackManager backStackManager;
    /**
     * refresh rebuilds this whole list, and adapter positions index straight into it.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * 模块的行布局 id 对应的模块，onCreateViewHolder 只拿得到 viewType。
     */
    private final Map<Integer, SearchableModule> viewTypeOwners = new HashMap<>();
    /**
     * 为空时是综合形态。
     */
    private SearchableModule singleModule;
    /**
     * Read at click time by the show-more holders created below.
     */
    private OnShowMoreItemClickListener onShowMoreItemClickListener;

    public SearchResultAdapter(Context context, SearchManager searchManager, BackStackManager backStackManager) {
        this.context = context;
        this.searchManager = searchManager;
        this.backStackManager = backStackManager;
    }

    public void setOnShowMoreItemClickListener(OnShowMoreItemClickListener listener) {
        this.onShowMoreItemClickListener = listener;
    }

    public void setSingleModule(SearchableModule module) {
        // Switching mode rebuilds the rows at once; the fragment clears the recycled view pool
        // around this call.
        this.singleModule = module;
        refresh();
    }

    /**
     * 按 SearchManager 里的结果重建行。
     */
    public void refresh() {
        rows.clear();
        if (singleModule != null) {
            List list = searchManager.getResults(singleModule);
            for (Object item : list) {
                rows.add(new Row(ROW_ITEM, singleModule, item));
            }
            // 模块的 getItemCount 含一行页脚
            if (singleModule.getItemCount(list) > list.size() && list.size() > 0) {
                rows.add(new Row(ROW_FOOT, singleModule, null));
            }
        } else {
            for (SearchableModule module : searchManager.getModules()) {
                List list = searchManager.getResults(module);
                // A module without results gets no section at all, not even a category row.
                if (list.isEmpty()) {
                    continue;
                }
                rows.add(new Row(ROW_CATEGORY, module, null));
                for (int i = 0; i < list.size() && i < OVERVIEW_ITEM_COUNT; i++) {
                    rows.add(new Row(ROW_ITEM, module, list.get(i)));
                }
                // Show-more appears if either the loaded list or the module's reported total
                // exceeds three. Example: 3 loaded with a total of 12 still shows it.
                if (list.size() > OVERVIEW_ITEM_COUNT
                        || module.getTotalSearchResultCount(list) > OVERVIEW_ITEM_COUNT) {
                    rows.add(new Row(ROW_SHOW_MORE, module, null));
                }
                // Every section ends with a divider, including the last one.
                rows.add(new Row(ROW_DIVIDER, module, null));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True when there are no rows at all; BaseSearchFragment uses it to decide on the empty
     * message.
     */
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        Row row = rows.get(position);
        switch (row.kind) {
            case ROW_CATEGORY:
                return R.layout.rce_searchx_item_category;
            case ROW_SHOW_MORE:
                return R.layout.rce_searchx_item_show_more;
            case ROW_DIVIDER:
                return R.layout.rce_searchx_item_divider;
            case ROW_FOOT: {
                // A footer asks the module with a null item and itemType 1. The returned id is
                // recorded with its module so onCreateViewHolder, which only receives the id, can
                // find the owner.
                int type = row.module.getItemViewType(null, 1);
                viewTypeOwners.put(type, row.module);
                return type;
            }
            default: {
                int type = row.module.getItemViewType(row.item, 0);
                viewTypeOwners.put(type, row.module);
                return type;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Fixed layouts are built here; any other id belongs to a module.
        if (viewType == R.layout.rce_searchx_item_category) {
            return new CategoryItemViewHolder(inflater.inflate(viewType, parent, false));
        } else if (viewType == R.layout.rce_searchx_item_show_more) {
            ShowMoreItemViewHolder holder = new ShowMoreItemViewHolder(inflater.inflate(viewType, parent, false));
            // The holder forwards to whatever listener the adapter holds when the click happens,
            // so a listener set after creation still applies.
            holder.setOnShowMoreItemClickListener(new OnShowMoreItemClickListener() {
                @Override
                public void onShowMoreItemClick(SearchableModule module) {
                    if (onShowMoreItemClickListener != null) {
                        onShowMoreItemClickListener.onShowMoreItemClick(module);
                    }
                }
            });
            return holder;
        } else if (viewType == R.layout.rce_searchx_item_divider) {
            return new DividerItemViewHolder(inflater.inflate(viewType, parent, false));
        }
        // RecyclerView asks getItemViewType before creating a holder for a position, so the owning
        // module is normally recorded by this point.
        SearchableModule module = viewTypeOwners.get(viewType);
        RecyclerView.ViewHolder holder = module == null ? null
                : module.onCreateViewHolder(parent, viewType, searchManager.getResults(module));
        if (holder == null) {
            // 模块不认识的类型：给一个空行，避免崩溃
            holder = new DividerItemViewHolder(new View(parent.getContext()));
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Row row = rows.get(position);
        switch (row.kind) {
            case ROW_CATEGORY:
                // The instanceof check skips binding when the holder is not the expected class,
                // avoiding a ClassCastException.
                if (holder instanceof CategoryItemViewHolder) {
                    ((CategoryItemViewHolder) holder).update(row.module, row.module.getCategoryName(context));
                }
                break;
            case ROW_SHOW_MORE:
                if (holder instanceof ShowMoreItemViewHolder) {
                    ((ShowMoreItemViewHolder) holder).update(row.module,
                            context.getString(R.string.rce_search_show_more, row.module.getCategoryName(context)));
                }
                break;
            case ROW_DIVIDER:
                break;
            case ROW_FOOT: {
                // Binding a footer also triggers paging. loadMore's guards keep repeated binds
                // from fetching the same page twice.
                boolean hasMore = searchManager.hasMore(row.module);
                row.module.onBindViewHolder(holder, null, hasMore);
                if (hasMore) {
                    searchManager.loadMore(row.module);
                }
                break;
            }
            default: {
                // 先挂点击，再交给模块绑定：模块可能把行设成不可点（置灰）
                View clickView = holder instanceof BaseSearchResultViewHolder
                        ? ((BaseSearchResultViewHolder) holder).getItemView() : holder.itemView;
                if (clickView == null) {
                    clickView = holder.itemView;
                }
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whether a click is allowed is checked at click time, so a disabled item
                        // ignores taps while keeping its listener.
                        if (row.module.enableItemClick(row.item)) {
                            row.module.onItemClick(context, backStackManager, row.item);
                        }
                    }
                });
                clickView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (row.module.enableItemLongClick(row.item)) {
                            row.module.onItemLongClick(context, row.item);
                            return true;
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                // Ordinary item rows always get hasMore false; only footers receive a real value.
                row.module.onBindViewHolder(holder, row.item, false);
                break;
            }
        }
    }
}
