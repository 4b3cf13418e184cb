package cn.edu.evlario.nbc.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.bean.MessageCenterBean;
import cn.edu.evlario.nbc.ui.utils.Utils;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends Fragment {
    private ViewPager2 viewPager2;
    private TabLayout tabLayout;
    private String[] tabTitles = {"待办", "通知"};
    private FragmentStateAdapter fragmentStateAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private int viewType = 0;
    private int currentTabType = 1;
    private int currentTabIndex = 0;
    /**
     * 待办|通知消息中心
     */
    public static MessageCenterFragment newInstance (){
        return new MessageCenterFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Utils.changeStatusBar(true, requireActivity());
        Utils.setLightStatusBar(requireActivity());
        return initView(inflater, container);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events are received for the whole fragment
        // lifetime, not just while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.rce_fragment_message, container, false);
        viewPager2 = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tab);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // A recreated view keeps the two pages it made first; they are still in the activity's
        // FragmentManager.
        if (fragments.isEmpty()) {
            fragments.add(MessageListFragment.newInstance("todo", viewType));
            fragments.add(MessageListFragment.newInstance("notice", viewType));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTabIndex = tab.getPosition();
                if (tab.getPosition() == 0) {
                    currentTabType = 1;
                } else {
                    currentTabType = 0;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        fragmentStateAdapter = new FragmentStateAdapter(getActivity()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Returns the held instances, so updateViewType and updateData can reach a page
                // directly by index.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };
        // The limit equals the page count, so both pages stay created while the other tab is
        // shown.
        viewPager2.setOffscreenPageLimit(fragments.size());
        // Swiping is off, so pages change only through the tabs.
        viewPager2.setUserInputEnabled(false);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                viewPager2.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        viewPager2.setAdapter(fragmentStateAdapter);
        // tabTitles must have at least as many entries as fragments. Both false flags turn off
        // auto-refresh and smooth scrolling.
        new TabLayoutMediator(tabLayout, viewPager2, false ,false, (tab, i) -> tab.setText(tabTitles[i])).attach();
    }

    /**
     * 切换列表样式
     * @param viewType
     */
    public void updateViewType(int viewType) {
        // The result is set on the current page's child FragmentManager under "pattern", where
        // that page registered its listener in onCreate.
        MessageListFragment fragment = (MessageListFragment) fragments.get(currentTabIndex);
        Bundle bundle = new Bundle();
        bundle.putInt("viewType", viewType);
        bundle.putInt("tabIndex", currentTabIndex);
        fragment.getChildFragmentManager().setFragmentResult("pattern", bundle);
    }

    /**
     * 重新刷新数据
     * @param category todo代办  notice通知
     */
    public void updateData(String category) {
        ((MessageListFragment) fragments.get(currentTabIndex)).getNoticeListData(category);
    }


    public int getCurrentTabType() {
        return currentTabType;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * Type "1" sets the label of tab 0. Any other type sets tab 1. For example, [{"1",3},{"0",5}]
     * gives "待办(3)" and "通知(5)". A tab with no matching entry keeps its old label. A null or empty
     * list resets both labels to 0.
     */
    public void onEventMainThread(List<MessageCenterBean.UnifyNoticeNumBean> bean) {
        if (bean != null && bean.size() != 0) {
            for (int i = 0; i < bean.size(); i++) {
                if (currentTabIndex == 0) {
                    if (TextUtils.equals(bean.get(i).getType(), "1")) {
                        tabLayout.getTabAt(0).setText(String.format("待办(%s)", bean.get(i).getNum()));
                    } else {
                        tabLayout.getTabAt(1).setText(String.format("通知(%s)", bean.get(i).getNum()));
                    }
                } else {
                    if (TextUtils.equals(bean.get(i).getType(), "1")) {
                        tabLayout.getTabAt(0).setText(String.format("待办(%s)", bean.get(i).getNum()));
                    } else {
                        tabLayout.getTabAt(1).setText(String.format("通知(%s)", bean.get(i).getNum()));
                    }
                }
            }
            EventBus.getDefault().post(new TodoNoticeEvent.UnReadCountEvent());
        } else {
            tabLayout.getTabAt(0).setText(String.format("待办(%s)", 0));
            tabLayout.getTabAt(1).setText(String.format("通知(%s)", 0));
        }
    }

}
