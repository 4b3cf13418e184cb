/*
 * Shows results for a keyword supplied from outside, using a SearchManager built from the
 * subclass's modules and a SearchResultAdapter that draws either the combined overview or a single
 * module. A show-more click or the start of a sub-search pushes a module and a title onto two
 * parallel stacks and rebinds the adapter. Each back press pops one level until the overview
 * returns. A search that arrives before the view exists is parked and replayed in onCreateView.
 * Pick-state changes from the shared PickManager redraw the rows while the fragment lives.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.picker.PickManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页：由外部搜索框调用 search(keyword)，把结果按模块列出。
 * 点“查看更多”或展开下一级搜索时切到单模块列表，返回键逐级退回综合结果。
 * 子类在 onCreateSearchModules 里给出要用的模块。
 */
public abstract class BaseSearchFragment extends Fragment implements SearchSupportFragment, SearchManager.SearchListener {

    protected SearchManager searchManager;
    protected BackStackManager backStackManager;
    private SearchResultAdapter adapter;
    private TextView subTitleView;
    private TextView emptyView;
    private RecyclerView resultList;
    /**
     * 单模块列表的层次，栈顶是正在显示的模块；为空时显示综合结果。
     */
    private final List<SearchableModule> moduleStack = new ArrayList<>();
    /**
     * Parallel to moduleStack: entry i is the subtitle shown while module i is on top, and both
     * stacks are pushed and popped together.
     */
    private final List<String> titleStack = new ArrayList<>();
    /**
     * Keyword received before onCreateView built the adapter; it is used once there.
     */
    private String pendingKeyword;

    /**
     * Registered with the PickManager singleton in onCreate and removed in onDestroy; it redraws
     * every row because any row's checked state may have changed.
     */
    private final PickManager.CheckObserver checkObserver = new PickManager.CheckObserver() {
        @Override
        public void onCheckChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 本页要用的搜索模块。
     */
    protected abstract List<SearchableModule> onCreateSearchModules();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager sorts the modules and calls onInit on each, so onCreateSearchModules runs
        // once per fragment instance.
        searchManager = new SearchManager(getActivity(), onCreateSearchModules());
        searchManager.setSearchListener(this);
        // Pages that result clicks push go onto the parent manager's back stack, which
        // SearchCenterActivity pops before it asks this fragment.
        backStackManager = new BackStackManager(getParentFragmentManager());
        PickManager.getInstance().addCheckObserver(checkObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_searchx_fragment_search, container, false);
        subTitleView = view.findViewById(R.id.tv_search_sub_title);
        emptyView = view.findViewById(R.id.tv_search_empty);
        resultList = view.findViewById(R.id.rce_search_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchResultAdapter(getActivity(), searchManager, backStackManager);
        adapter.setOnShowMoreItemClickListener(new OnShowMoreItemClickListener() {
            @Override
            public void onShowMoreItemClick(SearchableModule module) {
                if (module != null) {
                    pushModule(module, module.getCategoryName(getActivity()));
                }
            }
        });
        resultList.setAdapter(adapter);
        // Tapping the subtitle acts like the back key and steps up one level.
        subTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The keyword is cleared before it is replayed, so a later recreated view does not search
        // it again.
        if (pendingKeyword != null) {
            String keyword = pendingKeyword;
            pendingKeyword = null;
            search(keyword);
        } else {
            updateView();
        }
        return view;
    }

    @Override
    public void search(String keyword) {
        if (adapter == null) {
            // 视图还没建好，等 onCreateView 再搜
            pendingKeyword = keyword;
            return;
        }
        // A new keyword always returns to the overview. Both stacks are emptied, and the adapter
        // is rebound only if a single-module list was showing.
        boolean wasSingle = !moduleStack.isEmpty();
        moduleStack.clear();
        titleStack.clear();
        if (wasSingle) {
            switchModule(null);
        }
        searchManager.search(keyword);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false means nothing is stacked, so the caller handles the back key itself.
        if (moduleStack.isEmpty()) {
            return false;
        }
        moduleStack.remove(moduleStack.size() - 1);
        titleStack.remove(titleStack.size() - 1);
        // Example: the stack [A, B] pops to [A] and shows A; [A] pops to [], and null restores the
        // overview.
        switchModule(moduleStack.isEmpty() ? null : moduleStack.get(moduleStack.size() - 1));
        return true;
    }

    private void pushModule(SearchableModule module, String title) {
        moduleStack.add(module);
        titleStack.add(title);
        switchModule(module);
    }

    /**
     * 换到另一个模块（或综合结果）。各模块的行类型是布局 id，不同模块可能共用同一个布局而
     * 行对象的类不同，所以切换时清掉回收池，不让上一个模块建的行被新模块拿去绑定。
     */
    private void switchModule(SearchableModule module) {
        resultList.setAdapter(null);
        resultList.getRecycledViewPool().clear();
        adapter.setSingleModule(module);
        resultList.setAdapter(adapter);
        updateView();
    }

    @Override
    public void onSearchResultChanged() {
        if (adapter != null) {
            adapter.refresh();
            updateView();
        }
    }

    @Override
    public void onSubSearchStart(SearchableModule parentModule, SubSearchableModule subModule, String title) {
        pushModule(subModule, TextUtils.isEmpty(subModule.getTitle()) ? title : subModule.getTitle());
        searchManager.searchSubModule(subModule);
    }

    private void updateView() {
        if (subTitleView == null) {
            return;
        }
        if (titleStack.isEmpty()) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(titleStack.get(titleStack.size() - 1));
        }
        // The empty message appears only when there are no rows for a non-blank keyword; a blank
        // keyword shows an empty list instead.
        boolean empty = adapter.isEmpty() && !TextUtils.isEmpty(searchManager.getKeyword());
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        resultList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // searchManager.destroy cancels every module and drops the listener, so late results no
        // longer reach this fragment.
        PickManager.getInstance().removeCheckObserver(checkObserver);
        searchManager.destroy();
        super.onDestroy();
    }
}
