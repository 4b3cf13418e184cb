/*
 * Shows notice entries in a RecyclerView in one of two layouts, card or list, chosen for the whole
 * adapter by setViewType rather than per item. getItemViewType returns the same type for every
 * position, and onCreateViewHolder turns that type into the matching holder. Each holder fills
 * title, content, a remind marker shown while the read flag is 0, the formatted creation time and
 * a portrait, and registers its action view for clicks. A partial rebind carrying the payload "0"
 * marks the notice read and hides the marker without rebinding the rest of the row.
 */
package cn.edu.evlario.nbc.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.RceApp;
import cn.edu.evlario.nbc.bean.MessageCenterBean;

import io.rong.common.RLog;
import io.rong.imkit.widget.AsyncImageView;
import io.rongcloud.moment.kit.utils.TimeUtils;

import java.util.List;

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter;
import me.jingbin.library.adapter.BaseByViewHolder;

public class MessageMultiAdapter extends BaseByRecyclerViewAdapter<MessageCenterBean.NoticeListByPageBean, BaseByViewHolder<MessageCenterBean.NoticeListByPageBean>> {
    private Context mContext;
    private List<MessageCenterBean.NoticeListByPageBean> dataList;
    /**
     * These two values are the only ones getItemViewType returns and the ones onCreateViewHolder
     * tests; card is 0 and list is 1.
     */
    private int VIEW_TYPE_LIST = 1;
    private int VIEW_TYPE_CARD = 0;
    public int READ_STATUS = 0;
    /**
     * Adapter-wide layout choice: 0 selects the card layout and any other value selects the list
     * layout. It starts at 0, so the default is cards.
     */
    private int viewType = 0;

    /**
     * dataList stays null with this constructor.
     */
    public MessageMultiAdapter() {
    }

    public MessageMultiAdapter(List<MessageCenterBean.NoticeListByPageBean> notices) {
        super(notices);
        this.dataList = notices;
    }

    /**
     * Only later calls to getItemViewType see the new value, so rows already on screen keep their
     * layout until the adapter is told to rebind them.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so every row shares one layout; for example, setViewType(2)
        // makes every row VIEW_TYPE_LIST (1).
        int viewType;
        if (this.viewType == 0) {
            viewType = VIEW_TYPE_CARD;
        } else {
            viewType = VIEW_TYPE_LIST;
        }
        return viewType;
    }

    @Override
    public BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than VIEW_TYPE_CARD gets the list holder.
        if (viewType == VIEW_TYPE_CARD) {
            return new CardViewHolder(parent, R.layout.item_card_message);
        } else {
            return new ListViewHolder(parent, R.layout.item_list_message);
        }
    }

    private class ListViewHolder extends BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> {
        ListViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        protected void onBaseBindView(BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> holder, MessageCenterBean.NoticeListByPageBean notice, final int position) {
            holder.setText(R.id.list_item_title, notice.getAppName());
            holder.setText(R.id.list_item_desc, notice.getContent());
            // The remind marker shows only for readFlag 0, so a notice with readFlag 1 is drawn
            // without it.
            holder.setVisible(R.id.list_item_remind, notice.getReadFlag() == 0);
            holder.setText(R.id.list_item_time, TimeUtils.getMomentTimeFormat(notice.getCreateDt(), RceApp.getInstance()));
            AsyncImageView imageView = holder.getView(R.id.list_item_image);
            imageView.setAvatar(notice.getPortraitUrl(), R.drawable.rce_default_portrait);
            // Click events on the action view go to the adapter's child click handling, not to the
            // whole row.
            holder.addOnClickListener(R.id.list_item_action);
        }

        @Override
        protected void onBaseBindViewPayloads(BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> holder, MessageCenterBean.NoticeListByPageBean notice, final int position, List<Object> payloads) {
            RLog.e("onBaseBindViewPayloads", position + "");
            for (Object obj : payloads) {   // 这里可以是多个，看你的逻辑发送了多少个
                RLog.e("onBaseBindViewPayloads", obj + "");
                // The match uses toString(), so both the Integer 0 and the String "0" pass. Any
                // other payload leaves the row unchanged in this method.
                if (TextUtils.equals("0", obj.toString())) { // 这里是发送的啥就接收判断啥
                    // The bean is updated as well, so a later full bind of this row keeps the
                    // marker hidden.
                    notice.setReadFlag(1); // 相应刷新哪个数据
                    holder.setVisible(R.id.list_item_remind, false);
                }
            }
        }
    }

    private class CardViewHolder extends BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> {
        CardViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        protected void onBaseBindView(BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> holder, MessageCenterBean.NoticeListByPageBean notice, final int position) {
            holder.setText(R.id.card_item_title, notice.getAppName());
            holder.setText(R.id.card_item_content, notice.getContent());
            holder.setText(R.id.card_item_tips, notice.getTitle());
            holder.setText(R.id.card_item_content, notice.getContent());
            holder.setVisible(R.id.card_item_remind, notice.getReadFlag() == 0);
            holder.setText(R.id.card_item_time, TimeUtils.getMomentTimeFormat(notice.getCreateDt(), RceApp.getInstance()));
            AsyncImageView imageView = holder.getView(R.id.card_item_icon);
            imageView.setAvatar(notice.getPortraitUrl(), R.drawable.rce_default_portrait);
            holder.addOnClickListener(R.id.card_item_action);
        }

        @Override
        protected void onBaseBindViewPayloads(BaseByViewHolder<MessageCenterBean.NoticeListByPageBean> holder, MessageCenterBean.NoticeListByPageBean notice, final int position, List<Object> payloads) {
            RLog.e("onBaseBindViewPayloads", position + "");
            for (Object obj : payloads) {   // 这里可以是多个，看你的逻辑发送了多少个
                RLog.e("onBaseBindViewPayloads", obj + "");
                // This uses the same payload rule as the list holder, but hides the card's own
                // remind view.
                if (TextUtils.equals("0", obj.toString())) { // 这里是发送的啥就接收判断啥
                    notice.setReadFlag(1); // 相应刷新哪个数据
                    holder.setVisible(R.id.card_item_remind, false);
                }
            }
        }
    }
}
