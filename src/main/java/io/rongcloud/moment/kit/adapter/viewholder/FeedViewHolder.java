/*
 * Binds one FeedRepo into fixed views and rebuilds the picture grid, likes line and comment rows
 * on each bind. Click listeners are set once in the constructor and read the feed and me fields,
 * so they act on the feed bound last. Names and portraits come from userInfo, which asks for an
 * uncached user only when no request for that id is already pending in any row. When a late answer
 * still matches the feed shown, the row is bound again. Every user action leaves through
 * MomentAdapter.OnFeedActionListener.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.adapter.MomentAdapter;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.SpannableTextView;
import io.rongcloud.moment.lib.model.MediaData;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.LikeRepo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One feed: author, text, pictures, time, like and comment buttons, who liked it and the
 * comments. Names come from RongMomentKit's user cache; a missing name shows the id and the row
 * is bound again when the name arrives.
 */
public class FeedViewHolder extends RecyclerView.ViewHolder {

    /**
     * Ids with a user-info request in flight, shared by every holder so that rows showing the same
     * unknown user send one request; an id leaves the set when its answer arrives.
     */
    private static final Set<String> PENDING = new HashSet<>();

    private final Context context;
    private final MomentAdapter.OnFeedActionListener listener;
    private final AsyncImageView portrait;
    private final TextView name;
    private final TextView text;
    private final GridLayout images;
    private final TextView time;
    private final TextView delete;
    private final TextView like;
    private final TextView comment;
    private final SpannableTextView likes;
    private final LinearLayout comments;
    /**
     * The feed bound last; null before the first bindView, which the click handlers check.
     */
    private FeedRepo feed;
    /**
     * Current user's id from the last bind; compared with author ids to offer deletion and to
     * choose like or unlike.
     */
    private String me;

    public FeedViewHolder(@NonNull View itemView, MomentAdapter.OnFeedActionListener listener) {
        super(itemView);
        context = itemView.getContext();
        this.listener = listener;
        portrait = itemView.findViewById(R.id.rcm_feed_portrait);
        name = itemView.findViewById(R.id.rcm_feed_name);
        text = itemView.findViewById(R.id.rcm_feed_text);
        images = itemView.findViewById(R.id.rcm_feed_images);
        time = itemView.findViewById(R.id.rcm_feed_time);
        delete = itemView.findViewById(R.id.rcm_feed_delete);
        like = itemView.findViewById(R.id.rcm_feed_like);
        comment = itemView.findViewById(R.id.rcm_feed_comment);
        likes = itemView.findViewById(R.id.rcm_feed_likes);
        comments = itemView.findViewById(R.id.rcm_feed_comments);

        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks that come before any bind.
                if (feed != null && FeedViewHolder.this.listener != null) {
                    FeedViewHolder.this.listener.onUserClicked(v, feed.getUserId());
                }
            }
        };
        portrait.setOnClickListener(userClick);
        name.setOnClickListener(userClick);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed != null && FeedViewHolder.this.listener != null) {
                    FeedViewHolder.this.listener.onLikeClicked(feed, !feed.isLikedBy(me));
                }
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed != null && FeedViewHolder.this.listener != null) {
                    // null marks a new comment, not a reply.
                    FeedViewHolder.this.listener.onCommentClicked(feed, null);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed != null && FeedViewHolder.this.listener != null) {
                    FeedViewHolder.this.listener.onDeleteFeedClicked(feed);
                }
            }
        });
    }

    public void bindView(FeedRepo feedRepo, String currentUserId) {
        // Set before the lookups below, because userInfo reads feed to record which feed asked for
        // a name.
        feed = feedRepo;
        me = currentUserId;
        UserInfo author = userInfo(feed.getUserId());
        // Shows the raw id while the author is not cached.
        name.setText(author != null ? author.getName() : feed.getUserId());
        // No cached author, or no portrait uri, passes null to displayImage.
        portrait.displayImage(author != null && author.getPortraitUri() != null ? author.getPortraitUri().toString() : null);

        String content = feed.getContentBean() != null ? feed.getContentBean().getText() : null;
        // Hidden for null or empty text; setText still runs, so a reused row drops the old text.
        text.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        text.setText(content);
        bindImages();
        time.setText(TimeUtils.getMomentTimeFormat(feed.getCreateDt(), context));
        // Only the author sees the delete button.
        delete.setVisibility(feed.getUserId().equals(me) ? View.VISIBLE : View.GONE);
        // The button offers the opposite of the current like state.
        like.setText(feed.isLikedBy(me) ? R.string.rc_moment_unlike : R.string.rc_moment_like);
        bindLikes();
        bindComments();
    }

    private void bindImages() {
        // Old cells are removed first because holders are reused across feeds.
        images.removeAllViews();
        List<MediaData> media = feed.getContentBean() != null ? feed.getContentBean().getMediaData() : null;
        if (media == null || media.isEmpty()) {
            images.setVisibility(View.GONE);
            return;
        }
        images.setVisibility(View.VISIBLE);
        int size = context.getResources().getDimensionPixelSize(R.dimen.rcm_feed_image_size);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.rcm_feed_image_margin);
        // One square cell per media item, showing its thumbnail; with three items, tapping the
        // second reports index 1.
        for (int i = 0; i < media.size(); i++) {
            AsyncImageView image = new AsyncImageView(context);
            image.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(0, 0, margin, margin);
            image.setLayoutParams(lp);
            image.displayImage(media.get(i).getThumbnail());
            final int index = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClicked(feed, index);
                    }
                }
            });
            images.addView(image);
        }
    }

    private void bindLikes() {
        List<LikeRepo> list = feed.getLikes();
        // getLikes must not return null here; an empty list hides the likes line.
        if (list.isEmpty()) {
            likes.setVisibility(View.GONE);
            return;
        }
        likes.setVisibility(View.VISIBLE);
        int nameColor = ContextCompat.getColor(context, R.color.rcm_color_tv_name);
        // Cleared before building, since the view keeps spans from the previous feed.
        likes.clear();
        likes.addString(context.getString(R.string.rc_moment_liked_prefix));
        for (int i = 0; i < list.size(); i++) {
            final String userId = list.get(i).getUserId();
            // The separator goes only between names, e.g. prefix A, sep, B, sep, C for three
            // likers.
            if (i > 0) {
                likes.addString(context.getString(R.string.rc_moment_name_separator));
            }
            // Each liker's name is a clickable span opening that user; userId is captured per pass
            // of the loop.
            likes.addSpannableString(displayName(userId), nameColor, new SpannableTextView.OnTextClickedListener() {
                @Override
                public void onTextClicked(View textView) {
                    if (listener != null) {
                        listener.onUserClicked(textView, userId);
                    }
                }
            });
        }
        likes.show();
    }

    private void bindComments() {
        comments.removeAllViews();
        List<CommentRepo> list = feed.getComments();
        // Hidden when there are no comments; old rows were already removed above.
        comments.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        int nameColor = ContextCompat.getColor(context, R.color.rcm_color_tv_name);
        int contentColor = ContextCompat.getColor(context, R.color.rcm_color_tv_history_comment);
        for (final CommentRepo c : list) {
            SpannableTextView row = new SpannableTextView(context);
            row.setTextColor(contentColor);
            // Names open the person; the comment text itself replies to it (or deletes my own).
            row.setIntercept(false);
            row.addSpannableString(displayName(c.getUserId()), nameColor, userClick(c.getUserId()));
            // A reply adds the replied-to name as a second clickable span; an empty replyTo means
            // a plain comment.
            if (!TextUtils.isEmpty(c.getReplyTo())) {
                row.addString(context.getString(R.string.rc_replied));
                row.addSpannableString(displayName(c.getReplyTo()), nameColor, userClick(c.getReplyTo()));
            }
            // The content span starts with the colon string, so tapping the colon counts as
            // tapping the text.
            row.addSpannableString(context.getString(R.string.rc_reply_colon) + c.getContent(), contentColor,
                    new SpannableTextView.OnTextClickedListener() {
                        @Override
                        public void onTextClicked(View textView) {
                            if (listener == null) {
                                return;
                            }
                            // My own comment offers deletion; anyone else's opens a reply to that
                            // comment.
                            if (c.getUserId().equals(me)) {
                                listener.onDeleteCommentClicked(feed, c);
                            } else {
                                listener.onCommentClicked(feed, c);
                            }
                        }
                    });
            row.show();
            comments.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Span listener tied to one id, used for comment authors and replied-to names.
     */
    private SpannableTextView.OnTextClickedListener userClick(final String userId) {
        return new SpannableTextView.OnTextClickedListener() {
            @Override
            public void onTextClicked(View textView) {
                if (listener != null) {
                    listener.onUserClicked(textView, userId);
                }
            }
        };
    }

    private String displayName(String userId) {
        UserInfo info = userInfo(userId);
        // Falls back to the id when the user is not cached or the cached name is empty.
        return info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : userId;
    }

    /**
     * Cached user info; when missing it is asked for once, and the row is bound again on arrival.
     */
    private UserInfo userInfo(final String userId) {
        UserInfo info = RongMomentKit.getInstance().getUserInfoFromCache(userId);
        // Cached info returns at once; without it, an empty id or an id already pending returns
        // null without a new request.
        if (info != null || TextUtils.isEmpty(userId) || PENDING.contains(userId)) {
            return info;
        }
        PENDING.add(userId);
        // Records which feed asked, so a late answer redraws only if this holder still shows that
        // feed.
        final String feedId = feed.getFeedId();
        // 提供者可能同步回调；只有回调晚于本方法返回时才需要重新绑定
        final boolean[] returned = {false};
        RongMomentKit.getInstance().getUserInfo(userId, new RongMomentKit.UserInfoProvider.UserInfoCallback() {
            @Override
            public void getUserInfoCallback(UserInfo userInfo) {
                // Removed even on a null answer, so the next bind asks again.
                PENDING.remove(userId);
                if (returned[0] && userInfo != null && feed != null && feedId.equals(feed.getFeedId())) {
                    // Binding again calls userInfo for the row's other names, and ids still
                    // pending are skipped.
                    bindView(feed, me);
                }
            }
        });
        returned[0] = true;
        // Reads the cache again instead of returning the earlier null, so an answer stored during
        // the call is used now; otherwise the id shows until the rebind.
        return RongMomentKit.getInstance().getUserInfoFromCache(userId);
    }
}
