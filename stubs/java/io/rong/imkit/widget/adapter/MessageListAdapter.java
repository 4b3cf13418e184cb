// Stand-in for the chat SDK's MessageListAdapter: the rows of a chat (time, portrait, name, sent state, the provider's bubble).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.UnknownMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class MessageListAdapter extends BaseAdapter {
    /** Rows further apart than this get a time line. */
    private static final long TIME_GAP_MS = 3 * 60 * 1000L;

    private final Context mContext;
    private final List<UIMessage> mList = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final UnknownMessageItemProvider unknownProvider = new UnknownMessageItemProvider();
    private boolean selectMode;
    private OnItemHandlerListener itemHandlerListener;

    public MessageListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message data, View v);

        void onReadReceiptStateClick(Message message);
    }

    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        itemHandlerListener = listener;
    }

    /** The parts of one row; the provider's own view sits in contentView. */
    public static class ViewHolder {
        public TextView time;
        public LinearLayout layout;
        public CheckBox checkbox;
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public LinearLayout contentColumn;
        public TextView nameView;
        public FrameLayout contentView;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView readReceipt;
        IContainerItemProvider.MessageProvider provider;
        View providerView;
    }

    // ---- data ---------------------------------------------------------------------------------

    public void add(UIMessage message) {
        mList.add(message);
    }

    public void addCollection(int index, Collection<UIMessage> collection) {
        mList.addAll(Math.max(0, Math.min(index, mList.size())), collection);
    }

    public void remove(int position) {
        if (position >= 0 && position < mList.size()) {
            mList.remove(position);
        }
    }

    public void removeAll() {
        mList.clear();
    }

    public List<UIMessage> getAll() {
        return mList;
    }

    public int findPosition(long messageId) {
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        UIMessage m = getItem(position);
        return m == null ? -1 : m.getMessageId();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            for (UIMessage m : mList) {
                m.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /** The provider that shows this message's content. */
    public IContainerItemProvider.MessageProvider getProvider(UIMessage message) {
        IContainerItemProvider.MessageProvider p = message.getContent() == null || RongContext.getInstance() == null ? null
                : RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
        return p != null ? p : unknownProvider;
    }

    // ---- views --------------------------------------------------------------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null || !(v.getTag() instanceof ViewHolder)) {
            v = newView(mContext, position, parent);
        }
        bindView(v, position, getItem(position));
        return v;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        View v = mInflater.inflate(R.layout.rc_item_message, group, false);
        ViewHolder h = new ViewHolder();
        h.time = v.findViewById(R.id.rc_time);
        h.layout = v.findViewById(R.id.rc_layout);
        h.checkbox = v.findViewById(R.id.rc_checkbox);
        h.leftIconView = v.findViewById(R.id.rc_left);
        h.rightIconView = v.findViewById(R.id.rc_right);
        h.contentColumn = v.findViewById(R.id.rc_layout_content);
        h.nameView = v.findViewById(R.id.rc_title);
        h.contentView = v.findViewById(R.id.rc_content);
        h.progressBar = v.findViewById(R.id.rc_progress);
        h.warning = v.findViewById(R.id.rc_warning);
        h.readReceipt = v.findViewById(R.id.rc_read_receipt);
        v.setTag(h);
        return v;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(final View v, final int position, final UIMessage data) {
        if (data == null) {
            return;
        }
        final ViewHolder h = (ViewHolder) v.getTag();
        final IContainerItemProvider.MessageProvider provider = getProvider(data);
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        boolean showPortrait = tag == null || tag.showPortrait();
        boolean center = tag != null && tag.centerInHorizontal();
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;

        // time line
        if (position == 0 || getItem(position - 1) == null
                || data.getSentTime() - getItem(position - 1).getSentTime() > TIME_GAP_MS) {
            h.time.setVisibility(View.VISIBLE);
            h.time.setText(formatTime(data.getSentTime()));
        } else {
            h.time.setVisibility(View.GONE);
        }

        // the provider's view
        if (h.provider != provider || h.providerView == null) {
            h.contentView.removeAllViews();
            h.providerView = provider.newView(mContext, h.contentView);
            h.contentView.addView(h.providerView);
            h.provider = provider;
        }
        // clicks on the content (set before binding, so a provider's own listeners win)
        h.providerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    data.setChecked(!data.isChecked());
                    h.checkbox.setChecked(data.isChecked());
                    return;
                }
                RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
                if (l != null && l.onMessageClick(mContext, view, data.getMessage())) {
                    return;
                }
                provider.onItemClick(view, position, data.getContent(), data);
            }
        });
        h.providerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (selectMode) {
                    return true;
                }
                RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
                if (l != null && l.onMessageLongClick(mContext, view, data.getMessage())) {
                    return true;
                }
                provider.onItemLongClick(view, position, data.getContent(), data);
                return true;
            }
        });
        provider.bindView(h.providerView, position, data);
        if (data.getContent() != null && data.getContent().isDestruct() && data.getMessage().getReadTime() > 0) {
            RongIM.getInstance().createDestructionTask(data.getMessage(), null, "message_list");
        }

        // layout of the row
        h.checkbox.setVisibility(selectMode && !center ? View.VISIBLE : View.GONE);
        h.checkbox.setChecked(data.isChecked());
        h.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.setChecked(h.checkbox.isChecked());
            }
        });
        if (center) {
            h.layout.setGravity(Gravity.CENTER_HORIZONTAL);
            h.contentColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            h.layout.setGravity(send ? Gravity.END : Gravity.START);
            h.contentColumn.setGravity(send ? Gravity.END : Gravity.START);
        }
        h.leftIconView.setVisibility(showPortrait && !center && !send ? View.VISIBLE : View.GONE);
        h.rightIconView.setVisibility(showPortrait && !center && send ? View.VISIBLE : View.GONE);
        final String senderId = data.getSenderUserId();
        final UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(senderId);
        if (showPortrait && !center) {
            AsyncImageView portrait = send ? h.rightIconView : h.leftIconView;
            portrait.setAvatar(userInfo != null && userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : null,
                    R.drawable.rc_default_portrait);
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
                    UserInfo u = userInfo != null ? userInfo : new UserInfo(senderId, senderId, null);
                    if (l != null && l.onUserPortraitClick(mContext, data.getConversationType(), u, data.getTargetId())) {
                        return;
                    }
                }
            });
            portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
                    UserInfo u = userInfo != null ? userInfo : new UserInfo(senderId, senderId, null);
                    return l != null && l.onUserPortraitLongClick(mContext, data.getConversationType(), u, data.getTargetId());
                }
            });
        }

        // sender name in groups
        if (!send && !center && data.getConversationType() == Conversation.ConversationType.GROUP) {
            String name = null;
            GroupUserInfo g = RongUserInfoManager.getInstance().getGroupUserInfo(data.getTargetId(), senderId);
            if (g != null && !TextUtils.isEmpty(g.getNickname())) {
                name = g.getNickname();
            } else if (userInfo != null) {
                name = userInfo.getName();
            }
            h.nameView.setText(name == null ? senderId : name);
            h.nameView.setVisibility(View.VISIBLE);
        } else {
            h.nameView.setVisibility(View.GONE);
        }

        // sent state
        Message.SentStatus status = data.getSentStatus();
        boolean showProgress = tag == null || tag.showProgress();
        boolean showWarning = tag == null || tag.showWarning();
        h.progressBar.setVisibility(send && showProgress && status == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        h.warning.setVisibility(send && showWarning && status == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        h.warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemHandlerListener != null) {
                    itemHandlerListener.onWarningViewClick(position, data.getMessage(), view);
                }
            }
        });
        boolean showRead = tag != null && tag.showReadState();
        if (send && showRead && status == Message.SentStatus.READ) {
            h.readReceipt.setVisibility(View.VISIBLE);
            h.readReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemHandlerListener != null) {
                        itemHandlerListener.onReadReceiptStateClick(data.getMessage());
                    }
                }
            });
        } else {
            h.readReceipt.setVisibility(View.GONE);
        }

    }

    private String formatTime(long time) {
        if (isSameDay(time, System.currentTimeMillis())) {
            return DateFormat.format("HH:mm", new Date(time)).toString();
        }
        return DateFormat.format("yyyy-MM-dd HH:mm", new Date(time)).toString();
    }

    private static boolean isSameDay(long a, long b) {
        java.util.Calendar ca = java.util.Calendar.getInstance();
        ca.setTimeInMillis(a);
        java.util.Calendar cb = java.util.Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(java.util.Calendar.YEAR) == cb.get(java.util.Calendar.YEAR)
                && ca.get(java.util.Calendar.DAY_OF_YEAR) == cb.get(java.util.Calendar.DAY_OF_YEAR);
    }
}
