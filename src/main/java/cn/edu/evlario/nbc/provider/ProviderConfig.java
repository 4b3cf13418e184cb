/*
 * Registers this app's custom message types, message and conversation-list renderers, click
 * handlers, a message interceptor, long-press menu actions and chat input plugins with the IM kit,
 * keeping everything in static state. init registers the types first and then their templates. It
 * then installs the click listener, the interceptor that removes group leave and kick notices for
 * members who had no part in them, and the forward and copy long-press actions.
 * configExtensionModule runs last; it swaps out the default extension module and filters plugins
 * for each conversation. Optional extension modules and forward listeners live in static fields
 * filled by setters, and getReminderMessage turns error codes into localized text on its own.
 */
package cn.edu.evlario.nbc.provider;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.config.RedpacketModule;
import cn.edu.evlario.nbc.config.RemoteControlModule;
import cn.edu.evlario.nbc.config.SightModule;
import cn.edu.evlario.nbc.qrcode.qrcodemanager.QRCodeManager;
import cn.edu.evlario.nbc.reference.ReferenceMessage;
import cn.edu.evlario.nbc.reference.ReferenceMessageItemProvider;
import cn.edu.evlario.nbc.ui.call.CallContext;
import cn.edu.evlario.nbc.ui.chat.MessageZoomActivity;
import cn.edu.evlario.nbc.ui.chat.PublicServiceChatDetailActivity;
import cn.edu.evlario.nbc.ui.chat.provider.GroupChatItemProvider;
import cn.edu.evlario.nbc.ui.chat.provider.PrivateChatItemProvider;
import cn.edu.evlario.nbc.ui.chat.provider.RceEncryptedChatItemProvider;
import cn.edu.evlario.nbc.ui.chat.provider.TestMessageItemProvider;
import cn.edu.evlario.nbc.ui.contact.UserDetailActivity;
import cn.edu.evlario.nbc.ui.forward.ForwardActivity;
import cn.edu.evlario.nbc.ui.forward.ForwardConst;
import cn.edu.evlario.nbc.ui.pin.PinAlbumBitmapCacheHelper;
import cn.edu.evlario.nbc.ui.preview.ConversationPicturesPagerActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.ApprovalMessage;
import cn.rongcloud.rce.lib.message.GroupCommandMessage;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.PublicServiceInfoUpdateMessage;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.TestMessage;
import cn.rongcloud.rce.lib.message.UserTypeChangedMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.IExtensionProxy;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongOperationPermissionUtils;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.NotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, so an instance carries no state of its own.
 */
public class ProviderConfig {
    private static final String TAG = "ProviderConfig";
    /**
     * The forward action asks these listeners in insertion order, and the first non-null message
     * it gets back is the one forwarded. This class only ever adds to the list, so a listener
     * added twice is asked twice when the first call returns null.
     */
    private static List<ForwardActionListener> forwardActionListeners = new ArrayList<>();
    /**
     * The three optional modules stay null until their setters run. configExtensionModule skips a
     * null module, so the feature is simply absent.
     */
    private static IExtensionModule contactCardExtensionModule;
    private static IExtensionModule recognizeExtensionModule;
    private static IExtensionModule sightExtensionModule;

    public ProviderConfig() {
    }

    /**
     * Set the contact card, sight and recognize extension modules through their setters before
     * calling this, because configExtensionModule only registers modules that are non-null at
     * that point.
     */
    public static void init(final Context context) {
        //注册自定义消息类型
        IMTask.IMKitApi.registerMessageType(GroupCommandMessage.class);
        // Each class registered here is a custom content type the kit can then handle. Most of
        // them also get a renderer in the template block below.
        IMTask.IMKitApi.registerMessageType(GroupNotifyMessage.class);
        IMTask.IMKitApi.registerMessageType(GroupMemberChangedNotifyMessage.class);
        IMTask.IMKitApi.registerMessageType(ApprovalMessage.class);
        IMTask.IMKitApi.registerMessageType(GroupNoticeMessage.class);
        IMTask.IMKitApi.registerMessageType(GroupJoinVerifyNotifyMessage.class);
        IMTask.IMKitApi.registerMessageType(TestMessage.class);
        IMTask.IMKitApi.registerMessageType(RCEMultiClientMessage.class);
        IMTask.IMKitApi.registerMessageType(RCEDeviceMonitorMessage.class);
        // 用户类型变更通知
        IMTask.IMKitApi.registerMessageType(UserTypeChangedMessage.class);
        //引用消息
        IMTask.IMKitApi.registerMessageType(ReferenceMessage.class);
        //公众号更新消息
        IMTask.IMKitApi.registerMessageType(PublicServiceInfoUpdateMessage.class);

        //注册自定义消息的UI Provider
        IMTask.IMKitApi.registerMessageTemplate(new GroupNotifyMessageProvider());
        IMTask.IMKitApi.registerMessageTemplate(new GroupMemberChangedNotifyMessageProvider());
        IMTask.IMKitApi.registerMessageTemplate(new ApprovalMessageItemProvider());
        IMTask.IMKitApi.registerMessageTemplate(new GroupNoticeMessageItemProvider());
        IMTask.IMKitApi.registerMessageTemplate(new GroupJoinVerifyNotifyMessageProvider());
        IMTask.IMKitApi.registerMessageTemplate(new TestMessageItemProvider());
        IMTask.IMKitApi.registerMessageTemplate(new RceRecallMessageItemProvider());
        IMTask.IMKitApi.registerMessageTemplate(new CustomerPublicServiceRichContentMessageProvider());
        IMTask.IMKitApi.registerMessageTemplate(new CustomerPublicServiceMultiRichContentMessageProvider());
        IMTask.IMKitApi.registerMessageTemplate(new ReferenceMessageItemProvider());
        IMTask.IMKitApi.registerMessageTemplate(new RceLocationMessageItemProvider());

        IMTask.IMKitApi.registerMessageTemplate(new RceInfoNtfMsgItemProvider());

        //阅后即焚
        IMTask.IMKitApi.registerMessageTemplate(new SecretChatPromptMessageProvider());
        IMTask.IMKitApi.registerMessageTemplate(new SelfDestructTimeMessageItemProvider());
        IMTask.IMKitApi.registerMessageTemplate(new SecretChatCanceledMessageItemProvider());

        //Sight消息
        try{
            // SightModule supplies both the short-video message class and its item provider. Any
            // exception while fetching or registering them is logged and swallowed, so the rest of
            // init still runs and sight messages are left without a renderer.
            IMTask.IMKitApi.registerMessageType(SightModule.getSightMessageClass());
            IMTask.IMKitApi.registerMessageTemplate(SightModule.getSightMessageItemProvider());
        } catch (Exception e) {
            RceLog.e(TAG, "Register Sight Message Exception:" + e.getMessage());
        }

        //自定义会话列表模板
        IMTask.IMKitApi.registerConversationTemplate(new PrivateChatItemProvider());
        // These are list-row renderers for private, group and encrypted conversations, separate
        // from the message-item templates above.
        IMTask.IMKitApi.registerConversationTemplate(new GroupChatItemProvider());
        IMTask.IMKitApi.registerConversationTemplate(new RceEncryptedChatItemProvider());

        //设置头像和消息的点击事件
        long mHits[] = new long[2];
        // One listener serves every conversation. Each callback returns true when it has handled
        // the event itself. The two-slot mHits array declared just above is captured here, so its
        // double-click window counts clicks from any conversation.
        IMTask.IMKitApi.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(final Context context,
                                               final Conversation.ConversationType conversationType,
                                               final UserInfo user,
                                               final String targetId) {
                // Public-service portraits open the account detail page, unless the portrait
                // belongs to the current user; that check compares user ids with the cached staff
                // info.
                if ((conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                        || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE))
                        && !user.getUserId().equals(CacheTask.getInstance().getMyStaffInfo().getUserId())) {
                    Intent intent = new Intent(context, PublicServiceChatDetailActivity.class);
                    // The detail activity gets the conversation type as its integer value, plus
                    // the target id.
                    intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
                    intent.putExtra(Const.TARGET_ID, targetId);
                    context.startActivity(intent);
                } else if(conversationType == Conversation.ConversationType.ENCRYPTED) {
                    //加密会话不打开用户详情
                } else {
                    // For every other non-encrypted type, the staff record is fetched first.
                    // Robots get nothing. For everyone else, the group nickname refresh below is
                    // started and the detail page opens at once without waiting for it.
                    UserTask.getInstance().getStaffInfo(user.getUserId(), new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(final StaffInfo staffInfo) {
                            // A robot account opens no page and refreshes no nickname, yet
                            // onUserPortraitClick still reports the click as handled.
                            if (staffInfo.getUserType() != UserType.ROBOT) {
                                if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                                    //群里需要支持群名片，所以先获取群名片后刷新
                                    GroupTask.getInstance().
                                            getGroupMemberNickNameFromServer(targetId, staffInfo.getUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
                                                @Override
                                                public void onSuccessOnUiThread(GroupSingleMemberInfo info) {
                                                    //刷新头像的同时，支持显示群名片
                                                    GroupUserInfo groupUserInfo = GroupTask.getInstance()
                                                            .getGroupUserInfo(staffInfo, info);
                                                    // When GroupTask builds no group card from the
                                                    // server reply, the cached group user info is
                                                    // checked. If its nickname differs from the staff
                                                    // name, the staff name becomes the group nickname,
                                                    // both in memory and in the database. Example: staff
                                                    // name Ann with cached nickname Annie gives a new
                                                    // card with nickname Ann; if both are Ann, nothing
                                                    // changes.
                                                    if (groupUserInfo == null) {
                                                        GroupUserInfo userInfo = RongUserInfoManager.getInstance()
                                                                .getGroupUserInfo(targetId, staffInfo.getUserId());
                                                        if (!staffInfo.getName().equals(userInfo.getNickname())) {
                                                            groupUserInfo = new GroupUserInfo(userInfo.getGroupId(),
                                                                    userInfo.getUserId(), staffInfo.getName());
                                                            //将用户名作为群昵称存到数据库中
                                                            GroupTask.getInstance().saveGroupMemberNickName2DB(targetId, staffInfo.getUserId(), staffInfo.getName());
                                                        }
                                                    }
                                                    // Only a non-null card is applied: the kit's group
                                                    // user cache is refreshed, and an event carries
                                                    // group id, user id and nickname to any list showing
                                                    // that member.
                                                    if (groupUserInfo != null) {
                                                        IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
                                                        //更新头像和昵称对应的列表
                                                        EventBus.getDefault().post(new Event.GroupMemberInfoUpdateEvent(groupUserInfo.getGroupId(),
                                                                groupUserInfo.getUserId(), groupUserInfo.getNickname()));
                                                    }
                                                }
                                            });
                                }
                                // This runs right after the nickname request is issued and before
                                // its callback, so the detail page can appear before the group
                                // card is refreshed.
                                Intent intent = new Intent(context, UserDetailActivity.class);
                                intent.putExtra(Const.USER_ID, user.getUserId());
                                context.startActivity(intent);
                            }
                        }
                    });
                }
                // Returns true on every path, including encrypted chats and robot users, so the
                // kit's own portrait handling never runs.
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context,
                                                   Conversation.ConversationType conversationType,
                                                   UserInfo userInfo, String targetId) {
                // In groups, a portrait long-press is swallowed when the member may not speak.
                // Because && binds tighter than ||, the test reads (group muted and member not
                // whitelisted) or member blacklisted. Example: unmuted group with a blacklisted
                // member gives true; muted group with a whitelisted member gives false.
                if(conversationType == Conversation.ConversationType.GROUP){
                    GroupTask.GroupMuteStatus muteStatus = GroupTask.getInstance().getGroupMuteStatus(targetId);
                    GroupMemberInfo memberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, userInfo.getUserId());
                    if(muteStatus == GroupTask.GroupMuteStatus.MUTE_ON
                            && memberInfo.getMemberMuteStatus() != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST
                            || memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST
                            ){
                        return true;
                    }
                }
                // Outside groups, and for members allowed to speak, false is returned so the
                // long-press goes on to the kit.
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // File messages go to whichever activity in this app's own package answers the
                // open-file action. The content, the full message and the current download
                // progress travel as extras.
                if (message.getContent() instanceof FileMessage) {
                    Intent intent = new Intent("io.rong.imkit.intent.action.openfile");
                    intent.setPackage(view.getContext().getPackageName());
                    intent.putExtra(Const.FILE_MESSAGE, message.getContent());
                    intent.putExtra(Const.MESSAGE, message);
                    intent.putExtra(Const.PROGRESS, ((FileMessage)message.getContent()).progress);
                    view.getContext().startActivity(intent);
                    return true;
                } else if(message.getContent() instanceof ImageMessage
                        || message.getObjectName().equals("RC:SightMsg")) {
                    // Short-video clicks are consumed but do nothing when media operation
                    // permission is not granted; image clicks skip this check.
                    if(message.getObjectName().equals("RC:SightMsg")){
                        if (!RongOperationPermissionUtils.isMediaOperationPermit(view.getContext())) {
                            return true;
                        }
                    }
                    // Images and short videos share the picture pager, which receives the whole
                    // message and works out what to show from it.
                    Intent intent = new Intent(context.getApplicationContext(), ConversationPicturesPagerActivity.class);
                    intent.putExtra(Const.MESSAGE, message);
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    /*记录最近两次点击的时间戳，两次点击间隔不超过500ms视为双击，
                      双击文本或群公告消息时放大显示
                     */
                    System.arraycopy(mHits,1,mHits,0,
                    mHits.length-1);
                    // The arraycopy shifts the older entry left, so after this write mHits[0] is
                    // the previous click and mHits[1] this one. Example: clicks at 1000 and 1400
                    // ms give 1000 >= 900, a double click; clicks at 1000 and 1600 give 1000 <
                    // 1100, so no zoom.
                    mHits[mHits.length-1] = SystemClock.uptimeMillis();
                    // Only text and group-notice messages zoom. A quick second click on any other
                    // type still updates mHits but returns false. Timestamps are not reset after a
                    // zoom, so clicks at 1000, 1400 and 1700 zoom on both the second and the
                    // third.
                    if (mHits[0] >= (mHits[mHits.length-1]-500)
                            && (message.getContent() instanceof TextMessage || message.getContent() instanceof GroupNoticeMessage)) {
                        Intent intent = new Intent(context, MessageZoomActivity.class);
                        intent.putExtra(MessageZoomActivity.MESSAGEZOOM, message);
                        context.startActivity(intent);
                        // overridePendingTransition exists only on Activity, so a non-Activity
                        // context opens the zoom screen without the fade.
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                        return true;
                    }
                }
                // A single click on text or a notice, and every type not handled above, returns
                // false.
                return false;
            }

            @Override
            public boolean onMessageLongClick(final Context context, View view, final Message message) {
                // Group notifications and member-change notices consume the long-press by
                // returning true; every other message type returns false.
                if(message.getContent() instanceof GroupNotifyMessage
                        || message.getContent() instanceof GroupMemberChangedNotifyMessage){
                    return true;
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s, Message message) {
                // Link clicks are never consumed here.
                return false;
            }
        });

        // The steps after the click listener have no data dependency on one another, except
        // configExtensionModule. It runs last because it reads the module fields filled by the
        // setters.
        setRceMessageInterceptor();
        //设置长按菜单项
        setMessageItemLongClickAction(context);
        //扫码管理类初始化
        new QRCodeManager.Config().setVibrateMode(false).setVoiceMode(false);
        //初始化专辑图片Bitmap缓存
        PinAlbumBitmapCacheHelper.init(context);
        //音视频相关的初始化
        CallContext.init(context);
        configExtensionModule(context);
    }

    /**
     * Installs one interceptor that watches only member-change notices, and hides leave and kick
     * notices from members who had no part in them.
     */
    private static void setRceMessageInterceptor(){
        //消息interceptor
        IMTask.IMKitApi.setMessageInterceptor(new RongIM.MessageInterceptor() {
            @Override
            public boolean intercept(final Message message) {
                final MessageContent messageContent = message.getContent();

                if (messageContent instanceof GroupMemberChangedNotifyMessage) {
                    final GroupMemberChangedNotifyMessage info = (GroupMemberChangedNotifyMessage) messageContent;
                    GroupMemberChangedNotifyMessage.GroupActionType actionType = info.getActionType();
                    GroupTask.getInstance().getGroupManagerId(info.getGroupId());

                    // ACTION_KICK has no break, so kick and quit share one path. Every other
                    // action type reaches return false and the message is kept.
                    switch (actionType) {
                        case ACTION_KICK:
                            //被踢
                        case ACTION_QUIT:
                            // A notice is hidden only from a bystander: someone who is not the
                            // operator and not among the target users. Example: A kicks B while C
                            // is online; the notice is deleted on C's device and kept on A's and
                            // B's.
                            final String currentId = IMTask.IMKitApi.getCurrentUserId();
                            boolean isCurrentQuit = info.getTargetUserIds().contains(currentId);
                            if (!currentId.equals(info.getOperatorId()) && !isCurrentQuit) {
                                // deleteMessages takes an array of ids; here it holds just this
                                // message's id.
                                int[] messageIds = new int[1];
                                messageIds[0] = message.getMessageId();
                                //将数据库中的离开通知过滤掉
                                IMTask.IMLibApi.deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        // Only after a successful delete are up to three group
                                        // messages read, with -1 as the starting id. An empty or
                                        // null reply removes the whole conversation; otherwise an
                                        // event with the group id and the deleted message id lets
                                        // open views refresh.
                                        if (aBoolean) {
                                            //获取最近三条消息，若没有消息则删除该会话
                                            IMTask.IMLibApi.getHistoryMessages(Conversation.ConversationType.GROUP,
                                                    info.getGroupId(), -1, 3, new RongIMClient.ResultCallback<List<Message>>() {
                                                        @Override
                                                        public void onSuccess(List<Message> messages) {
                                                            if (null == messages || messages.size() == 0) {
                                                                //从数据库删除该会话
                                                                IMTask.IMKitApi.removeConversation(Conversation.ConversationType.GROUP, info.getGroupId(), null);
                                                            } else {
                                                                EventBus.getDefault().post(new Event.GroupMemberChangeEvent(message.getTargetId(), message.getMessageId()));
                                                            }
                                                        }

                                                        // A failed history read, like a failed delete below,
                                                        // leaves the conversation as it is and logs nothing.
                                                        @Override
                                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });

                                // Returns true at once, before the asynchronous delete finishes,
                                // so the message counts as intercepted whatever the delete's
                                // outcome.
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Replaces the kit's default extension module with this app's modules. It also installs a
     * proxy that filters input plugins and emoticon modules for each conversation.
     */
    private static void configExtensionModule(final Context context) {
        //移除默认的扩展模块
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        // Only the first DefaultExtensionModule found is unregistered, and the loop stops at once
        // so it never keeps walking a list it has just changed.
        for(IExtensionModule defaultModule : moduleList){
            if (defaultModule instanceof DefaultExtensionModule){
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                break;
            }
        }

        //PluginModule过滤器
        RongExtensionManager.setExtensionProxy(new IExtensionProxy() {

            // The proxy edits the plugin list in place, removing, inserting or reordering entries.
            // How it filters depends on the conversation: public service, the file-transfer robot,
            // or anything else.
            @Override
            public void onPreLoadPlugins(Conversation.ConversationType conversationType, String targetId, List<IPluginModule> pluginModules) {
                // Public-service chats keep only plugins whose canonical class name contains
                // ImagePlugin, SightPlugin, DefaultLocationPlugin or ContactCardPlugin, matched as
                // substrings; all others are removed through the iterator.
                if(conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                    Iterator<IPluginModule> iterator = pluginModules.iterator();
                    while(iterator.hasNext()) {
                        IPluginModule entry = iterator.next();
                        String name = entry.getClass().getCanonicalName();
                        if(name.contains("ImagePlugin") || name.contains("SightPlugin") || name.contains("DefaultLocationPlugin") || name.contains("ContactCardPlugin")) {
                            continue;
                        }
                        iterator.remove();
                    }
                } else if(targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())){
                    boolean hasLocation = false;
                    Iterator<IPluginModule> iterator = pluginModules.iterator();
                    while (iterator.hasNext()) {
                        IPluginModule pluginModule =iterator.next();
                        // A location plugin is detected by type rather than by name. It is always
                        // kept and only recorded, so a second one is not added.
                        if (pluginModule instanceof DefaultLocationPlugin) {
                            hasLocation = true;
                        } else {
                            String name = pluginModule.getClass().getCanonicalName();
                            if (!name.contains("ImagePlugin") && !name.contains("SightPlugin") && !name.contains("FilePlugin") && !name.contains("ContactCardPlugin")) {
                                iterator.remove();
                            }
                        }
                    }

                    // When no location plugin survived, a new one goes in at index 2, third in the
                    // list. List.add needs that index to be no larger than the list's current
                    // size.
                    if (!hasLocation) {
                        pluginModules.add(2, new DefaultLocationPlugin());
                    }
                } else {
                    // All other chats drop the transfer plugin, drop the red-packet module when
                    // that feature is off, and move the sight plugin into second place.
                    Iterator<IPluginModule> iterator = pluginModules.iterator();
                    IPluginModule sightPlugin = null;
                    while(iterator.hasNext()) {
                        IPluginModule entry = iterator.next();
                        //过滤插件转账功能
                        if(entry.getClass().getCanonicalName().contains("TransferAccountPlugin")) {
                            iterator.remove();
                        } else if(entry.getClass().getSimpleName().equals("JrmfExtensionModule")) {
                            if(!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)) {
                                iterator.remove();
                            }
                        } else if (entry.getClass().getSimpleName().equals("SightPlugin")) {
                            sightPlugin = entry;
                        }
                    }

                    // The sight plugin is found by exact simple name. It is removed first and then
                    // re-added at index 1, so it appears once. Example: [Sight, Image, File]
                    // becomes [Image, File] and then [Image, Sight, File].
                    if (sightPlugin != null) {
                        pluginModules.remove(sightPlugin);
                        pluginModules.add(1,sightPlugin);
                    }
                }
            }

            @Override
            public IExtensionModule onPreLoadEmoticons(Conversation.ConversationType conversationType, String targetId, IExtensionModule module) {
                // Emoticon modules whose class name contains BQMMExtensionModule come back as null
                // when CONFIG_EMOTICON is off, which drops them from this chat. Every other module
                // is returned unchanged.
                if(module.getClass().getName().contains("BQMMExtensionModule")) {
                    if(!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_EMOTICON)) {
                        return null;
                    }
                }
                return module;
            }
        });

        //按配置注销红包模块
        RedpacketModule.unregisterAccordingToConfig();
        //注册RceExtensionModule
        RceExtensionModule extensionModule = new RceExtensionModule();
        // isExtensionModuleRegistered returns true when a module with the same simple name is already
        // registered, so the negation registers only missing modules. This keeps repeated init
        // calls from adding duplicates.
        if (!isExtensionModuleRegistered(extensionModule.getClass().getSimpleName())) {
            RongExtensionManager.getInstance().registerExtensionModule(extensionModule);
        }
        //注册名片相关扩展功能
        if(contactCardExtensionModule != null) {
            // Each optional module is registered only when it was set and no module with the same
            // simple name is present. The order is contact card, sight, then recognize.
            if(!isExtensionModuleRegistered(contactCardExtensionModule.getClass().getSimpleName())) {
                RongExtensionManager.getInstance().registerExtensionModule(contactCardExtensionModule);
            }
        }
        if(sightExtensionModule != null){
            if (!isExtensionModuleRegistered(sightExtensionModule.getClass().getSimpleName())) {
                RongExtensionManager.getInstance().registerExtensionModule(sightExtensionModule);
            }
        }
        if (recognizeExtensionModule != null && !isExtensionModuleRegistered(recognizeExtensionModule.getClass().getSimpleName())) {
            RongExtensionManager.getInstance().registerExtensionModule(recognizeExtensionModule);
        }

        //注册远程控制扩展功能
        if(RemoteControlModule.isEnabled()) {
            // The remote-control module is looked up by a fixed name rather than by a class's
            // simple name. RemoteControlModule.getInstance is called only when that name is
            // missing.
            if(!isExtensionModuleRegistered("RemoteControlExtensionModule")) {
                RongExtensionManager.getInstance().registerExtensionModule(RemoteControlModule.getInstance(context));
            }
        }
    }


    /**
     * Adds a forward entry and a copy entry to the message long-press menu, both with 1 as the
     * second argument. Each entry has a filter that decides when it shows and a listener that runs
     * on tap.
     */
    private static void setMessageItemLongClickAction(Context context) {
        //转发按钮
        MessageItemLongClickAction forwardAction = new MessageItemLongClickAction.Builder().titleResId(R.string.rce_forward_message).showFilter(new MessageItemLongClickAction.Filter() {
            @Override
            public boolean filter(UIMessage message) {
                // All conditions must hold. For example, a failed text message, a voice message or
                // any message in an encrypted chat shows no forward entry.
                MessageContent messageContent = message.getContent();
                //屏蔽通知、语音、群通知、发送失败、已取消及加密会话消息的转发
                return !(messageContent instanceof NotificationMessage)
                        && !(messageContent instanceof VoiceMessage)
                        && !(messageContent instanceof GroupNotifyMessage)
                        && !(messageContent instanceof GroupMemberChangedNotifyMessage)
                        && message.getSentStatus() != Message.SentStatus.FAILED
                        && message.getSentStatus() != Message.SentStatus.CANCELED
                        && !message.getConversationType().equals(Conversation.ConversationType.ENCRYPTED);
            }
        }).actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
            @Override
            public boolean onMessageItemLongClick(Context context, UIMessage message) {
                // Registered ForwardActionListeners are asked in order, and the first non-null
                // reply becomes the message to forward.
                Message resultMsg = null;
                for(ForwardActionListener listener:forwardActionListeners){
                    resultMsg = listener.onFilterMessage(message);
                    if(resultMsg!=null){
                        break;
                    }
                }

                // A group notice overrides any listener result: its text is rewrapped as a plain
                // TextMessage with the same target and conversation type, so it is forwarded as
                // ordinary text. Otherwise, with no listener result, the message behind the UI
                // item is forwarded.
                if(message.getContent() instanceof GroupNoticeMessage){
                    TextMessage textMessage = TextMessage.obtain(((GroupNoticeMessage) message.getContent()).getContent());
                    resultMsg = Message.obtain(message.getTargetId(), message.getConversationType(), textMessage);
                }else if(resultMsg == null){
                    resultMsg = message.getMessage();
                }

                //去掉消息的@信息
                resultMsg.getContent().setMentionedInfo(null);

                // SINGLE_FORWARD marks this as a one-message forward; the chosen message travels
                // as a Parcelable extra.
                Intent forwardIntent = new Intent(context, ForwardActivity.class);
                forwardIntent.putExtra(ForwardConst.SINGLE_FORWARD, true);
                forwardIntent.putExtra(ForwardConst.FORWARD_MESSAGE, resultMsg);
                context.startActivity(forwardIntent);
                return true;
            }
        }).build();
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(forwardAction, 1);

        //复制按钮
        MessageItemLongClickAction action = new MessageItemLongClickAction.Builder().titleResId(R.string.rce_copy_message).actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
            @Override
            public boolean onMessageItemLongClick(Context context, UIMessage message) {
                // The filter below shows copy only for group notices and reference messages
                // outside encrypted chats, which is why the else branch can cast to
                // GroupNoticeMessage. Reference messages copy their edit-send text; notices copy a
                // localized prefix followed by the notice body.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if(message.getContent() instanceof ReferenceMessage){
                    clipboard.setText(((ReferenceMessage) message.getContent()).getEditSendText());
                }else{
                    clipboard.setText(context.getString(R.string.rce_group_notice_all) + ((GroupNoticeMessage) message.getContent()).getContent());
                }
                return true;
            }
        }).showFilter(new MessageItemLongClickAction.Filter() {
            @Override
            public boolean filter(UIMessage message) {
                return (message.getContent() instanceof GroupNoticeMessage
                        || message.getContent() instanceof ReferenceMessage)
                        && !message.getConversationType().equals(Conversation.ConversationType.ENCRYPTED);
            }
        }).build();
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(action, 1);
    }

    /**
     * Maps an error code to a localized reminder through an if-chain checked in order. Some codes
     * share one text: user and staff not found, and wrong or expired verify codes. Any code
     * without a dedicated string falls back to its numeric value as a decimal string.
     */
    public static String getReminderMessage(RceErrorCode rceErrorCode, Context context) {
        String msg;
        if (rceErrorCode.equals(RceErrorCode.NOT_PERMITTED)) {
            msg = context.getString(R.string.rce_not_permitted);
        } else if (rceErrorCode.equals(RceErrorCode.NOT_SUPPORT)) {
            msg = context.getString(R.string.rce_not_support);
        } else if (rceErrorCode.equals(RceErrorCode.MISC_FAILURE)) {
            msg = context.getString(R.string.rce_misc_failure);
        }  else if (rceErrorCode.equals(RceErrorCode.NOT_IMPLEMENT)) {
            msg = context.getString(R.string.rce_not_implementation);
        } else if (rceErrorCode.equals(RceErrorCode.RONG_SERVER_FAILURE)) {
            msg = context.getString(R.string.rce_service_unavailable);
        } else if (rceErrorCode.equals(RceErrorCode.INVALID_PARAMETER)) {
            msg = context.getString(R.string.rce_invalid_parameter);
        } else if (rceErrorCode.equals(RceErrorCode.USER_NOT_FOUND) || rceErrorCode.equals(RceErrorCode.STAFF_NOT_FOUND)) {
            msg = context.getString(R.string.rce_account_not_exist);
        // login 相应错误码提示
        } else if (rceErrorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
            msg = context.getString(R.string.rce_login_password_error);
        } else if (rceErrorCode.equals(RceErrorCode.USER_UNAUTHORIZED)) {
            msg = context.getString(R.string.rce_user_unauthorized);
        } else if (rceErrorCode.equals(RceErrorCode.USER_NO_LOGIN)) {
            msg = context.getString(R.string.rce_user_not_login);
        } else if (rceErrorCode.equals(RceErrorCode.USER_DISABLED)) {
            msg = context.getString(R.string.rce_user_disabled);
        } else if (rceErrorCode.equals(RceErrorCode.USER_BLOCKED)) {
            msg = context.getString(R.string.rce_account_forbidden);
        // SMS 发送验证码相应错误码提示
        } else if (rceErrorCode.equals(RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY)) {
            msg = context.getString(R.string.rce_request_frequency);
        } else if (rceErrorCode.equals(RceErrorCode.USER_INVALID_PHONE_NUMBER)) {
            msg = context.getString(R.string.rce_phone_number_format_error);
        } else if (rceErrorCode.equals(RceErrorCode.USER_VERIFY_CODE_ERROR) || rceErrorCode.equals(RceErrorCode.USER_VERIFY_CODE_OVER_TIME)) {
            msg = context.getString(R.string.rce_verify_code_invalid);
        } else if (rceErrorCode == RceErrorCode.USER_NAME_INVALID_FORMAT) {
            msg = context.getString(R.string.rce_register_invalid_name);
        } else if (rceErrorCode.equals(RceErrorCode.NETWORK_ERROR)) {
            msg = context.getString(R.string.rce_network_error);
        } else if (rceErrorCode.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {
            msg = context.getString(R.string.rce_account_locked);
        } else if (rceErrorCode.equals(RceErrorCode.UNKNOWN)) {
            msg = context.getString(R.string.rce_unknown_error);
        } else {
            msg = Integer.toString(rceErrorCode.getValue());
        }

        return msg;
    }

    /**
     * Lets other code supply a substitute message for forwarding. Returning null defers to the
     * next listener, and finally to the original message.
     */
    public interface ForwardActionListener{
        Message onFilterMessage(UIMessage message);
    }

    /**
     * Appends rather than replaces, so each call adds one more listener, kept in call order.
     */
    public static void setForwardActionListeners(ForwardActionListener forwardActionListener) {
        ProviderConfig.forwardActionListeners.add(forwardActionListener);
    }

    /**
     * Only stores the module. It is registered only if this runs before init, because
     * configExtensionModule reads the field once during init.
     */
    public static void setContactCardExtensionModule(IExtensionModule extensionModule) {
        contactCardExtensionModule = extensionModule;
    }

    /**
     * Same as the other setters: only a value set before init gets registered.
     */
    public static void setRecognizeExtensionModule(IExtensionModule extensionModule) {
        recognizeExtensionModule = extensionModule;
    }

    /**
     * A null value here means no sight extension module is registered; the sight message type
     * itself is still registered through SightModule.
     */
    public static void setSightExtensionModule(IExtensionModule extensionModule) {
        sightExtensionModule = extensionModule;
    }

    /**
     * Compares the name with each registered module's simple class name. A null or empty name
     * returns false without looking. Two different classes with the same simple name count as
     * already registered.
     */
    private static boolean isExtensionModuleRegistered(String extensionModuleName) {
        if(!TextUtils.isEmpty(extensionModuleName)){
            List<IExtensionModule> extensionModuleList = RongExtensionManager.getInstance().getExtensionModules();
            for(IExtensionModule module : extensionModuleList){
                if(module.getClass().getSimpleName().equals(extensionModuleName)){
                    return true;
                }
            }
        }
        return false;
    }
}
