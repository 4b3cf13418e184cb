/*
 * Base for search modules, holding the state that subclasses share: the SearchManager and attach
 * tag set by onInit, the click listener, the keyword, the total count and the paging fields. It
 * turns an item view type into an inflated layout. It also gives defaults: empty hint, priority 0,
 * clicks on, long clicks off, and no-op cancel and de-init.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.ui.widget.searchx.OnSearchResultItemClickListener;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchManager;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchableModule;

import java.util.List;

public abstract class SimpleSearchModule<ResultItemType> implements SearchableModule<ResultItemType> {
    protected OnSearchResultItemClickListener<ResultItemType> onSearchResultItemClickListener;

    public int totalSearchResultCount = 0;

    private long attachTag;
    public String searchKeyWord;// 关键词
    public SearchManager searchManager;
     
     /**
      * Item kinds passed to getItemViewType: NORMAL_TYPE for a result row and FOOT_TYPE for the
      * footer row.
      */
     public final int NORMAL_TYPE = 0;
     public final int FOOT_TYPE = 1;
     
     /**
      * Size of a page and offset of the next one; subclasses move the offset forward by pageSize
      * for each page.
      */
     public int pageSize = 20;
     public int pageOffset = 0;
    public void setOnSearchResultItemClickListener(OnSearchResultItemClickListener<ResultItemType> clickListener) {
        this.onSearchResultItemClickListener = clickListener;
    }

    public OnSearchResultItemClickListener<ResultItemType> getOnSearchResultItemClickListener() {
        return onSearchResultItemClickListener;
    }

    /**
     * Must run before search, because subclasses call searchManager from their result callbacks;
     * the attach tag starts out as the manager's own tag.
     */
    @Override
    public void onInit(SearchManager searchManager, Context context) {
        this.searchManager = searchManager;
        this.attachTag = searchManager.getAttachTag();
    }

    @Override
    public void onDeInit() {

    }

    @Override
    public long getAttachTag() {
        return attachTag;
    }

    @Override
    public void setAttachTag(long attachTag) {
        this.attachTag = attachTag;
    }

    @Override
    public String getHint(Context context) {
        return "";
    }

    @Override
    public int getPriority() {
        return 0;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType, List resultList);

    /**
     * viewType is inflated as a layout resource id, so getItemViewType in subclasses must return
     * layout ids; the inflated view then goes to the subclass's overload.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, List resultList) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return onCreateViewHolder(view, viewType, resultList);
    }

    @Override
    public void onItemLongClick(Context context, ResultItemType item) {

    }
    
    @Override
    public void cancelSearch() {

    }

    @Override
    public boolean enableItemClick(ResultItemType item) {
        return true;
    }

    @Override
    public boolean enableItemLongClick(ResultItemType item) {
        return false;
    }
}
