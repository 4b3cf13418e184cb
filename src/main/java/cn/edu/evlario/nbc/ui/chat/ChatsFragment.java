package cn.edu.evlario.nbc.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.chat.provider.RceChatsListAdapter;
import cn.edu.evlario.nbc.ui.utils.PermissonBean;

import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.LoginStatusBar;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchCenterActivity;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.DevicesManagerTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Conversation list screen. It adds a login-status header, brings top and mute flags into line
 * with the conversation info stored in the database, and reports a total unread count to one
 * listener.
 */
public class ChatsFragment extends ConversationListFragment implements ConversationTask
        .ConversationStateChangedObserver, IMTask.ConnectStateObserver
{
    /**
     * Receives the total unread count. It is set through addUnreadMessageListener, and only one
     * listener is held at a time.
     */
    public interface IUnreadMessageListener
    {
        void onCountChanged(int count);
    }

    private final static String TAG = "wzl";
    /**
     * Becomes true once the first database sync of conversation state has run. Until then, every
     * received message whose event reports left == 0 starts another sync.
     */
    private boolean finishInitConversationList = false;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ListView listView;
    private LoginStatusBar loginStatusBar;
    private LinearLayout rcEditLl;
    private ConversationListAdapter listAdapter;
    private IUnreadMessageListener unreadMessageListener;
    private String msgFlag="0";

    /**
     * These types are the ones the list shows. Each one also becomes a query parameter with the
     * value "false" in the list URI that init builds.
     */
    private Conversation.ConversationType[] configuredConversationTypes = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP, Conversation.ConversationType.PUBLIC_SERVICE,
            Conversation.ConversationType.APP_PUBLIC_SERVICE};

    /**
     * Call this before the fragment is shown. It sets the list URI and registers this fragment for
     * conversation-state and connection-state changes. onDestroy removes both registrations.
     */
    public void init(Context context)
    {
        Uri.Builder uriBuilder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon();
        uriBuilder.appendPath("conversationlist");

        for (Conversation.ConversationType type : configuredConversationTypes)
        {
            uriBuilder.appendQueryParameter(type.getName(), "false");
        }

        setUri(uriBuilder.build());

        ConversationTask.getInstance().addConversationStateChangedObserver(this);
        IMTask.getInstance().addConnectStateObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Utils.changeStatusBar(true, getActivity());
        Utils.setLightStatusBar(getActivity());
        // listView is kept for disableListClick and enableListClick, so those can only be used
        // after this has run.
        listView = view.findViewById(R.id.rc_list);
        rcEditLl = view.findViewById(R.id.rc_edit_ll);
        rcEditLl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i=new Intent(getContext(), SearchCenterActivity.class);
                getContext().startActivity(i);
            }
        });
    }

    @Override
    protected List<View> onAddHeaderView()
    {
        List<View> headerViews = super.onAddHeaderView();
        loginStatusBar = new LoginStatusBar(getContext());
        loginStatusBar.initLoginState(AuthTask.getInstance().getLoginStatuses());
        // Only the "multiclient" scope is read. There, each "mobile_notify" entry sets the global
        // DevicesManagerTask.isNotification flag, and the last such entry wins.
        // Boolean.parseBoolean turns any value other than a case-insensitive "true" into false.
        // Other scopes leave the flag unchanged.
        DevicesManagerTask.getInstance().getDevicesManagerStatus(new
                                                                         SimpleResultCallback<DevicesManagerStatusInfo>()
        {
            @Override
            public void onSuccessOnUiThread(DevicesManagerStatusInfo devicesManagerStatusInfo)
            {
                if (devicesManagerStatusInfo.getScope().equals("multiclient"))
                {
                    if (devicesManagerStatusInfo.getData().size() > 0)
                    {
                        for (DevicesManagerStatusInfo.DataBean dataBean : devicesManagerStatusInfo.getData())
                        {
                            if (dataBean.getName().equals("mobile_notify"))
                            {
                                DevicesManagerTask.isNotification = Boolean.parseBoolean(dataBean.getValue());
                            }
                        }
                    }
                }
            }
        });

        // Index 0 places the login status bar above any headers the base class returned.
        headerViews.add(0, loginStatusBar);
        return headerViews;
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus)
    {
        // Connection changes can arrive before onAddHeaderView has created the bar.
        if (loginStatusBar != null)
        {
            loginStatusBar.onConnectStatusChanged(connectionStatus);
        }
    }

    @Override
    public void onChanged(List<ConversationInfo> conversationInfoList)
    {
        // The given list is not applied. Any change triggers a full resync from the database
        // instead.
        updateConversationStatus();
    }

    public Conversation.ConversationType[] getConversationTypes()
    {
        return configuredConversationTypes;
    }

    @Override
    public void onEventMainThread(Event.OnReceiveMessageEvent event)
    {
        // A join-verification notice arrives as a private message. If the sender has no private
        // conversation in the list and the notice carries no group id, the conversation is removed
        // and the base handler never sees the message.
        if (event.getMessage().getContent() instanceof GroupJoinVerifyNotifyMessage)
        {
            GroupJoinVerifyNotifyMessage content = (GroupJoinVerifyNotifyMessage) event.getMessage().getContent();
            if (listAdapter.findPosition(Conversation.ConversationType.PRIVATE, event.getMessage().getTargetId()) == -1)
            {
                if (content.getLastReceiverInfo() == null || TextUtils.isEmpty(content.getLastReceiverInfo().getGroupId()))
                {
                    IMTask.IMKitApi.removeConversation(Conversation.ConversationType.PRIVATE,
                            event.getMessage().getTargetId(), null);
                    return;
                }
            }
            // CLEAR_UNREAD notices are also withheld from the base handler, so they leave the list
            // unchanged.
            if (content.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD)
            {
                return;
            }
        }
        super.onEventMainThread(event);

        if (event.getMessage().getContent() instanceof GroupMemberChangedNotifyMessage)
        {
            GroupMemberChangedNotifyMessage content = (GroupMemberChangedNotifyMessage) event.getMessage().getContent();
            // A quit action whose target users include the current user removes that group
            // conversation.
            boolean removedSelfFromGroup = content.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId());
            if (content.getActionType().equals(GroupMemberChangedNotifyMessage.GroupActionType.ACTION_QUIT) && removedSelfFromGroup)
            {
                IMTask.IMKitApi.removeConversation(Conversation.ConversationType.GROUP,
                        content.getGroupId(), null);
            }
        }
        else if (event.getMessage().getContent() instanceof GroupNotifyMessage)
        {
            GroupNotifyMessage message = (GroupNotifyMessage) event.getMessage().getContent();
            if (message.getActionType().equals(GroupNotifyMessage.GroupActionType.ACTION_DISMISS))
            {
                // On dismissal, the conversation is removed for every group type except CUSTOM. A
                // CUSTOM group's conversation is removed only when the current user performed the
                // dismissal.
                if (message.getGroupType() != GroupInfo.GroupType.CUSTOM ||
                        CacheTask.getInstance().getUserId().equals(message.getOperatorId()))
                {
                    IMTask.IMKitApi.removeConversation(Conversation.ConversationType.GROUP
                            , message.getGroupId(), null);
                }
            }
        }

        //会话列表尚未初始化完成时，更新会话状态
        if (event.getLeft() == 0 && !finishInitConversationList)
        {
            updateConversationStatus();
        }
    }

    @Override
    public void onFinishLoadConversationList(int left)
    {
        // left counts the conversations still to load. Syncing and counting run only once the
        // whole list has loaded.
        if (left == 0)
        {
            updateConversationStatus();
            getGroupJoinVerificationUnReadCount();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        UIConversation uiConversation = (UIConversation)parent.getAdapter().getItem(position);
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public void onPortraitItemClick(View v, UIConversation data)
    {
        super.onPortraitItemClick(v, data);
    }

    /**
     * userWork defaults to "0". The result is true for userWork "0" with any flag other than "0",
     * or for userWork "1" with flag "2". For example, ("0","1") gives true and ("1","1") gives
     * false.
     */
    private boolean isShowHint(Context context, String flag) {
        String userWork = (String) SPUtils.get(context, "userWork", "0");
        Log.d(ChatsFragment.TAG, "msgFlag==" + flag);
        Log.d(ChatsFragment.TAG, "userWork=====" + userWork);
        return (TextUtils.equals(userWork, "0") && !TextUtils.equals(flag, "0")) || (TextUtils.equals(userWork, "1") && TextUtils.equals(flag, "2"));
    }

    /**
     * Returns the server's messageFlag as a string, or "-1" when the cookie string is empty or an
     * IOException occurs. execute() blocks, so this must stay off the main thread. Connect and
     * read each time out after 500 ms.
     */
    private String getUserStatus(final String userId){

        String url = (String) SPUtils.get(getContext(), "ipAddress", "https://app.campus.example/api/") + "user/getUserStatusById/" + userId;

        if (TextUtils.isEmpty(url))
        {
            return "-1";
        }
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(500, TimeUnit.MILLISECONDS)
                .readTimeout(500, TimeUnit.MILLISECONDS)
                .build();

        String cookie= CacheTask.getInstance().getCookie()+"";

        if(cookie.equals("")){
            return "-1";
        }
        RLog.d(ChatsFragment.TAG,"===chatfragment cookie present==");
        Request request = new Request.Builder()
                .url(url)
                .header("Cookie",cookie)
                .get()
                .build();
        try {

            Response response =  okHttpClient.newCall(request).execute();
            String result=response.body().string();
            RLog.d(ChatsFragment.TAG,"===chat getuserstatus result=="+result);

            Gson gson = new Gson();
            PermissonBean permissonBean=gson.fromJson(result,PermissonBean.class);

            return String.valueOf(permissonBean.getResult().getMessageFlag());

        }catch (IOException e){
            e.printStackTrace();
            Log.e(ChatsFragment.TAG,"===error==="+e.getMessage());
        }
        return "-1";
    }

    private void updateConversationStatus()
    {
        // With an empty list nothing is synced and finishInitConversationList stays false, so
        // later messages keep retrying.
        if (listAdapter != null && listAdapter.getCount() > 0)
        {
            ConversationTask.getInstance().getConversationInfoListFromDb(new
                                                                                 SimpleResultCallback<ArrayList<ConversationInfo>>()
            {
                @Override
                public void onSuccessOnUiThread(ArrayList<ConversationInfo> conversationInfos)
                {
                    finishInitConversationList = true;
                    for (int i = 0; i < listAdapter.getCount(); i++)
                    {
                        UIConversation conversation = listAdapter.getItem(i);

                        boolean hasFound = false;
                        for (ConversationInfo info : conversationInfos)
                        {
                            // A match needs both the type value and the target id to agree.
                            if (info.getConversationType() == conversation.getConversationType().getValue() && info.getTargetId().equals
                                    (conversation.getConversationTargetId()))
                            {
                                // The top flag is re-applied for every matched conversation.
                                // Notification status is written only when it differs from what
                                // the list shows.
                                IMTask.IMKitApi.setConversationToTop(conversation.getConversationType(), info.getTargetId(),
                                        info.isTop(), null);
                                Conversation.ConversationNotificationStatus status = info.isMute() ?
                                        Conversation.ConversationNotificationStatus.DO_NOT_DISTURB :
                                        Conversation.ConversationNotificationStatus.NOTIFY;
                                if (!status.equals(conversation.getNotificationStatus()))
                                {
                                    IMTask.IMKitApi.syncConversationNotificationStatus(conversation.getConversationType(),
                                            info.getTargetId(), status, null);
                                }
                                hasFound = true;
                                break;
                            }
                        }

                        // A conversation that has no database record loses its top flag. One that
                        // is not on top is left alone.
                        if (!hasFound && conversation.isTop())
                        {
                            IMTask.IMKitApi.setConversationToTop(conversation.getConversationType(), conversation
                                    .getConversationTargetId(), false, null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onUIConversationCreated(final UIConversation uiConversation)
    {
        // A group conversation stores its group type as the item's extra once the fetch returns,
        // and the row is then redrawn.
        if (uiConversation.getConversationType().equals(Conversation.ConversationType.GROUP))
        {
            GroupTask.getInstance().getGroupInfo(uiConversation.getConversationTargetId(), new SimpleResultCallback<GroupInfo>()
            {
                @Override
                public void onSuccessOnUiThread(GroupInfo groupInfo)
                {
                    uiConversation.setExtra(groupInfo.getType().toString());
                    updateListItem(uiConversation);
                }
            });
        }
        // Only conversations not already on top are checked, so this path can set the top flag but
        // never clears it.
        if (!uiConversation.isTop())
        {
            ConversationTask.getInstance().isTop(uiConversation.getConversationTargetId(),
                    uiConversation.getConversationType(), new SimpleResultCallback<Boolean>()
            {
                @Override
                public void onSuccessOnUiThread(Boolean aBoolean)
                {
                    if (aBoolean)
                    {
                        uiConversation.setTop(true);
                        IMTask.IMKitApi.setConversationToTop(uiConversation.getConversationType(), uiConversation
                                .getConversationTargetId(), true, null);
                    }
                }
            });
        }

    }

    @Override
    public void onUnreadCountChanged()
    {
        if (unreadMessageListener != null)
        {
            unreadMessageListener.onCountChanged(getUnreadCount());
        }
    }

    private void getGroupJoinVerificationUnReadCount()
    {
        // When the approval robot's conversation is listed, the pending join-request count is
        // added to the unread total. The base count is taken before the request, for example 5
        // unread plus 3 pending gives 8. On failure no count is reported.
        if (listAdapter.findPosition(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId()) >= 0)
        {
            final int currentUnreadCount = getUnreadCount();
            GroupTask.getInstance().getJoinReceiverUnreadCount(new SimpleResultCallback<Integer>()
            {
                @Override
                public void onSuccessOnUiThread(Integer integer)
                {
                    //所有未读消息数+申请群组邀请的未处理的消息数
                    int unReadCount = currentUnreadCount + integer;
                    if (unreadMessageListener != null)
                    {
                        unreadMessageListener.onCountChanged(unReadCount);
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode)
                {
                    super.onFailOnUiThread(errorCode);
                }
            });
        }
        else
        {
            if (unreadMessageListener != null)
            {
                unreadMessageListener.onCountChanged(getUnreadCount());
            }
        }
    }

    /**
     * Only NOTIFY conversations are summed. For example, NOTIFY items with 3 and 4 unread plus a
     * do-not-disturb item with 10 give 7.
     */
    private int getUnreadCount()
    {
        int count = 0;
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            UIConversation conversation = listAdapter.getItem(i);
            if (conversation.getNotificationStatus().equals(Conversation.ConversationNotificationStatus.NOTIFY))
            {
                count += conversation.getUnReadMessageCount();
            }
        }
        return count;
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context)
    {
        // The adapter is kept for findPosition and counting. Several handlers use it without a
        // null check, so they rely on this having run.
        listAdapter = new RceChatsListAdapter(context);
        return listAdapter;
    }

    public void disableListClick()
    {
        // Only the first disable saves the listener, so repeated disables don't overwrite it with
        // null. Calling enable before any disable sets a null listener.
        if (onItemClickListener == null)
        {
            onItemClickListener = listView.getOnItemClickListener();
        }
        listView.setOnItemClickListener(null);
    }

    public void enableListClick()
    {
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void addUnreadMessageListener(IUnreadMessageListener listener)
    {
        // Replaces any earlier listener. Passing null stops the updates.
        unreadMessageListener = listener;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registrations made in init, plus the EventBus subscription.
        ConversationTask.getInstance().removeConversationStateChangedObserver(this);
        IMTask.getInstance().removeConnectStateObserver(this);
        EventBus.getDefault().unregister(this);
    }

    //别名更改
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.AliasChangedEvent event)
    {
        if (listAdapter != null && listAdapter.getCount() > 0)
        {
            for (int i = 0; i < listAdapter.getCount(); i++)
            {
                UIConversation conversation = listAdapter.getItem(i);
                if (conversation != null)
                {
                    // The cached group user info is refreshed only for group conversations whose
                    // last sender is the renamed user.
                    if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)
                            && (conversation.getConversationSenderId() != null) && (conversation.getConversationSenderId()
                            .equals(event.getUserId())))
                    {
                        GroupUserInfo info = new GroupUserInfo(conversation.getConversationTargetId(), event.getUserId(), event.getAlias());
                        IMTask.IMKitApi.refreshGroupUserInfoCache(info);
                    }
                }
            }
        }
    }

    //清除审批未读数
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.ClearApprovalUnreadCount event)
    {
        listAdapter.notifyDataSetChanged();
        // This recount covers NOTIFY conversations only. It does not add the pending join-request
        // count.
        onUnreadCountChanged();
    }

    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.GroupMemberInfoUpdateEvent event)
    {
        // Only the approval robot's conversation gets the new member info, and the list is redrawn
        // afterwards.
        if (listAdapter.findPosition(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId()) >= 0)
        {
            for (int i = 0; i < listAdapter.getCount(); i++)
            {
                UIConversation conversation = listAdapter.getItem(i);
                if (conversation.getConversationTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId()))
                {
                    conversation.updateConversation(new GroupUserInfo(event.getGroupId(), event.getUserId(), event.getNickname()));
                    break;
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.GroupMemberChangeEvent event)
    {
        int position = listAdapter.findPosition(Conversation.ConversationType.GROUP, event.getTargetId());
        if (position >= 0)
        {
            UIConversation conversation = listAdapter.getItem(position);
            // When the changed message is the group's latest one, it is handled like a delete so
            // the preview updates.
            if (conversation.getLatestMessageId() == event.getMessageId())
            {
                int[] messageIds = {event.getMessageId()};
                onEventMainThread(new Event.MessageDeleteEvent(messageIds));
            }
        }
    }

    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.LoginStatusEvent event)
    {
        if (loginStatusBar != null)
        {
            loginStatusBar.onReceiveLoginStatusEvent(event);
        }
    }

    public void onEventMainThread(final PresenceNotificationMessage presenceNotificationMessage)
    {
        if (loginStatusBar != null)
        {
            loginStatusBar.onReceivePresenceNotificationEvent(presenceNotificationMessage);
        }
    }
}
