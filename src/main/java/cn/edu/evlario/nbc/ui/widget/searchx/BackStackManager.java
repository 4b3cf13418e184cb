/*
 * Adds a fragment into a given container of the supplied fragment manager and records the
 * transaction on the back stack under the same tag, so a back press pops that page.
 */
package cn.edu.evlario.nbc.ui.widget.searchx;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 在搜索容器里压入下一层页面（例如部门成员），返回键逐层退出。
 */
public class BackStackManager {
    private final FragmentManager fragmentManager;

    public BackStackManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void push(int containerViewId, Fragment fragment, String tag) {
        fragmentManager.beginTransaction()
                .add(containerViewId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }
}
