// Stand-in for the chat SDK's ConversationListAdapter: conversation rows (portrait, unread badge, the template's view).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

public class ConversationListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<UIConversation> mList = new ArrayList<>();
    private OnPortraitItemClick onPortraitItemClick;

    public ConversationListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public interface OnPortraitItemClick {
        void onPortraitItemClick(View v, UIConversation data);
    }

    public void setOnPortraitItemClick(OnPortraitItemClick listener) {
        onPortraitItemClick = listener;
    }

    public static class ViewHolder {
        public View layout;
        public AsyncImageView leftImageView;
        public TextView unReadMsgCount;
        public FrameLayout contentView;
        IContainerItemProvider.ConversationProvider provider;
        View providerView;
    }

    public void add(UIConversation conversation) {
        mList.add(conversation);
    }

    public void remove(int position) {
        if (position >= 0 && position < mList.size()) {
            mList.remove(position);
        }
    }

    public void clear() {
        mList.clear();
    }

    public List<UIConversation> getAll() {
        return mList;
    }

    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < mList.size(); i++) {
            UIConversation c = mList.get(i);
            if (c.getConversationType() == type && c.getConversationTargetId() != null
                    && c.getConversationTargetId().equals(targetId)) {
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
    public UIConversation getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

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
        View v = mInflater.inflate(R.layout.rc_item_conversation, group, false);
        ViewHolder h = new ViewHolder();
        h.layout = v;
        h.leftImageView = v.findViewById(R.id.rc_left);
        h.unReadMsgCount = v.findViewById(R.id.rc_unread_message);
        h.contentView = v.findViewById(R.id.rc_content);
        v.setTag(h);
        return v;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View v, int position, final UIConversation data) {
        if (data == null) {
            return;
        }
        ViewHolder h = (ViewHolder) v.getTag();
        IContainerItemProvider.ConversationProvider provider =
                RongContext.getInstance().getConversationTemplate(data.getConversationType());
        if (h.provider != provider || h.providerView == null) {
            h.contentView.removeAllViews();
            h.providerView = provider.newView(mContext, h.contentView);
            h.contentView.addView(h.providerView);
            h.provider = provider;
        }
        provider.bindView(h.providerView, position, data);
        v.setBackgroundResource(data.isTop() ? R.color.rc_conversation_top_bg : android.R.color.transparent);

        h.leftImageView.setAvatar(data.getIconUrl() == null ? null : data.getIconUrl().toString(),
                data.getConversationType() == Conversation.ConversationType.GROUP
                        ? R.drawable.rc_default_group_portrait : R.drawable.rc_default_portrait);
        h.leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPortraitItemClick != null) {
                    onPortraitItemClick.onPortraitItemClick(view, data);
                }
            }
        });
        int unread = data.getUnReadMessageCount();
        if (unread > 0) {
            h.unReadMsgCount.setVisibility(View.VISIBLE);
            boolean mute = data.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
            h.unReadMsgCount.setText(mute ? "" : unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            h.unReadMsgCount.setVisibility(View.GONE);
        }
    }
}
