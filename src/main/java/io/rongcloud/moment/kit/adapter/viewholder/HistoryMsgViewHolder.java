/*
 * Renders one row of the moment history list: who commented on or liked a feed, the comment or
 * like icon, when it happened, and a preview of the feed it targets. bindView stores the message
 * and feed objects in fields. The click listeners registered in the constructor read those fields
 * at tap time, so they always act on the latest binding. User names not in the cache are fetched
 * asynchronously. The portrait's tag and the comment's name span let late answers either land on
 * the right text or be dropped.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.adapter.HistoryMsgAdapter;
import io.rongcloud.moment.kit.listener.OnMomentClickListener;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.SpannableTextView;
import io.rongcloud.moment.lib.model.FeedContent;
import io.rongcloud.moment.lib.model.FeedType;
import io.rongcloud.moment.lib.model.HistoryMsgData;
import io.rongcloud.moment.lib.model.HistoryMsgStatus;
import io.rongcloud.moment.lib.model.HistoryMsgType;
import io.rongcloud.moment.lib.model.MediaData;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;

import java.util.List;

public class HistoryMsgViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "Moment";
    private final Context context;
    /**
     * Both are overwritten on every bindView and may be null when the bound data lacks that part.
     * They are shared with the click listeners below.
     */
    private HistoryMsgRepo historyMsgRepo;
    private FeedRepo feedRepo;
    private final AsyncImageView imgPortrait;
    private final SpannableTextView tvUserName;
    private final SpannableTextView tvComment;
    private final ImageView imgPraise;
    private final TextView tvTime;
    private final TextView tvContent;
    private final AsyncImageView imgContent;

    public HistoryMsgViewHolder(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        imgPortrait = itemView.findViewById(R.id.img_portrait);
        tvUserName = itemView.findViewById(R.id.tv_user_name);
        tvComment = itemView.findViewById(R.id.tv_comment);
        tvComment.setIntercept(false);
        imgPraise = itemView.findViewById(R.id.img_praise);
        tvTime = itemView.findViewById(R.id.tv_time);
        tvContent = itemView.findViewById(R.id.tv_content);
        imgContent = itemView.findViewById(R.id.img_content);

        // Listeners are attached once per holder, not per bind. They read the fields when tapped,
        // so a recycled holder reports the row it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(feedRepo);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                    // being laid out, so the receiver may get -1.
                    itemLongClickListener.onItemLongClicked(
                            feedRepo,
                            historyMsgRepo,
                            getAdapterPosition());
                }
                // Returning true consumes the long press, so the plain click listener is not also
                // fired for the same gesture.
                return true;
            }
        });
        imgPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnMomentClickListener onMomentClick = RongMomentKit.getInstance()
                        .getOnMomentClick();
                // This is a no-op when no global moment listener is registered or when no history
                // message has been bound yet.
                if (onMomentClick != null && historyMsgRepo != null) {
                    onMomentClick.onClick(v, historyMsgRepo.getUserId());
                }
            }
        });
    }

    /**
     * Read only inside the click callbacks, so it may be set any time after construction. While it
     * is null, taps are ignored.
     */
    private HistoryMsgAdapter.OnItemClickListener itemClickListener;

    public void setItemClickListener(HistoryMsgAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private HistoryMsgAdapter.OnItemLongClickListener itemLongClickListener;

    public void setItemLongClickListener(
            HistoryMsgAdapter.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * The two parts are drawn independently. When one is null, its views keep whatever the
     * previous binding left in them.
     */
    public void bindView(HistoryMsgData msgData) {
        historyMsgRepo = msgData.getHistoryMsgRepo();
        feedRepo = msgData.getFeedBean();
        if (historyMsgRepo != null) {
            showHistoryMessage();
        }
        if (feedRepo != null) {
            showFeedContent();
        }
    }

    private void showHistoryMessage() {

        // Types are compared by their int value. A type that is neither comment nor like leaves
        // the comment and praise views untouched.
        if (historyMsgRepo.getType() == HistoryMsgType.COMMENT.getValue()) { // Show Comment Message
            showCommentMessage();
        } else if (historyMsgRepo.getType() == HistoryMsgType.LIKE.getValue()) { // Show Like Message
            tvComment.setVisibility(View.GONE);
            imgPraise.setVisibility(View.VISIBLE);
        }

        String userId = historyMsgRepo.getUserId(); // Show User Info
        // An empty id returns early, so the name, the portrait and also the time below are not
        // updated for this row.
        if (TextUtils.isEmpty(userId)) {
            RLog.e(TAG, "userId is empty");
            return;
        }
        UserInfo userInfo = RongMomentKit.getInstance().getUserInfoFromCache(userId);
        if (userInfo != null) {
            tvUserName.setText(userInfo.getName());
            // The tag is written in both branches because the async callback uses it to tell
            // whether the holder still shows this user.
            imgPortrait.setTag(userId);
            imgPortrait.displayImage(userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
        } else {
            tvUserName.setText(userId);
            imgPortrait.setTag(userId);
            // Until the provider answers, the raw user id stands in as the displayed name.
            RongMomentKit.getInstance().getUserInfo(userId, new RongMomentKit.UserInfoProvider.UserInfoCallback() {
                @Override
                public void getUserInfoCallback(UserInfo userInfo) {
                    if (userInfo == null) {
                        return;
                    }
                    // The holder may be rebound before the answer arrives. If a request for "a"
                    // returns after the tag was reset to "b", the result for "a" is discarded.
                    if (!userInfo.getUserId().equals(imgPortrait.getTag())) {
                        return;
                    }
                    imgPortrait.displayImage(userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
                    tvUserName.setText(userInfo.getName());
                }
            });
        }

        String conversationFormatDate = TimeUtils.getConversationFormatDate(
                historyMsgRepo.getCreateDt(),
                tvTime.getContext()
        ); // Show Date
        tvTime.setText(conversationFormatDate);
    }

    private void showCommentMessage() {
        tvComment.setVisibility(View.VISIBLE);
        imgPraise.setVisibility(View.GONE);
        // A deleted comment shows only a placeholder string, and no reply formatting is built.
        if (historyMsgRepo.getStatus() == HistoryMsgStatus.DELETED.getValue()) {
            tvComment.setText(R.string.rc_moment_comments_already_delete);
            return;
        }
        if (historyMsgRepo.getCommentContent() == null) {
            RLog.e(TAG, "comments is null");
            return;
        }
        // The color is set on every bind, so it is reapplied even if the view was changed
        // elsewhere.
        tvComment.setTextColor(ContextCompat.getColor(context, R.color.rcm_color_tv_history_comment));
        SpannableTextView.OnTextClickedListener onTextClickedListener = null;
        String reply = context.getResources().getString(R.string.rc_reply_colon);
        int nameColor = context.getResources().getColor(R.color.rcm_color_tv_name);
        final String replyToUserId = historyMsgRepo.getReplyTo();
        // The listener captures replyToUserId, so tapping the name reports the replied-to user
        // even while the raw id is still shown in place of the name.
        onTextClickedListener = new SpannableTextView.OnTextClickedListener() {
            @Override
            public void onTextClicked(View textView) {
                OnMomentClickListener onMomentClick = RongMomentKit.getInstance()
                        .getOnMomentClick();
                if (onMomentClick != null) {
                    onMomentClick.onClick(textView, replyToUserId);
                }
            }
        };
        // A reply is assembled as the "replied" label, a clickable name in nameColor, the reply
        // colon and then the comment text. The builder is cleared first so pieces from a previous
        // binding are not kept.
        if (!TextUtils.isEmpty(replyToUserId)) { // Reply, has replyToUserId
            String replied = context.getResources().getString(R.string.rc_replied);
            tvComment.clear();
            tvComment.addString(replied);
            UserInfo replyToInfo = RongMomentKit.getInstance().getUserInfoFromCache(replyToUserId);
            if (replyToInfo != null) {
                tvComment.addSpannableString(replyToInfo.getName(),
                                nameColor,
                                onTextClickedListener)
                        .addString(reply)
                        .addString(historyMsgRepo.getCommentContent());
            } else {
                // One-element array used as an out-parameter. After the call, span[0] is read as
                // the span covering the placeholder name, so the callback can locate that range
                // later.
                final ClickableSpan[] span = new ClickableSpan[1];
                tvComment.addSpannableString(replyToUserId, nameColor, onTextClickedListener, span)
                        .addString(reply)
                        .addString(historyMsgRepo.getCommentContent());
                final ClickableSpan nameSpan = span[0];
                RongMomentKit.UserInfoProvider.UserInfoCallback callback = new RongMomentKit.UserInfoProvider.UserInfoCallback() {
                    @Override
                    public void getUserInfoCallback(UserInfo userInfo) {
                        // A -1 from either end means the name span can no longer be found, for
                        // example after the text was rebuilt for another binding. In that case
                        // nothing is replaced and the values are logged.
                        int start = tvComment.getSpanStart(nameSpan);
                        int end = tvComment.getSpanEnd(nameSpan);
                        if (start != -1 && end != -1) {
                            // Only the placeholder range is swapped. For example, id "u42"
                            // spanning 3..6 becomes the real name while the label, colon and
                            // comment around it stay in place.
                            tvComment.replace(
                                    userInfo.getName(),
                                    start,
                                    end
                            );
                        } else {
                            RLog.e(TAG,
                                    "start:" + start +
                                            ",end:" + end +
                                            ",name:" + userInfo.getName() +
                                            ",id:" + userInfo.getUserId() +
                                            ",text:" +
                                            ",span:" + nameSpan);
                        }
                    }
                };
                RongMomentKit.getInstance().getUserInfo(replyToUserId, callback);
            }
            tvComment.show();
        } else {
            // A comment without a reply target is shown as plain text with no clickable name.
            tvComment.clear();
            tvComment.setText(historyMsgRepo.getCommentContent());
        }
    }

    private void showFeedContent() {
        // The feed preview depends on the feed type's int value. Other types leave both preview
        // views as they were.
        FeedContent contentBean = feedRepo.getContentBean(); // Show Feed Content
        if (feedRepo.getFeedType() == FeedType.TYPE_TEXT.getValue()) {
            imgContent.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(contentBean.getText());
        } else if (feedRepo.getFeedType() == FeedType.TYPE_IMAGE.getValue()) {
            List<MediaData> mediaData = contentBean.getMediaData();
            if (mediaData != null && mediaData.size() > 0) {
                String url = mediaData.get(0).getThumbnail();
                imgContent.setVisibility(View.VISIBLE);
                imgContent.displayImage(url);
                tvContent.setVisibility(View.GONE);
            }
        } else if (feedRepo.getFeedType() == FeedType.TYPE_TEXT_AND_IMAGE.getValue()) {
            List<MediaData> mediaData = contentBean.getMediaData();
            if (mediaData != null && mediaData.size() > 0) {
                String url = mediaData.get(0).getThumbnail();
                imgContent.setVisibility(View.VISIBLE);
                imgContent.displayImage(url);
                tvContent.setVisibility(View.GONE);
            }
        }
    }
}
