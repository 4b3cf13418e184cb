/*
 * Provides a chat screen on top of the base conversation fragment, adding quoting (reference)
 * replies, watermark backgrounds, group-dismissal prompts and filtering of group quit and kick
 * notices. A long-press action fills the referenceView and sets referenceMessage.
 * onSendToggleClick then sends either a plain text message or a reference message built from that
 * quote, and clears the quote afterwards. Several handlers also clear the quote: cancel, back,
 * switching input mode, and a recall by the quoted user. Group history paging keeps its own start
 * timestamp in a field that lasts until onDestroy. The fragment registers itself as a group
 * observer and a long-click action in onCreateView/onViewCreated, and removes both in onDestroy.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.edu.evlario.nbc.reference.ReferenceMessage;
import cn.edu.evlario.nbc.reference.ReferenceView;
import cn.edu.evlario.nbc.ui.chat.provider.RceMessageListAdapter;
import cn.edu.evlario.nbc.ui.forward.ForwardClickActions;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.edu.evlario.nbc.ui.widget.WaterMark;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.ExtensionHistoryUtil;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 直接复用rce相关
 */

public class ChatFragment extends ConversationFragment implements GroupTask.GroupActionObserver {

    private static final String TAG = "ChatFragment";

    /**
     * Created in onResolveAdapter; later read by member-count updates, item refreshes and recall
     * handling, so those calls need the adapter to be resolved first.
     */
    private RceMessageListAdapter rceAdapter;
    private MessageItemLongClickAction clickActionReference;
    private RongExtension extension;
    private RelativeLayout containerView;
    private AutoRefreshListView autoRefreshListView;
    private ReferenceView referenceView;
    /**
     * The quote being composed; null means the next send is a plain TextMessage, non-null means it
     * is a ReferenceMessage.
     */
    private ReferenceMessage referenceMessage;
    /**
     * Set from the fragment URI in setMessageListWaterMark and read later by initFragment and
     * hideRceVoiceInputToggle; it stays null until that method has run.
     */
    private Conversation.ConversationType conversationType;
    private ViewGroup mContainerLayout;
    private View mVoiceInputToggle;
    private ImageView mVoiceToggle;
    // 获取远端消息的起始时间戳
    private long remoteHistoryMsgReqStartTime = -1;

    /**
     * Delegates to the extension, so calling this before onCreateView has set extension fails with
     * a NullPointerException.
     */
    public EditText getInputEditText() {
        return extension.getInputEditText();
    }

    /**
     * 初始化输入区、消息列表和引用视图
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout is cast to RelativeLayout because the reference view and watermark
        // background are both attached to this root and its children.
        containerView = (RelativeLayout)super.onCreateView(inflater, container, savedInstanceState);
        extension = (RongExtension)containerView.findViewById(R.id.rc_extension);
        getInputEditText().setBackground(getActivity().getResources()
                .getDrawable(cn.edu.evlario.nbc.R.drawable.rce_text_operation_bg));
        // These lookups are kept so the long-click handler and the switch-toggle handler can check
        // and flip voice input mode.
        mContainerLayout = (ViewGroup)extension.findViewById(R.id.rc_container_layout);
        mVoiceInputToggle = extension.findViewById(cn.edu.evlario.nbc.R.id.rc_audio_input_toggle);
        mVoiceToggle = (ImageView)extension.findViewById(cn.edu.evlario.nbc.R.id.rc_voice_toggle);
        //实例化autoRefreshListView，从消息列表布局中找到列表组件
        autoRefreshListView = (AutoRefreshListView)findViewById(
                findViewById(containerView, R.id.rc_layout_msg_list), R.id.rc_list);

        /**
         * 将自行定制的view放入rcextension所在的父布局
         * 设置reference view 所填充布局的layoutparams
         */
        ((RelativeLayout)extension.getParent()).addView(referenceView = new ReferenceView(getActivity()), 1);

        // addView at index 1 gave the view default params from its RelativeLayout parent, so the
        // cast holds; the ABOVE rule pins the quote bar just over the input extension.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)referenceView.getLayoutParams();

        layoutParams.addRule(RelativeLayout.ABOVE, R.id.rc_extension);

        referenceView.setLayoutParams(layoutParams);

        // Hidden until a message is quoted; the long-click handler makes it visible after a 200 ms
        // delay.
        referenceView.setVisibility(View.GONE);

        //取消引用时清空引用内容
        referenceView.setCancelListener(new ReferenceView.CancelListener() {
            @Override
            public void cancelClick() {
                if (referenceView != null) {
                    referenceView.clearReference();
                }
                referenceMessage = null;
            }
        });

        //设置群组操作的监听器
        GroupTask.getInstance().addGroupActionObserver(ChatFragment.this);
        //设置聊天界面的背景
        setMessageListWaterMark();

        extension.getInputEditText().setMinHeight(getResources()
                .getDimensionPixelSize(cn.edu.evlario.nbc.R.dimen.rce_dimen_size_36));
        return containerView;
    }

    /**
     * 注册消息长按的引用操作
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the "reference" long-press action; its filter decides which bubbles offer it and
        // its listener loads the quote.
        clickActionReference = new MessageItemLongClickAction.Builder()
                .titleResId(cn.edu.evlario.nbc.R.string.rce_reference)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(final Context context, final UIMessage message) {
                        // setMessageContent returns null when the message cannot be quoted, in
                        // which case nothing else happens but the long press is still reported as
                        // handled.
                        referenceMessage = referenceView.setMessageContent(message);
                        if (referenceMessage != null) {
                            if (extension != null) {
                                extension.collapseExtension();
                            }
                            //当处于语音输入状态的时候，要单击语音切换按钮，关闭语音输入转文字输入开启引用
                            if (mVoiceInputToggle.getVisibility() == View.VISIBLE) {
                                // Clicking the voice toggle programmatically switches from voice
                                // input back to the text box, so the quote has a text field to
                                // attach to.
                                mVoiceToggle.performClick();
                            }
                            //200毫秒后，开启输入框并显示引用内容
                            referenceView.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (extension != null) {
                                        extension.showSoftInput();
                                    }
                                    referenceView.setVisibility(View.VISIBLE);
                                }
                            }, 200);
                        }

                        return true;
                    }
                }).showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // The action shows only when all five checks pass: not a failed send;
                        // text, image, file, rich-content or reference content; not a
                        // public-service chat; not the file-transfer robot's chat; not encrypted.
                        // For example, a sent ImageMessage in a GROUP chat shows it, while a
                        // failed TextMessage does not.
                        boolean status = (message.getMessage()
                                .getSentStatus() != Message.SentStatus.FAILED);
                        boolean conversationTypeStatus = !(message.getConversationType()
                                .equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) || message
                                .getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE));
                        boolean isEncrypt = message.getConversationType()
                                .equals(Conversation.ConversationType.ENCRYPTED);
                        boolean isAiTargetId = message.getTargetId()
                                .equals(FeatureConfigManager.getInstance().getFileTransferRobotId());
                        boolean contentTypeStatus = (message
                                .getContent() instanceof TextMessage) || (message
                                .getContent() instanceof ImageMessage) || (message
                                .getContent() instanceof FileMessage) || (message
                                .getContent() instanceof RichContentMessage) || (message
                                .getContent() instanceof ReferenceMessage);
                        if (status && contentTypeStatus && conversationTypeStatus && !isAiTargetId && !isEncrypt) {
                            return true;
                        }
                        return false;
                    }
                }).build();
        //建立我的长按监听
        RongMessageItemLongClickActionManager.getInstance()
                .addMessageItemLongClickAction(clickActionReference, 2);

        // Prepares the store that saveMsgForReedit writes recalled texts into; the application
        // context is used so the store does not hold the fragment's activity.
        ReeditRecallMsgPref.init(getContext().getApplicationContext());
    }

    /**
     * 获取会话，并在公众号会话中同步已读状态
     *
     * @param conversationTypeUri 会话类型的uri路径信息
     */
    @Override
    protected void initFragment(Uri conversationTypeUri) {
        super.initFragment(conversationTypeUri);
        // Fetches the conversation asynchronously to get its sent time, which marks the point up
        // to which public-service conversations are synced as read.
        RongIMClient.getInstance()
                .getConversation(extension.getConversationType(), extension.getTargetId(),
                        new RongIMClient.ResultCallback<Conversation>() {
                            @Override
                            public void onSuccess(Conversation conversation) {
                                try {
                                    // Sync only runs when the rc_enable_sync_read_status flag is
                                    // true and the conversationType field is a public-service
                                    // type; a missing resource or a null conversation is caught
                                    // and logged instead of crashing the callback.
                                    if (getResources()
                                            .getBoolean(cn.edu.evlario.nbc.R.bool.rc_enable_sync_read_status) && (
                                            conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE
                                                    || conversationType == Conversation.ConversationType.PUBLIC_SERVICE)) {
                                        RongIMClient.getInstance()
                                                .syncConversationReadStatus(extension.getConversationType(),
                                                        extension.getTargetId(), conversation.getSentTime(), null);
                                    }
                                } catch (Resources.NotFoundException e) {
                                    RLog.e(TAG, "onCreate rc_read_receipt not found in rc_config.xml", e);
                                } catch (NullPointerException e) {
                                    RLog.e(TAG, "conversation is broken ", e);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
    }

    /**
     * 改变引用操作的显示过滤条件
     *
     * @param isDisable
     */
    public void changeReferenceDisable(final boolean isDisable) {
        // Returns early when the fragment is not attached, since getResources and getActivity
        // below need a host activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        List<MessageItemLongClickAction> listItems = RongMessageItemLongClickActionManager.getInstance()
                .getMessageItemLongClickActions();
        for (MessageItemLongClickAction item : listItems) {
            // Finds the reference action by comparing its title with the rce_reference string,
            // then replaces its filter in place.
            if (item.getTitle(getActivity()).equals(getResources().getString(cn.edu.evlario.nbc.R.string.rce_reference))) {
                item.filter = new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // With isDisable true the filter repeats the checks from onViewCreated
                        // except the encrypted-conversation check; with isDisable false it always
                        // returns false, so the reference action is hidden for every message.
                        if (isDisable) {
                            boolean status = (message.getMessage()
                                    .getSentStatus() != Message.SentStatus.FAILED);
                            boolean conversationTypeStatus = !(
                                    message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                                            || message.getConversationType()
                                            .equals(Conversation.ConversationType.PUBLIC_SERVICE));
                            boolean isAiTargetId = message.getTargetId()
                                    .equals(FeatureConfigManager.getInstance().getFileTransferRobotId());
                            boolean contentTypeStatus = (message.getContent() instanceof TextMessage)
                                    || (message.getContent() instanceof ImageMessage) || (message.getContent()
                                    instanceof FileMessage) || (message.getContent()
                                    instanceof RichContentMessage) || (message.getContent() instanceof ReferenceMessage);
                            if (status && contentTypeStatus && conversationTypeStatus && !isAiTargetId) {
                                return true;
                            }
                            return false;
                        } else {
                            return isDisable;
                        }
                    }
                };
            }
        }
    }

    /**
     * 设置聊天界面的水印背景
     */
    private void setMessageListWaterMark() {
        boolean waterMarkEnable = FeatureConfigManager.getInstance()
                .getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        // 从uri路径判断目前是什么类型的会话
        conversationType = Conversation.ConversationType.valueOf(getUri().getLastPathSegment().toUpperCase(Locale.US));
        // The watermark is drawn only when the feature flag is on and the chat is private, group
        // or public-service; other types keep the default background.
        if (waterMarkEnable) {
            //如果开启了水印，就按会话类型设置背景
            if (conversationType.equals(Conversation.ConversationType.PRIVATE)
                    || conversationType.equals(Conversation.ConversationType.GROUP)
                    || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) || conversationType
                    .equals(Conversation.ConversationType.PUBLIC_SERVICE)) {

                WaterMark waterMark = new WaterMark.Builder(getActivity()).setContentColor(getActivity().getResources()
                        .getColor(cn.edu.evlario.nbc.R.color.rce_conversation_water_mark_content))//水印文字颜色
                        .setBackGroudColor(getActivity().getResources()
                                .getColor(cn.edu.evlario.nbc.R.color.rce_conversation_water_mark_bg)).build();//水印文字背景色
                containerView.setBackground(waterMark.getBitmapDrawable());
            }
        }
    }


    /**
     * 发送文本消息时调用，默认不做处理
     * @param targetId
     * @param content
     */
    public void sendPush(String targetId, String content){
    };

    /**
     * Hides the whole input extension, used when a public service does not allow input.
     */
    public void hideExtension() {
        extension.setVisibility(View.GONE);
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // Keeps a typed reference to the custom adapter so later methods can call findPosition,
        // getItem and setMemberCount on it.
        rceAdapter = new RceMessageListAdapter(context);
        return rceAdapter;
    }

    /**
     * 获取公众号信息，更新菜单，并按配置隐藏输入区
     *
     * @param type
     * @param publicServiceId
     */
    @Override
    public void getPublicServiceProfile(final Conversation.PublicServiceType type, final String publicServiceId) {
        // The callback runs on the UI thread, so the menu update and hideExtension can touch views
        // directly; the extension is hidden whenever the service disables it, even if the profile
        // came back null.
        PublicServiceTask.getInstance()
                .getPublicServiceProfile(type, publicServiceId, new SimpleResultCallback<PublicServiceProfile>() {
                    @Override
                    public void onSuccessOnUiThread(PublicServiceProfile profile) {
                        if (profile != null) {
                            updatePublicServiceMenu(profile);
                        }
                        if (!PublicServiceTask.getInstance().isExtensionEnable(publicServiceId)) {
                            hideExtension();
                        }
                    }
                });
    }

    public void setMemberCount(int count) {
        rceAdapter.setMemberCount(count);
    }

    public void setBackground(Drawable drawable) {
        // setBackground exists from API 16 (JELLY_BEAN); older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            containerView.setBackground(drawable);
        } else {
            containerView.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> moreActions = super.getMoreClickActions();
        // Inserting at index 0 puts the forward action first in the multi-select action bar.
        moreActions.add(0, new ForwardClickActions());
        return moreActions;
    }

    @Override
    public boolean showMoreClickItem() {
        // Always true, so the more-actions item is always offered.
        return true;
    }

    @Override
    public void onReadReceiptStateClick(Message message) {
        // Only group messages open the read-receipt detail screen; for other types the click does
        // nothing.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            Intent intent = new Intent(getActivity(), ReadReceiptDetailActivity.class);
            intent.putExtra(Const.MESSAGE, message);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onVoiceInputToggleTouch(View v, MotionEvent event) {
        super.onVoiceInputToggleTouch(v, event);
    }

    /**
     * 发送按钮点击，
     * @param v
     * @param text
     */
    @Override
    public void onSendToggleClick(View v, String text) {
        //内容不为空，且去掉前后空白后也不为空时才发送
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                // Whitespace-only input such as "   " fails the trim check and is only logged, so
                // sendPush and sending never run for it.
                String targetId = getTargetId();
                System.out.println(targetId);
                sendPush(targetId,text);

                if (referenceMessage == null) {
                    TextMessage textMessage = TextMessage.obtain(text);
                    // Takes the mentions collected while typing; a user id list containing "ALL"
                    // marks the mention as everyone, otherwise as specific members.
                    MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
                    if (mentionedInfo != null) {
                        if (mentionedInfo.getMentionedUserIdList().contains("ALL")) {
                            mentionedInfo.setType(MentionedInfo.MentionedType.ALL);
                        } else {
                            mentionedInfo.setType(MentionedInfo.MentionedType.PART);
                        }
                        textMessage.setMentionedInfo(mentionedInfo);
                    }
                    Message imMessage = Message.obtain(getTargetId(), getConversationType(), textMessage);
                    RongIM.getInstance().sendMessage(imMessage, null, null, (IRongCallback.ISendMessageCallback)null);
                } else {
                    // With a quote pending, the typed text is wrapped into a ReferenceMessage; the
                    // quote is then cleared and the extension collapsed so the next send is plain
                    // again.
                    ReferenceMessage referenceContent = referenceMessage.buildSendText(text);
                    Message imMessage = Message
                            .obtain(getTargetId(), getConversationType(), referenceContent);
                    RongIM.getInstance().sendMessage(imMessage, null, null, (IRongCallback.ISendMessageCallback)null);
                    referenceMessage = null;
                    referenceView.clearReference();
                    extension.collapseExtension();
            }
        } else {
            RceLog.w(TAG, "text is null");
        }
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup inputBoard) {
        super.onSwitchToggleClick(v, inputBoard);
        // After the base class switches input mode, a hidden voice toggle means the quote is
        // dropped, keeping the quote bar in sync with the input mode.
        if (mVoiceInputToggle.getVisibility() != View.VISIBLE) {
            if (referenceView != null) {
                referenceView.clearReference();
            }
            referenceMessage = null;
        }
    }

    @Override
    public void onResendItemClick(Message message) {
        // Reference messages are resent as-is through sendMessage and bypass the base class's
        // resend handling.
        if (message.getContent() instanceof ReferenceMessage) {
            RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback)null);
            return;
        }
        super.onResendItemClick(message);
    }

    @Override
    public void getRemoteHistoryMessages(final Conversation.ConversationType type, final String targetId, final long time, final int count, final IHistoryDataResultCallback<List<Message>> callback) {
        long timestamp = time;
        // For group chats the start time comes from the field once a page has been fetched, so
        // paging continues from the oldest message of the last unfiltered page rather than the
        // caller's time.
        if (type.equals(Conversation.ConversationType.GROUP)) {
            //作为远程获取消息的开始时间。
            timestamp = (remoteHistoryMsgReqStartTime == -1 ? time : remoteHistoryMsgReqStartTime);
        }
        RongIMClient.getInstance()
                .getRemoteHistoryMessages(type, targetId, timestamp, count, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        boolean quitFlag = false;
                        boolean autoRefresh = false;
                        // Filtering only applies to non-empty group results; other chat types pass
                        // straight to the callback.
                        if (messages != null && messages.size() > 0 && type.equals(Conversation.ConversationType.GROUP)) {
                            int totalCount = messages.size();
                            Iterator<Message> iterator = messages.iterator();
                            Message message;
                            //过滤退群和被踢的消息
                            List<Integer> invalidMsgIds = new ArrayList<>();
                            // Recorded before filtering, so the next request starts from the
                            // oldest fetched message even if that message gets removed.
                            remoteHistoryMsgReqStartTime = messages.get(messages.size() - 1).getSentTime();

                            while (iterator.hasNext()) {
                                message = iterator.next();
                                if (filterGroupMemberQuitMessage(message)) {
                                    //持有id，好移除
                                    invalidMsgIds.add(message.getMessageId());
                                    // Removing through the iterator avoids a
                                    // ConcurrentModificationException while the list is being
                                    // walked.
                                    iterator.remove();
                                }
                            }

                            //有无效的id
                            if (invalidMsgIds.size() > 0) {
                                int[] ids = new int[invalidMsgIds.size()];
                                for (int index = 0; index < invalidMsgIds.size(); index ++){
                                    ids[index] = invalidMsgIds.get(index);
                                }

                                // Filtered notices are also deleted locally by id, so they do not
                                // come back from local storage.
                                IMTask.IMLibApi.deleteMessages(ids, null);

                                // Refetching is only considered when the server returned a full
                                // page. With count 20 and all 20 filtered, quitFlag is true and
                                // another page is requested; with 5 filtered and 15 kept,
                                // autoRefresh is true; a short page such as 12 of 20 sets neither
                                // flag.
                                if (totalCount == count) {
                                    //如果本次拉取消息过滤掉所有消息的话，需要再次发起请求拉取（如果没有拉取到消息，不再请求）
                                    quitFlag = messages.size() == 0;
                                    autoRefresh = !quitFlag;
                                }
                            } else {
                                autoRefresh = false;
                            }

                        }
                        if (quitFlag) {
                            // The recursive call passes the stored start time and the same
                            // callback, so the caller only gets a result once a page keeps at
                            // least one message or comes back short or empty.
                            getRemoteHistoryMessages(type, targetId, remoteHistoryMsgReqStartTime, count, callback);
                        } else {
                            if (callback != null) {
                                callback.onResult(messages);
                            }
                            //过滤后仍有消息时结束刷新状态
                            if (autoRefresh) {
                                // Ends the list's refresh state by passing count for both counts.
                                autoRefreshListView.onRefreshComplete(count, count, false);
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RLog.e(TAG, "getRemoteHistoryMessages " + errorCode);
                        if (callback != null) {
                            // On error the callback gets null instead of a list, so it must handle
                            // a null result.
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Returns true when a group member quit or kick notice should be hidden from the current user.
     */
    private boolean filterGroupMemberQuitMessage(Message message) {
        // 拿到我们的消息内容
        MessageContent messageContent = message.getContent();
        boolean quitFlag = false;
        if (messageContent instanceof GroupMemberChangedNotifyMessage) { //判断消息是否属于组内成员变化消息
            GroupMemberChangedNotifyMessage groupMemberChangedNotifyMessage = (GroupMemberChangedNotifyMessage)messageContent;
            //获取是什么类型的操作
            GroupMemberChangedNotifyMessage.GroupActionType groupActionType = groupMemberChangedNotifyMessage.getActionType();
            //拿到群的管理员id
            String managerId = GroupTask.getInstance().getGroupManagerId(groupMemberChangedNotifyMessage.getGroupId());

            switch (groupActionType) { //判断群成员变化的行为（退群和被踢）
                case ACTION_QUIT:
                case ACTION_KICK:
                    //当前用户是群管理员或是被操作的成员时保留该消息，否则过滤掉
                    if (managerId != null && (IMTask.IMKitApi.getCurrentUserId()
                            .equals(managerId) ||
                            groupMemberChangedNotifyMessage.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId()))) {
                    } else {
                        quitFlag = true;
                    }
                    break;
            }
        }
        return quitFlag;
    }

    public void collapseExtension() {
        if (extension != null) {
            extension.collapseExtension();
        }
    }

    @Override
    public void onDismissed(final GroupNotifyMessage message) {
        // Group events may arrive off the main thread, so the UI work is posted to the fragment's
        // handler.
        if (!isDetached()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String targetId = extension.getTargetId();
                    // Ignores dismissals of groups other than the one this chat shows.
                    if (targetId != null && targetId.equals(message.getGroupId())) {
                        // Non-custom groups get a dialog that cannot be cancelled; only the
                        // positive button acts, closing the chat.
                        if (message.getGroupType() != GroupInfo.GroupType.CUSTOM) {
                            PromptDialog promptDialog = PromptDialog.newInstance(getActivity(), getString(cn.edu.evlario.nbc.R.string.rce_group_dismissed_dialog));
                            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                                @Override
                                public void onPositiveButtonClicked() {
                                    getActivity().finish();
                                }
                                @Override
                                public void onNegativeButtonClicked() {
                                }
                            });
                            promptDialog.disableCancel();
                            promptDialog.setCancelable(false);
                            promptDialog.show();
                            if (getActivity() instanceof ChatActivity) {
                                ((ChatActivity)getActivity()).clearEditText();
                            }
                        } else {
                            if (getActivity() instanceof ChatActivity) {
                                ((ChatActivity)getActivity()).clearEditText();
                                //自定义群组被解散时，当前用户不是群主则更新群信息，否则关闭页面
                                GroupTask.getInstance().getGroupInfo(message.getGroupId(), new SimpleResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                        //onUiThread 因为要更新ui、
                                        if (groupInfo != null && !groupInfo.getManagerId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                                            EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
                                        } else {
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Resets the paging start so a later fragment does not continue from this one's position.
        remoteHistoryMsgReqStartTime = -1;
        //移除引用的长按操作
        RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(clickActionReference);
        super.onDestroy();
        GroupTask.getInstance().removeGroupActionObserver(this);
    }

    @Override
    public boolean onBackPressed() {
        // A pending quote makes back clear it and report the press as handled, even if the base
        // class did nothing.
        boolean result = super.onBackPressed();

        if (referenceMessage != null) {
            referenceMessage = null;
            referenceView.clearReference();
            result = true;
        }
        return result;
    }

    @Override
    public void onEventMainThread(io.rong.imkit.model.Event.RemoteMessageRecallEvent event) {
        super.onEventMainThread(event);
        if (referenceMessage == null) {
            return;
        }
        // Drops the pending quote when the recalling operator is the quoted message's sender.
        if (event.getRecallNotificationMessage().getOperatorId().equals(referenceMessage.getUserId())) {
            if (referenceView != null) {
                referenceMessage = null;
                referenceView.clearReference();
            }
        }
    }

    public void onEventMainThread(Event.OnCustomLongClickEvent event) {
        // Forwards the long-pressed message so the base class can update its more-action state.
        setMoreActionState(event.getUiMessage());
    }

    public void hideRceVoiceInputToggle() {
        if (mVoiceInputToggle != null && mVoiceInputToggle.getVisibility() == View.VISIBLE) {
            if (getActivity() == null) {
                return;
            }
            mVoiceToggle.setImageResource(R.drawable.rc_voice_toggle_selector);
            mVoiceInputToggle.setVisibility(View.GONE);
            //保存扩展栏状态为普通状态
            String id = DeviceUtils.ShortMD5(IMTask.IMKitApi.getCurrentUserId(), getTargetId(), conversationType.getName());
            ExtensionHistoryUtil.setExtensionBarState(getActivity(), id, conversationType,
                    ExtensionHistoryUtil.ExtensionBarState.NORMAL);
        }
    }

    /**
     * 接受重新编辑事件并处理
     *
     * @param event
     */
    public void onEventMainThread(Event.ReeditEvent event) {
        // When the more-actions panel is shown the recalled text is not appended, so the input box
        // stays hidden.
        if (extension.isMoreActionShown()) {
            return;
        }
        getInputEditText().append(event.getMsgText());
        extension.showSoftInput();
    }

    /**
     * 刷新指定消息在列表中的显示
     * @param event
     */
    public void onEventMainThread(Event.UpdateMsgItemEvent event) {
        if (autoRefreshListView == null || rceAdapter == null) {
            return;
        }

        //获取第一个可见位置和列表头部个数
        int firstVisibleItemPosition = autoRefreshListView.getFirstVisiblePosition();
        int headerViewsCount = autoRefreshListView.getHeaderViewsCount();
        //获取消息在adapter内的位置，加上头部个数
        int position = rceAdapter.findPosition(event.getMsgId()) + headerViewsCount;
        //换算成相对第一个可见位置的子view下标
        position = position - firstVisibleItemPosition;
        View scrapView = autoRefreshListView.getChildAt(position);
        int lastVisiblePosition = autoRefreshListView.getLastVisiblePosition();

        //消息不在adapter内、子view不存在或不在可见范围内则不刷新
        if (rceAdapter.findPosition(event.getMsgId()) == -1 || scrapView == null || position > lastVisiblePosition) {
            return;
        } else {
            //获取消息在adapter内的位置
            int historyPosition = rceAdapter.findPosition(event.getMsgId());
            //复用现有子view更新元素内容
            rceAdapter.getView(historyPosition, scrapView, autoRefreshListView);
        }
    }

    /**
     * 直接调用通知数据变化
     */
    public void updateCurrentMsgList() {
        rceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEventMainThread(io.rong.imkit.model.Event.MessageRecallEvent event) {
        //保存消息，准备重新编辑
        saveMsgForReedit(event);
        super.onEventMainThread(event);
    }

    /**
     * 保存撤回消息，准备重新编辑
     *
     * @param event
     */
    private void saveMsgForReedit(io.rong.imkit.model.Event.MessageRecallEvent event) {
        if (!event.isRecallSuccess()) { // 撤回失败
            return;
        }
        int id = event.getMessageId();

        // Only messages still present in the adapter can be saved; a position of -1 ends the
        // method.
        int position = rceAdapter.findPosition(id);
        if (position == -1) {
            return;
        }

        UIMessage uiMessage = rceAdapter.getItem(position);
        MessageContent content = uiMessage.getContent();

        // Only plain text can be re-edited; its UId, text and id are stored for the re-edit flow.
        if (content instanceof TextMessage) {
            String msg = ((TextMessage)content).getContent();
            RceLog.d(TAG, msg);

            String msgUid = uiMessage.getUId();
            RceLog.d(TAG, msgUid);
            ReeditRecallMsgPref.saveMsg(msgUid, msg, id);
        }
    }
}
