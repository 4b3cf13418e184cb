/*
 * Binds the header of one user's moment list: cover image, portrait, name and, only when that user
 * is the signed-in user, an entry for creating a new moment, labelled with today's date. The user
 * id is fixed at construction. bindView looks up the views, sets the cover and date labels, wires
 * cover, portrait and create taps to the adapter's listener, and asks the kit for user info. That
 * info then fills in the portrait and name asynchronously.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.adapter.MomentHeaderModel;
import io.rongcloud.moment.kit.adapter.PrivateMomentAdapter;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.Locale;

public class PrivateHeaderViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private AsyncImageView mCoverImage;
    private TextView mName;
    private io.rong.imkit.widget.AsyncImageView mPortrait;
    private PrivateMomentAdapter.OnItemClickListener onItemClickListener;
    /**
     * Fixed for the holder's lifetime. It decides whether the create entry appears and is the id
     * passed on portrait taps.
     */
    private String userId;
    public PrivateHeaderViewHolder(View itemView, String userId,  PrivateMomentAdapter.OnItemClickListener onClickListener) {
        super(itemView);
        this.itemView = itemView;
        this.userId = userId;
        this.onItemClickListener = onClickListener;
    }

    /**
     * Views are looked up and listeners attached on every bind rather than in the constructor.
     * Repeated binds simply replace the earlier listeners.
     */
    public void bindView(MomentHeaderModel itemModel) {
        mCoverImage = itemView.findViewById(R.id.img_background);
        mCoverImage.displayCoverImage(itemModel, R.drawable.rcm_header_background);
        mName = itemView.findViewById(R.id.header_name);
        mPortrait = itemView.findViewById(R.id.header_portrait);
        View containerCreateFeed = itemView.findViewById(R.id.create_moment_container);
        ImageView imageViewCreateFeed = itemView.findViewById(R.id.moment_create_iv);
        // The create entry is shown only when this header belongs to the signed-in user.
        if (!RongIMClient.getInstance().getCurrentUserId().equals(userId)) {
            containerCreateFeed.setVisibility(View.GONE);
        } else {
            containerCreateFeed.setVisibility(View.VISIBLE);
            TextView tvTodayTime = itemView.findViewById(R.id.moment_time_now);
            LinearLayout llRecentTime = itemView.findViewById(R.id.moment_time_recent_ll);
            TextView tvRecentDay = itemView.findViewById(R.id.moment_time_recent_day);
            TextView tvRecentMonth = itemView.findViewById(R.id.moment_time_recent_month);

            String curLanguage = SystemUtils.getAppLanguage(itemView.getContext());
            // Locale.CHINESE.getLanguage() is "zh". With app language "zh", a single "today" label
            // is shown. With any other language, such as "en", a day number and a month label are
            // shown instead.
            if (Locale.CHINESE.getLanguage().equals(curLanguage)) {
                tvTodayTime.setVisibility(View.VISIBLE);
                llRecentTime.setVisibility(View.GONE);

                tvTodayTime.setText(R.string.rc_moment_today);
            } else {
                tvTodayTime.setVisibility(View.GONE);
                llRecentTime.setVisibility(View.VISIBLE);

                // The current time is formatted with the day format resource. The result is
                // inserted into the rc_moment_day template with String.format.
                String recentDay = TimeUtils.formatDate(itemView.getContext(), System.currentTimeMillis(), R.string.rc_moment_time_format_day);
                tvRecentDay.setText(String.format(itemView.getContext().getResources().getString(R.string.rc_moment_day), recentDay));
                tvRecentMonth.setText(Month.valueOf(TimeUtils.getDateMonth(System.currentTimeMillis())));
            }
        }

        mCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCoverClicked(v);
                }
            }
        });
        mPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onPortraitClicked(v, userId);
                }
            }
        });
        imageViewCreateFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCreateFeedClicked();
                }
            }
        });
        // A null result leaves the portrait and name as they are. Otherwise updatePortraitImage
        // fills them in when the provider answers.
        RongMomentKit.getInstance().getUserInfo(userId, new RongMomentKit.UserInfoProvider.UserInfoCallback() {
            @Override
            public void getUserInfoCallback(UserInfo userInfo) {
                if (userInfo != null) {
                    updatePortraitImage(userInfo);
                }
            }
        });
    }

    private void updatePortraitImage(UserInfo userInfo) {
        if (userInfo != null) {
            // A null portrait URI leaves the avatar unchanged, but the name is still set. An empty
            // URL string falls back to the setAvatar overload that takes the user id and name.
            if (userInfo.getPortraitUri() != null) {
                String portraitUrl = userInfo.getPortraitUri().toString();
                if (!TextUtils.isEmpty(portraitUrl)) {
                    mPortrait.setAvatar(portraitUrl, R.drawable.rc_default_portrait);
                } else {
                    mPortrait.setAvatar(userInfo.getUserId(), userInfo.getName(), R.drawable.rc_default_portrait);
                }
            }
            mName.setText(userInfo.getName());
        }
    }

}
