package cn.edu.evlario.nbc.ui.widget.searchx;

/**
 * 可以放进搜索容器、由外部搜索框驱动的 Fragment。
 */
public interface SearchSupportFragment {
    /**
     * 按关键词搜索；空关键词清空结果。
     */
    void search(String keyword);

    /**
     * 返回键先交给 Fragment，返回 true 表示已处理（例如退出下一级搜索）。
     */
    boolean onBackPressed();
}
