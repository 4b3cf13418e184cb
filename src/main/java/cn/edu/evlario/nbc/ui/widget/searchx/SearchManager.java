/*
 * Coordinates the modules of one search screen. The constructor sorts the modules by descending
 * priority and initializes each. search resets every module to page one and starts it, and modules
 * reply through onModuleSearchComplete. That method drops replies for a stale keyword, replaces or
 * appends the module's result list, and notifies the listener. loadMore moves a module to its next
 * page, guarded by the loading map, and sub-search modules report through the same path.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 驱动一组搜索模块：把关键词分发给各模块，收集各模块交回的结果（分页时追加），
 * 并通知界面刷新。下一级搜索的模块也用同一个 SearchManager 交回结果。
 */
public class SearchManager {

    /**
     * 结果或状态变化时通知界面。
     */
    public interface SearchListener {
        void onSearchResultChanged();

        /**
         * 某条结果展开下一级搜索，界面应切到 subModule 的结果列表。
         */
        void onSubSearchStart(SearchableModule parentModule, SubSearchableModule subModule, String title);
    }

    private final List<SearchableModule> modules = new ArrayList<>();
    /**
     * 每个模块一份结果列表。列表对象一直沿用（新搜索时清空再装），页脚持有的引用因此始终有效。
     */
    private final Map<SearchableModule, List> results = new IdentityHashMap<>();
    /**
     * 正在取下一页的模块，防止页脚反复触发。
     */
    private final Map<SearchableModule, Boolean> loading = new IdentityHashMap<>();
    /**
     * Taken from System.nanoTime when the manager is constructed and exposed only through
     * getAttachTag.
     */
    private final long attachTag;
    private final Context context;
    private SearchListener listener;
    /**
     * The trimmed current keyword: never null, and empty when no search is active.
     */
    private String keyword = "";

    public SearchManager(Context context, List<? extends SearchableModule> searchModules) {
        this.context = context;
        this.attachTag = System.nanoTime();
        modules.addAll(searchModules);
        // 优先级高的模块排在前面
        Collections.sort(modules, new Comparator<SearchableModule>() {
            @Override
            public int compare(SearchableModule a, SearchableModule b) {
                // Sorts in descending order. With a at priority 10 and b at 5 this returns -5, so
                // a comes first.
                return b.getPriority() - a.getPriority();
            }
        });
        for (SearchableModule module : modules) {
            module.onInit(this, context);
        }
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public long getAttachTag() {
        return attachTag;
    }

    public List<SearchableModule> getModules() {
        return modules;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * 新的关键词：各模块从第一页重新搜索；空关键词只清空结果。
     */
    public void search(String keyWord) {
        // Example: "  li " becomes "li", and null becomes "".
        keyword = keyWord == null ? "" : keyWord.trim();
        // Clearing happens before the empty check, so an empty keyword still wipes the old
        // results.
        for (List list : results.values()) {
            list.clear();
        }
        // Dropping the pending next-page flags lets loadMore run again under the new keyword.
        loading.clear();
        if (TextUtils.isEmpty(keyword)) {
            notifyChanged();
            return;
        }
        for (SearchableModule module : modules) {
            // For each module the order is: cancel, reset the offset to the first page, then
            // search.
            module.cancelSearch();
            module.resetOffset();
            module.search(keyword);
        }
        notifyChanged();
    }

    /**
     * 下一级搜索模块用当前关键词开始搜索。
     */
    public void searchSubModule(SubSearchableModule module) {
        // Only the sub-module's list is cleared; the other modules keep their results for when the
        // user goes back.
        List list = results.get(module);
        if (list != null) {
            list.clear();
        }
        module.resetOffset();
        module.search(keyword);
    }

    /**
     * 模块交回一页结果。关键词已变（旧请求晚到）时丢弃；不是第一页时接在已有结果后面。
     */
    @SuppressWarnings("unchecked")
    public void onModuleSearchComplete(SearchableModule module, String keyWord, List searchResults) {
        // A null keyword skips the staleness check and is accepted.
        if (keyWord != null && !TextUtils.equals(keyWord, keyword)) {
            return;
        }
        List list = results.get(module);
        if (list == null) {
            list = new ArrayList();
            results.put(module, list);
        }
        // An offset of zero or less marks the first page, which replaces the old rows; larger
        // offsets append. Example: with 20 items held and offset 20, a page of 20 leaves 40.
        if (module.getPageOffset() <= 0) {
            list.clear();
        }
        if (searchResults != null) {
            list.addAll(searchResults);
        }
        // Clears the flag set by loadMore so the footer can request the page after this one.
        loading.remove(module);
        notifyChanged();
    }

    /**
     * 某模块已取到的结果（没有时为空列表，且以后沿用同一个对象）。
     */
    public List getResults(SearchableModule module) {
        List list = results.get(module);
        if (list == null) {
            list = new ArrayList();
            results.put(module, list);
        }
        return list;
    }

    /**
     * 是否还有下一页：已取到的条数少于模块报的总数。
     */
    public boolean hasMore(SearchableModule module) {
        List list = getResults(module);
        // An empty list never counts as having more. Example: 20 held with a total of 45 gives
        // true; 45 held gives false.
        return list.size() > 0 && list.size() < module.getTotalSearchResultCount(list);
    }

    /**
     * 取下一页；已在取或没有更多时不做事。
     */
    public void loadMore(SearchableModule module) {
        // Nothing is fetched when the keyword is blank, a page is already loading, or no more
        // results exist.
        if (TextUtils.isEmpty(keyword) || loading.containsKey(module) || !hasMore(module)) {
            return;
        }
        // The flag is set before the request, so even a reply delivered during search() clears it.
        loading.put(module, Boolean.TRUE);
        module.changeOffset();
        module.search(keyword);
    }

    public void startSubSearch(SearchableModule parentModule, SubSearchableModule subModule, String title) {
        // With a listener, the screen pushes the sub-module and starts its search. Without one,
        // the search starts directly.
        if (listener != null) {
            listener.onSubSearchStart(parentModule, subModule, title);
        } else {
            searchSubModule(subModule);
        }
    }

    public void destroy() {
        for (SearchableModule module : modules) {
            module.cancelSearch();
            module.onDeInit();
        }
        // Without a listener, later replies are still stored but no longer notify anyone.
        listener = null;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onSearchResultChanged();
        }
    }
}
