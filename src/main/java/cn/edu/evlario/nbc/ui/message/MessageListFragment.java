package cn.edu.evlario.nbc.ui.message;

import android.content.Intent;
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

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.bean.MessageCenterBean;
import cn.edu.evlario.nbc.ui.message.adapter.MessageMultiAdapter;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.HttpUtils;
import cn.edu.evlario.nbc.ui.widget.CommonPopupWindow;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rongcloud.moment.kit.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jingbin.library.ByRecyclerView;
import me.jingbin.library.decoration.SpacesItemDecoration;

public class MessageListFragment extends Fragment {

    private ByRecyclerView recyclerView;
    private MessageMultiAdapter mAdapter;
    private String category = "";
    /**
     * Not a page number. 0 requests the first page. Any other value is the id of the last loaded
     * item, sent as "id".
     */
    private int lastId = 0;
    private int pageSize = 10;
    private Gson gson = new Gson();
    private CommonPopupWindow popWindow;
    private int viewType = 0;
    /**
     * When true, the next response replaces the adapter data. When false, it is appended.
     */
    private boolean refreshFlag = true;

    // 消息通知数据列表
    private List<MessageCenterBean.NoticeListByPageBean> noticeList = new ArrayList<>();
    // 待办消息数据列表
    private List<MessageCenterBean.NoticeListByPageBean> todoList = new ArrayList<>();
    // 待办 通知 未读数量
    private List<MessageCenterBean.UnifyNoticeNumBean> noticeNumList = new ArrayList<>();
    private boolean isFirst = true;

    /**
     * 待办|通知消息列表
     * @param category todo代办  notice通知
     */
    public static MessageListFragment newInstance(String category, int viewType) {
        Bundle args = new Bundle();
        MessageListFragment fragment = new MessageListFragment();
        args.putString("category", category);
        args.putInt("viewType", viewType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString("category");
            viewType = getArguments().getInt("viewType");
        }
        // Only "viewType" is read from the result. "tabIndex" is ignored.
        getChildFragmentManager().setFragmentResultListener("pattern", this, (requestKey, result) -> {
            int viewType = result.getInt("viewType");
            mAdapter.setViewType(viewType);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.rce_fragment_message_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_message);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before the fetch, because the response callback writes into it.
        initAdapter();
        // A recreated view starts again from the first page, which replaces the rows.
        lastId = 0;
        refreshFlag = true;
        getNoticeListData(category);
    }

    @Override
    public void onResume() {
        super.onResume();
        RLog.e("onResume--", "11111");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirst = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // The divider decoration is added only for viewType 1.
        if (viewType == 1) {
            SpacesItemDecoration decoration = new SpacesItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL, 1);
            decoration.setParam(R.color.color_list_item_hover, 2, 20, 20);
            recyclerView.addItemDecoration(decoration);
        }

        if (TextUtils.equals("todo", category)) {
            mAdapter = new MessageMultiAdapter(todoList);
        } else {
            mAdapter = new MessageMultiAdapter(noticeList);
        }
        mAdapter.setViewType(viewType);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnRefreshListener(() -> {
            // A pull-to-refresh resets the cursor and switches to replace mode.
            lastId = 0;
            refreshFlag = true;
            getNoticeListData(category);
        });
        recyclerView.setOnLoadMoreListener(() -> {
            // 以当前列表最后一条的id作为下一页的起点
            if (TextUtils.equals("todo", category)) {
                // Nothing has loaded yet, so there is no cursor to continue from and no request is
                // made.
                if (todoList == null || todoList.size() == 0) {
                    return;
                }
                // For example, if the last item has id 57, the next request sends id=57.
                lastId = todoList.get(todoList.size() - 1).getId();
            } else {
                if (noticeList == null || noticeList.size() == 0) {
                    return;
                }
                lastId = noticeList.get(noticeList.size() - 1).getId();
            }
            refreshFlag = false;
            getNoticeListData(category);
        });
        recyclerView.setOnItemClickListener((view, position) -> {
            if (mAdapter == null) {
                return;
            }
            readStatus(position);
        });
        recyclerView.setOnItemChildClickListener((view, position) -> {
            View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_list_delete, null);
            TextView tv = popView.findViewById(R.id.tv_delete);
            tv.setOnClickListener(v -> {
                popWindow.dissmiss();
                showDeleteDialog(position);
            });
            popWindow = new CommonPopupWindow.PopupWindowBuilder(getContext()).setView(popView)
                    .setFocusable(true).setOutsideTouchable(true).create();
            // The popup is shifted left by its own width minus 20 px and 10 px down from the
            // tapped child view.
            popWindow.showAsDropDown(view, -popWindow.getWidth()+20, 10);
        });
    }

    private void showDeleteDialog(final int position) {
        PromptDialog dialog = PromptDialog.newInstance(getContext(), "", "是否确定删除?");
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                requestDelete(position);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        dialog.show();
    }

    /**
     * 获取列表数据
     */
    public void getNoticeListData(final String category) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.equals("todo", category)) {
            map.put("type", String.valueOf(1));
        } else {
            map.put("type", String.valueOf(0));
        }
        map.put("id", String.valueOf(lastId));
        map.put("pageSize", String.valueOf(pageSize));
        HttpUtils.getInstance().get("/api/unify/notice", map, new HttpUtils.DataCallBack<MessageCenterBean>() {
            @Override
            public void onSuccess(MessageCenterBean bean) {
                // Posted to MessageCenterFragment.onEventMainThread to refresh the tab labels.
                if (bean.getTunifyNoticeNum() != null) {
                    noticeNumList = bean.getTunifyNoticeNum();
                    EventBus.getDefault().post(bean.getTunifyNoticeNum());
                }

                if (TextUtils.equals("notice", category)) {
                    noticeList = bean.getNoticeListByPage();
                    updateNoticeView();
                } else {
                    todoList = bean.getNoticeListByPage();
                    updateTodoView();
                }
            }

            @Override
            public void onError(int code, String message) {
                RLog.e("onError", message);
                if (!refreshFlag) {
                    recyclerView.loadMoreFail();
                }
            }
        });
    }

    /**
     * 更新 通知 列表
     */
    private void updateNoticeView() {
        // && binds tighter than ||. The branch runs for a non-empty result or for any load-more
        // request. An empty first page shows the empty-state layout.
        if (noticeList != null && noticeList.size() != 0
                || lastId != 0) {
            recyclerView.setStateViewEnabled(false);
            if (refreshFlag) {
                mAdapter.setNewData(noticeList);
            } else {
                // A page shorter than pageSize, including an empty or missing one, ends loading
                // more.
                if (noticeList == null || noticeList.size() < pageSize) {
                    recyclerView.loadMoreEnd();
                } else {
                    recyclerView.loadMoreComplete();
                }
                mAdapter.addAll(noticeList);
            }
        } else {
            mAdapter.setPageData(true, noticeList, R.layout.state_empty_view);
        }
    }

    /**
     * 更新 待办 列表
     */
    private void updateTodoView() {
        if (todoList != null && todoList.size() != 0
                || lastId != 0) {
            recyclerView.setStateViewEnabled(false);
            if (refreshFlag) {
                mAdapter.setNewData(todoList);
            } else {
                if (todoList == null || todoList.size() < pageSize) {
                    recyclerView.loadMoreEnd();
                } else {
                    recyclerView.loadMoreComplete();
                }
                mAdapter.addAll(todoList);
            }
        } else {
            mAdapter.setPageData(true, todoList, R.layout.state_empty_view);
        }
    }

    /**
     * 已读状态更新
     */
    private void readStatus(final int position) {
        Map<String, Object> map = new HashMap<>();
        // The item is looked up by adapter position when the click happens.
        map.put("uid", mAdapter.getItemData(position).getUid());
        HttpUtils.getInstance().put("/api/unify/notice/read", map, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object bean) {
                EventBus.getDefault().post(new TodoNoticeEvent.UnReadCountEvent());
                // The item is read again by position when the response arrives.
                mAdapter.refreshNotifyItemChanged(position, mAdapter.getItemData(position).getReadFlag());
                getAppToken(mAdapter.getItemData(position).getUrl(), mAdapter.getItemData(position).getAppUid());
            }

            @Override
            public void onError(int code, String message) {
                // The app is opened even when marking the item as read fails.
                getAppToken(mAdapter.getItemData(position).getUrl(), mAdapter.getItemData(position).getAppUid());
            }
        });
    }

    /**
     * 获取应用token
     * @param url
     * @param appUid
     */
    private void getAppToken(final String url, String appUid) {
        HttpUtils.getInstance().get("/api/apps/getAppToken/" + appUid, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object bean) {
                // The screen was left before the reply came: there is nothing to open.
                if (getActivity() == null) {
                    return;
                }
                // The token is stored under "Token" before the page opens.
                SPUtils.put(getContext(), "Token", bean.toString());
                // An empty url shows a toast and opens nothing.
                if (TextUtils.isEmpty(url)) {
                    SystemUtils.showMomentToast(getContext(), "无相关应用");
                    return;
                }
                Intent intent = new Intent(getActivity(), RceWebViewActivity.class);
                intent.putExtra(Const.URL, url);
                startActivity(intent);
            }

            @Override
            public void onError(int code, String message) {
                if (getActivity() == null) {
                    return;
                }
                // On error no token is stored, but the url still opens, even if it is empty.
                Intent intent = new Intent(getActivity(), RceWebViewActivity.class);
                intent.putExtra(Const.URL, url);
                startActivity(intent);
            }
        });
    }

    /**
     * 删除请求
     */
    private void requestDelete(final int position) {
        // The position was captured when the menu opened. The uid is read at that position when
        // the delete is sent.
        HttpUtils.getInstance().delete("/api/unify/notice/" + mAdapter.getItemData(position).getUid(), new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object bean) {
                if (TextUtils.equals("notice", category)) {
                    mAdapter.removeData(position);
                } else {
                    mAdapter.removeData(position);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

}
