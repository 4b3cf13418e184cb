package cn.edu.evlario.nbc.ui.search;

/**
 * 搜索框的事件。
 */
public interface SearchBarListener {
    /**
     * 输入框内容变为非空的 content。
     */
    void onSearchStart(String content);

    /**
     * 输入框被清空（点清除按钮或删光文字）。
     */
    void onClearButtonClick();

    /**
     * 软键盘上的“搜索”键。
     */
    void onSoftSearchKeyClick();
}
