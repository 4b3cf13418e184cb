/*
 * Shows the image and short-video (sight) messages of one conversation as a grid grouped under
 * month and week headings, starting from one message. The user can open an item, or select up to
 * nine and then forward, delete or save them. The rows live in mData, a flat list of Module
 * objects (headings, images, a loading row, a footer); the activity edits it and ShowImageAdapter
 * renders from the same list reference, so every edit is followed by an adapter notification. At
 * start two history requests run, one older and one newer than the starting message, and countTask
 * scrolls the starting image into view once both have arrived. After that, once the list has
 * scrolled vertically, reaching either end of the list loads another page in that direction,
 * merged by updateTopRefresh or updateBottomRefresh.
 */
package cn.edu.evlario.nbc.ui.preview;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.config.SightModule;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.display.FadeInBitmapDisplayer;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConversationPicturesPreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ConversationPicturesPreviewActivity";
    /**
     * Page size for the two requests that initData starts around the starting message.
     */
    private static final int GET_MESSAGE_INIT = 500;
    /**
     * Page size for later pages; a page shorter than this is taken to mean that side has no more
     * messages, so a heading or footer is added and paging stops there.
     */
    private static final int GET_MESSAGE_COUNT = 500;
    /**
     * Only the fade created in onCreate uses this; the scroll listener passes its own 800 ms to
     * setHideDateBar.
     */
    private static final long HIDE_ANIMATOR_DURATION = 800;
    /**
     * Request code for the forward screen; onActivityResult leaves select mode only when this
     * request returns RESULT_OK.
     */
    private static final int FORWARD_REQUEST = 0;
    /**
     * Columns of the grid; images take one cell each, while heading, loading and footer rows take
     * the whole width (see initAdapter).
     */
    private static final int RECYCLER_VIEW_SPAN_COUNT = 4;

    private ShowImageAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    private LinearLayout mTopBar;
    private LinearLayout mBottomBar;
    private TextView mActionBarTitle;
    private Button mOptionButton;
    private ImageButton mDeleteButton;
    private ImageButton mTransButton;
    private ImageButton mSaveButton;
    /**
     * Object names passed to every history request so only image and sight messages come back;
     * filled in onCreate before any request is made.
     */
    private ArrayList<String> mObjectNames;
    private TextView mDateBar;
    /**
     * True once no older messages remain; set by updateTopRefresh or addTitleAtTop and checked by
     * isNeedRefresh.
     */
    private boolean isTopEnd;
    /**
     * True once no newer messages remain; set together with the footer row in updateBottomRefresh.
     */
    private boolean isBottomEnd;
    /**
     * Blocks a second older-page request while one is pending; cleared when a non-null page has
     * been merged.
     */
    private boolean isTopRefreshing;
    /**
     * Set in onScrolled once the initial load count is zero and the list moved vertically; until
     * then no end-of-list paging runs and notifyTopChanged does not scroll.
     */
    private boolean isInit;
    /**
     * Row of the starting message; countTask scrolls the grid to it once the initial loads are in.
     */
    private ImageModule mCurrentModule;
    /**
     * Initial history requests still to arrive, one per direction; countTask decrements it and
     * acts when it reaches zero.
     */
    private int mTaskCount = 2;
    /**
     * Starting message, taken from the intent or from the one-message lookup in
     * initData(ConversationType, String).
     */
    private Message mCurrentMessage;
    private View mEmptyContainer;
    private View mBack;
    /**
     * Modal dialog shown while selected items are saved; dismissed by tryToDismissDownloadDialog.
     */
    private Dialog mProgressDownLoadDialog;

    /**
     * Rows in display order, top first. The adapter is constructed with this same list, so a
     * change here is what the grid shows once the adapter is notified.
     */
    List<Module> mData = new ArrayList<>();

    /**
     * Number of items in the current save; tryToDismissDownloadDialog ends the save when successes
     * plus failures equal it, then resets all three counters.
     */
    private int downLoadCount;
    private int downLoadSuccessCount;
    private int downLoadFailedCount;
    private AlphaAnimation mHideAnimation;
    /**
     * Intent extras used when no message extra is given; the type is passed as an int, and only
     * PRIVATE or GROUP with a non-empty target id lead to a lookup.
     */
    public static final String CONVERSATION_TYPE = "conversation_type";
    public static final String TARGET_ID = "target_id";

    /**
     * Builds the views, wires the listeners and the adapter, then starts loading from whatever the
     * intent supplies; with neither a message nor a usable conversation, mData stays empty. The
     * save dialog is built last and is shown only by downLoadSelectedImages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rl_actionbar).setVisibility(View.GONE);
        findViewById(R.id.action_bar_divider).setVisibility(View.GONE);

        setContentView(R.layout.rce_fr_photo_grid);

        mTopBar = (LinearLayout) findViewById(R.id.rc_actionbar_container);
        mActionBarTitle = (TextView) mTopBar.findViewById(R.id.rc_action_bar_title);
        mOptionButton = (Button) mTopBar.findViewById(R.id.rc_action_bar_ok);
        mDeleteButton = (ImageButton) findViewById(R.id.bottom_delete);
        mTransButton = (ImageButton) findViewById(R.id.bottom_transfer);
        mSaveButton = (ImageButton) findViewById(R.id.bottom_save);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mBottomBar = (LinearLayout) findViewById(R.id.toolbar_bottom);
        mDateBar = (TextView) findViewById(R.id.date_bar);
        mEmptyContainer = findViewById(R.id.empty_container);
        mBack = findViewById(R.id.rc_action_bar_back);

        //init views
        mActionBarTitle.setText(getResources().getString(R.string.rce_title_picture));
        mActionBarTitle.setTextColor(Color.WHITE);
        mOptionButton.setText(getResources().getString(R.string.rc_picprev_select));

        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Zero-length item animations, so rows inserted above the viewport during paging appear at
        // once instead of sliding.
        closeDefaultAnimator(mRecyclerView);
        mDeleteButton.setOnClickListener(this);
        mOptionButton.setOnClickListener(this);
        mTransButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // Created here so setVisibleBar has an animation to cancel before the first fade-out
        // starts.
        mHideAnimation = new AlphaAnimation(mDateBar.getAlpha(), 0);
        mHideAnimation.setDuration(HIDE_ANIMATOR_DURATION);
        mHideAnimation.setFillAfter(true);
        // Image and sight object names; the adapter and the save code treat every non-image row
        // content as a sight message.
        mObjectNames = new ArrayList<>();
        mObjectNames.add("RC:ImgMsg");
        mObjectNames.add("RC:SightMsg");

        // The adapter receives mData itself, which is how later edits to mData reach the grid.
        mAdapter = new ShowImageAdapter(mData, this, mRecyclerView);
        // Sets mGridLayoutManager, which countTask and notifyTopChanged use when the asynchronous
        // history callbacks arrive.
        initAdapter();
        // The message extra wins; the conversation type and target id are used only when it is
        // absent.
        mCurrentMessage = getIntent().getParcelableExtra(Const.MESSAGE);
        // A missing type extra is read as 0 and passed through setValue like any other value.
        Conversation.ConversationType ct = Conversation.ConversationType.setValue(getIntent().getIntExtra(CONVERSATION_TYPE, 0));
        String targetId = getIntent().getStringExtra(TARGET_ID);
        if (mCurrentMessage != null) {
            initData(mCurrentMessage);
        } else if (!TextUtils.isEmpty(targetId) && (ct == Conversation.ConversationType.PRIVATE || ct == Conversation.ConversationType.GROUP)) {
            initData(ct, targetId);
        }
        mProgressDownLoadDialog = new Dialog(this, R.style.RcDialog);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        View downLoadView = getLayoutInflater().inflate(R.layout.rce_picture_download_dialog, null, false);
        mProgressDownLoadDialog.setContentView(downLoadView);

        // Tapping outside does not close the dialog, so it stays up until every item of a save has
        // reported back.
        mProgressDownLoadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Clears the memory cache of the shared ImageLoader instance, releasing the thumbnails this
     * grid loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Drives paging, image loading and the floating date bar from scroll events. Every state
     * change and every scroll step first checks whether an end of the list has been reached.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            isNeedRefresh();
            switch (newState) {
                // Dragging resumes image loading and shows the date bar, cancelling any fade in
                // progress.
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    ImageLoader.getInstance().resume();
                    setVisibleBar(mDateBar);
                    break;
                }
                // Idle resumes loading and fades the date bar out over 800 ms.
                case RecyclerView.SCROLL_STATE_IDLE: {
                    ImageLoader.getInstance().resume();
                    setHideDateBar(mDateBar, 800);
                    break;
                }
                // Loading is paused during a fling so thumbnails are not fetched for rows that
                // only pass by.
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    ImageLoader.getInstance().pause();
                    break;
                }
                default:
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // isInit is set only once, after both initial requests have been counted.
            if (!isInit && dy != 0 && mTaskCount == 0) {
                isInit = true;
            }
            isNeedRefresh();
            // The date bar shows the label for the first visible row: a heading's own text, or for
            // an image the label formatTitle(long) gives its sent time. Loading and footer rows
            // leave the text unchanged.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
            Module module = mData.get(firstVisiblePosition);
            if (module instanceof TitleModule) {
                TitleModule titleModule = (TitleModule) module;
                mDateBar.setText((String) titleModule.getContent());
            } else if (module.getType() == Module.TYPE_IMAGE) {
                Message message = (Message) module.getContent();
                String formattedDate = formatTitle(message.getSentTime());
                mDateBar.setText(formattedDate);
            }

        }
    };

    /**
     * Requests an older page when the list cannot scroll further up, and a newer page when it
     * cannot scroll further down. Both requests wait for isInit and for that side not to be ended.
     * A list shorter than the screen passes both tests, so one call can start both requests.
     */
    private void isNeedRefresh() {
        // A loading row on top is checked for symmetry with the bottom; topRefresh never adds one
        // and relies on isTopRefreshing instead.
        if (isInit && !isTopEnd && mData.get(0).getType() != Module.TYPE_REFRESH
                && !mRecyclerView.canScrollVertically(-1)) {
            topRefresh(getTopMessage());
        }
        // A loading row at the end means a newer page is already pending.
        if (isInit && !isBottomEnd && mData.get(mData.size() - 1).getType() != Module.TYPE_REFRESH
                && !mRecyclerView.canScrollVertically(1)) {
            bottomRefresh(getBottomMessage());
        }
    }

    /**
     * Fetches up to GET_MESSAGE_COUNT messages in the FRONT direction from the top image's sent
     * time, the same direction initTop uses for the older side, and merges them through
     * updateTopRefresh.
     */
    private void topRefresh(final Message top) {
        if (isTopRefreshing) {
            return;
        }
        // Set before the request so repeated scroll events during the wait do not start more
        // requests.
        isTopRefreshing = true;
        RongIMClient.getInstance().getHistoryMessages(top.getConversationType(),
                top.getTargetId(),
                mObjectNames, top.getSentTime(),
                GET_MESSAGE_COUNT, RongCommonDefine.GetMessageDirection.FRONT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        updateTopRefresh(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }

    /**
     * Appends a loading row that is both the visible spinner and the marker of a newer page in
     * flight. It then asks for up to GET_MESSAGE_COUNT messages in the BEHIND direction from the
     * last image's sent time.
     */
    private void bottomRefresh(final Message last) {
        if (mData.get(mData.size() - 1).getType() == Module.TYPE_REFRESH) {
            return;
        }
        mData.add(new RefreshModule());
        mAdapter.notifyItemInserted(mData.size() - 1);
        RongIMClient.getInstance().getHistoryMessages(last.getConversationType(), last.getTargetId(), mObjectNames, last.getSentTime(),
                GET_MESSAGE_COUNT, RongCommonDefine.GetMessageDirection.BEHIND,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // The loading row is removed before merging so new headings and images
                        // follow the last real row. On error it stays, and the check above then
                        // stops further bottom requests.
                        int removeIndex = mData.size() - 1;
                        mData.remove(removeIndex);
                        mAdapter.notifyItemRemoved(removeIndex);
                        updateBottomRefresh(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RLog.e(TAG, "bottomRefresh ErrorCode: " + e);
                    }
                });
    }

    /**
     * Merges a page of older messages into the top of the list. Each message goes in at index 0,
     * so whatever comes later in the list ends up higher on screen. A null page marks the top as
     * reached and only adds the heading for the current top group, which moves every row down.
     */
    private void updateTopRefresh(List<Message> list) {
        if (list == null) {
            isTopEnd = true;
            // Only an image on top needs a heading; a heading already there is kept.
            if (mData.get(0).getType() == Module.TYPE_IMAGE) {
                addTitleAtTop((Message) mData.get(0).getContent());
                mAdapter.notifyDataSetChanged();
            }
            // Counts toward the initial load only while mTaskCount is above zero; later pages
            // change nothing there.
            countTask();
            return;
        }
        // The current top heading is dropped here. It is re-created either at a month change or by
        // addTitleAtTop once no older page remains.
        if (mData.get(0).getType() == Module.TYPE_TITLE) {
            mData.remove(0);
        }
        long nowDate = System.currentTimeMillis();
        int nowMonth = getMonth(nowDate);
        int nowWeek = getWeek(nowDate);

        // After the heading removal the first row is an image: the starting row or one merged by
        // an earlier page. Its month, week and time describe the group that new rows are added
        // above.
        ImageModule im = (ImageModule) mData.get(0);
        Message firstMessage = (Message) im.getContent();
        int dataMonth = getMonth(firstMessage.getSentTime());
        int dataWeek = getWeek(firstMessage.getSentTime());
        // lastDate is the time used to label a finished month group; it moves to each new month's
        // first message.
        long lastDate = firstMessage.getSentTime();

        // Worked case for a month change. The top row is in March and the next message is in
        // February, so a heading for the March group goes in first, with the this-month text if
        // March is the current month, otherwise formatDate of lastDate. The February image goes
        // above it, and dataMonth and lastDate then follow February.
        for (Message m : list) {
            long messageDate = m.getSentTime();
            int messageMonth = getMonth(messageDate);
            int messageWeek = getWeek(messageDate);
            if (dataMonth != messageMonth) {//不是同一个月
                String text = nowMonth == dataMonth ? getString(R.string.rce_title_this_month) : formatDate(lastDate);
                mData.add(0, new TitleModule(text));
                dataMonth = messageMonth;
                lastDate = messageDate;
            } else if (nowMonth == dataMonth && dataWeek != messageWeek && dataWeek == nowWeek) {//同为本月内的一周
                mData.add(0, new TitleModule(getString(R.string.rce_title_this_week)));
                dataWeek = messageWeek;
            }
            ImageModule imageModule = new ImageModule(m);
            mData.add(0, imageModule);
        }
        // A short page means the top is reached; the topmost group still has no heading, so
        // addTitleAtTop adds it and sets isTopEnd.
        if (list.size() < GET_MESSAGE_COUNT) {
            addTitleAtTop((Message) mData.get(0).getContent());
        }
        // Position of the former top image after the inserts; notifyTopChanged uses it to keep
        // that image in view instead of jumping to the new top.
        int index = mData.indexOf(im);
        notifyTopChanged(index);
        RLog.i(TAG, "after updateTopRefresh data size :" + mData.size());
        // Cleared only here; the null branch above returns with the flag as it was.
        isTopRefreshing = false;
        countTask();
    }

    /**
     * Refreshes the whole grid after rows were inserted above. Before isInit the refresh alone is
     * enough, since countTask positions the list later. After isInit the one-shot listener is
     * registered before scrollToPosition, so it catches the scroll that call causes. On the first
     * step where the row is laid out, it scrolls by list height minus the row's bottom edge, e.g.
     * 1600 − 1450 = 150 px, then removes itself.
     */
    private void notifyTopChanged(final int index) {
        if (isInit) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.ViewHolder target = mRecyclerView.findViewHolderForAdapterPosition(index);
                    if (target != null) {
                        View itemView = target.itemView;
                        int itemViewBottom = itemView.getBottom();
                        int recyclerViewBottom = mRecyclerView.getMeasuredHeight();
                        mRecyclerView.scrollBy(0, recyclerViewBottom - itemViewBottom);
                        mRecyclerView.removeOnScrollListener(this);
                    }
                }
            });
        }
        mAdapter.notifyDataSetChanged();
        if (isInit) {
            mGridLayoutManager.scrollToPosition(index);
        }
    }

    /**
     * Inserts the heading for the group now on top, using the same this-week, this-month or
     * month-format rule as formatTitle(long). It marks the top as ended, since callers use it only
     * once nothing older remains.
     */
    private void addTitleAtTop(Message message) {
        long nowDate = System.currentTimeMillis();
        int nowMonth = getMonth(nowDate);
        int nowWeek = getWeek(nowDate);
        long sentTime = message.getSentTime();
        if (nowMonth == getMonth(sentTime)) {
            if (nowWeek == getWeek(sentTime)) {
                mData.add(0, new TitleModule(getString(R.string.rce_title_this_week)));
            } else {
                mData.add(0, new TitleModule(getString(R.string.rce_title_this_month)));
            }
        } else {
            mData.add(0, new TitleModule(formatDate(sentTime)));
        }
        isTopEnd = true;
    }

    /**
     * Counts down the initial requests. When the second one arrives it scrolls the starting image
     * to an offset of half of (list height − the 102 dimension), e.g. (1800 − 300) / 2 = 750 px
     * from the top. The offset uses the measured height, so it relies on the list having been laid
     * out by then. Once at zero, further calls do nothing.
     */
    private void countTask() {
        if (mTaskCount > 0) {
            mTaskCount--;
            if (mTaskCount == 0) {
                RLog.i(TAG, "after init data size :" + mData.size());
                final int recyclerViewHeight = mRecyclerView.getMeasuredHeight();
                int offset = (recyclerViewHeight - getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_102)) / 2;
                mGridLayoutManager.scrollToPositionWithOffset(mData.indexOf(mCurrentModule), offset);
            }
        }
    }

    /**
     * Appends a page of newer messages below the last image, adding month and week headings where
     * groups begin, and a footer when this side is exhausted. A null or empty page only appends
     * the footer.
     */
    private void updateBottomRefresh(List<Message> list) {
        if (list == null || list.size() == 0) {
            isBottomEnd = true;
            mData.add(new BottomModule());
            mAdapter.notifyItemInserted(mData.size() - 1);
            countTask();
            return;
        }

        // Rows from oldSize onward are new; the number of added headings and footer completes the
        // size of the inserted range.
        int oldSize = mData.size();
        int count = 0;

        Message lastMessage = getBottomMessage();
        int lastMonth = getMonth(lastMessage.getSentTime());
        int lastWeek = getWeek(lastMessage.getSentTime());

        long nowDate = System.currentTimeMillis();
        int nowMonth = getMonth(nowDate);
        int nowWeek = getWeek(nowDate);
        for (Message m : list) {
            long messageDate = m.getSentTime();
            int messageMonth = getMonth(messageDate);
            int messageWeek = getWeek(messageDate);
            // Unlike the top merge, the heading text comes from the new message's own date, since
            // here the heading sits above the group it names. Example: last image in April,
            // message in May, current month May: a this-month heading, then the May image, and
            // lastMonth becomes May.
            if (lastMonth != messageMonth) {//不是同一个月
                String text = nowMonth == messageMonth ? getString(R.string.rce_title_this_month) : formatDate(messageDate);
                mData.add(new TitleModule(text));
                count++;
                lastMonth = messageMonth;
            } else if (nowMonth == messageMonth && lastWeek != messageWeek && messageWeek == nowWeek) {//同为本月内的一周
                mData.add(new TitleModule(getString(R.string.rce_title_this_week)));
                count++;
                lastWeek = messageWeek;
            }
            mData.add(new ImageModule(m));
        }

        if (list.size() < GET_MESSAGE_COUNT) {
            mData.add(new BottomModule());
            count++;
            isBottomEnd = true;
        }
        // Inserted range: every message plus each heading and the footer, e.g. 120 messages, 2
        // headings and a footer give 123 rows starting at oldSize.
        mAdapter.notifyItemRangeInserted(oldSize, list.size() + count);
        countTask();
    }

    /**
     * Returns the first image's message, skipping headings and any loading row; null when no image
     * row exists.
     */
    private Message getTopMessage() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getType() == Module.TYPE_IMAGE) {
                return (Message) (mData.get(i).getContent());
            }
        }
        return null;
    }

    /**
     * Returns the last image's message, skipping the footer and loading row; null when no image
     * row exists.
     */
    private Message getBottomMessage() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).getType() == Module.TYPE_IMAGE) {
                return (Message) (mData.get(i).getContent());
            }
        }
        return null;
    }

    /**
     * Seeds mData with the starting row, labels the date bar with its group, then starts both
     * directional loads from the same message. The two callbacks may arrive in either order: the
     * top merge inserts at index 0 and the bottom merge appends, so neither moves the other's
     * anchor row.
     */
    private void initData(Message message) {
        ImageModule imageModule = new ImageModule(message);
        mCurrentModule = imageModule;
        mData.add(imageModule);
        mAdapter.setInitMessageId(message.getMessageId());
        long date = message.getSentTime();
        String formattedDate = formatTitle(date);
        mDateBar.setText(formattedDate);
        initTop(message);
        initBottom(message);
    }

    /**
     * Label for the group a time falls in. It is this week when month (with year) and week of
     * month both match now, this month when only the month matches, and otherwise the month-format
     * string. This overload takes a long; the int overload further down formats the selection
     * count instead.
     */
    private String formatTitle(long date) {
        long nowDate = System.currentTimeMillis();
        int nowMonth = getMonth(nowDate);
        int nowWeek = getWeek(nowDate);
        String formattedDate = "";
        if (nowMonth == getMonth(date)) {
            if (nowWeek == getWeek(date)) {
                formattedDate = getResources().getString(R.string.rce_title_this_week);
            } else {
                formattedDate = getResources().getString(R.string.rce_title_this_month);
            }
        } else {
            formattedDate = formatDate(date);
        }
        return formattedDate;
    }

    /**
     * First older page; its result goes through updateTopRefresh like any later page and counts
     * toward mTaskCount.
     */
    private void initTop(final Message initMessage) {
        RongIMClient.getInstance().getHistoryMessages(initMessage.getConversationType(),
                initMessage.getTargetId(),
                mObjectNames,
                initMessage.getSentTime(),
                GET_MESSAGE_INIT,
                RongCommonDefine.GetMessageDirection.FRONT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        updateTopRefresh(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RLog.i(TAG, "initTop ErrorCode: " + e);
                    }
                });
    }

    /**
     * First newer page, handled by updateBottomRefresh and counted the same way. An error is only
     * logged, so nothing is counted for it.
     */
    private void initBottom(Message initMessage) {
        RongIMClient.getInstance().getHistoryMessages(initMessage.getConversationType(),
                initMessage.getTargetId(),
                mObjectNames,
                initMessage.getSentTime(),
                GET_MESSAGE_INIT,
                RongCommonDefine.GetMessageDirection.BEHIND,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        updateBottomRefresh(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RLog.i(TAG, "initBottom ErrorCode: " + e);
                    }
                });
    }

    /**
     * Looks up a starting message when only the conversation is known: one message, sent time 0,
     * FRONT direction. Exactly one result becomes the starting message and hides the empty view;
     * an empty or null result shows the empty view instead.
     */
    private void initData(Conversation.ConversationType conversationType, String targetId) {
        RongIMClient.getInstance().getHistoryMessages(
                conversationType,
                targetId,
                mObjectNames,
                0, 1,
                RongCommonDefine.GetMessageDirection.FRONT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (messages != null && messages.size() == 1) {
                            mCurrentMessage = messages.get(0);
                            mEmptyContainer.setVisibility(View.GONE);
                            initData(mCurrentMessage);
                        } else {
                            updateRecyclerViewEmptyView();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RLog.i(TAG, "topRefresh ErrorCode: " + e);
                    }
                });
    }

    /**
     * Builds the four-column grid and the adapter's listeners. Heading, loading and footer rows
     * span all four columns, so each heading starts a fresh grid row and images of two groups
     * never share a row.
     */
    private void initAdapter() {
        mGridLayoutManager = new GridLayoutManager(this, RECYCLER_VIEW_SPAN_COUNT);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == Module.TYPE_TITLE
                        || mAdapter.getItemViewType(position) == Module.TYPE_BOTTOM
                        || mAdapter.getItemViewType(position) == Module.TYPE_REFRESH
                        ? RECYCLER_VIEW_SPAN_COUNT : 1;
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Tapping an image opens the pager screen with that message, naming this class as the
        // caller through START_FROM.
        mAdapter.setOnItemClickListener(new ShowImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ImageModule module) {
                Intent intent = new Intent(ConversationPicturesPreviewActivity.this, ConversationPicturesPagerActivity.class);
                intent.setPackage(getPackageName());
                Message message = (Message) module.getContent();
                intent.putExtra(Const.MESSAGE, message);
                intent.putExtra(ConversationPicturesPagerActivity.START_FROM, ConversationPicturesPreviewActivity.class.getSimpleName());
                startActivity(intent);
            }
        });

        // The title shows the checked count, and the three actions are enabled only while that
        // count is above zero.
        mAdapter.setOnItemCheckedListener(new ShowImageAdapter.OnItemCheckChangedListener() {
            @Override
            public void onItemCheckChanged(View view, int position, boolean isChecked, int count) {
                mActionBarTitle.setText(formatTitle(count));
                updateButtonStatus(count != 0);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Save, forward and delete share one enabled state, set from whether anything is checked.
     */
    private void updateButtonStatus(boolean enable) {
        mSaveButton.setEnabled(enable);
        mTransButton.setEnabled(enable);
        mDeleteButton.setEnabled(enable);
    }

    /**
     * Dispatches by view id: the action bar button toggles select mode, the bottom bar buttons
     * forward, delete or save the checked items, and the back view closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rc_action_bar_ok) {
            switchSelectMode();
        } else if (v.getId() == R.id.bottom_transfer) {
            startForwardActivity();
        } else if (v.getId() == R.id.bottom_delete) {
            popDeleteConfirmDialog();
        } else if (v.getId() == R.id.bottom_save) {
            downLoadSelectedImages();
        } else if (v.getId() == R.id.rc_action_bar_back) {
            finish();
        }
    }

    /**
     * System back closes the screen directly, the same as the action bar's back view.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Asks before deleting. The single-item text is used only for exactly one checked item; any
     * other count, including zero, takes the plural text. Deletion starts only from the positive
     * button.
     */
    private void popDeleteConfirmDialog() {
        int deletePictureCount = mAdapter.getCheckedMessageList().size();
        String contentText = deletePictureCount == 1 ? getString(R.string.rce_delete_picture_confirm_single) : getString(R.string.rce_delete_picture_confirm_plurals);
        final PromptDialog dialog = PromptDialog.newInstance(this, "", contentText, getResources().getString(R.string.rce_OK), getResources().getString(R.string.rce_cancel));
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                deleteSelectedMessage();
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Toggles select mode and clears every check flag, so each entry into select mode starts with
     * nothing chosen. Entering shows the bottom bar with its buttons disabled and the count title.
     * Leaving restores the select label and the title, and hides the bar with INVISIBLE, which
     * keeps its space in the layout.
     */
    private void switchSelectMode() {
        mAdapter.setSelectMode(!mAdapter.isSelectMode());
        mAdapter.clearCheckStatus();
        if (mAdapter.isSelectMode()) {//选择模式
            mActionBarTitle.setText(formatTitle(0));
            mOptionButton.setText(R.string.rc_cancel);
            mBottomBar.setVisibility(View.VISIBLE);
            updateButtonStatus(false);
        } else {//非选择模式
            mOptionButton.setText(getResources().getString(R.string.rc_picprev_select));
            mActionBarTitle.setText(getResources().getString(R.string.rc_picsel_toolbar));
            mBottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the checked messages to the forward screen by action, limited to this app's package;
     * its result comes back through onActivityResult with FORWARD_REQUEST.
     */
    private void startForwardActivity() {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("cn.rongcloud.action.Forward");
        intent.putParcelableArrayListExtra("message_list", mAdapter.getCheckedMessageList());
        intent.putExtra("single_transmit", false);
        startActivityForResult(intent, FORWARD_REQUEST);
    }

    /**
     * Deletes the checked messages by id, and removes their rows only once the deletion succeeds.
     */
    private void deleteSelectedMessage() {
        ArrayList<Message> list = mAdapter.getCheckedMessageList();
        int[] checkedMessageId = new int[list.size()];
        for (int i = 0; i < checkedMessageId.length; i++) {
            checkedMessageId[i] = list.get(i).getMessageId();
        }
        RongIM.getInstance().deleteMessages(checkedMessageId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Positions arrive highest first, so each removal leaves the smaller positions
                // still pending unchanged. Example: checks at 3, 7 and 12 are removed as 12, 7, 3.
                // A heading emptied by a removal sits at position − 1 and is never checked, so
                // dropping it also leaves the smaller pending positions in place.
                ArrayList<Integer> list = mAdapter.getCheckedPosition();
                for (int i : list) {
                    mAdapter.removeModuleOnPosition(i);
                }
                // The lowest removed position; every row from there on has moved, so those rows
                // are rebound to refresh the position tags that the click and check handlers read.
                int start = list.get(list.size() - 1);
                int count = mData.size() - start;
                mAdapter.notifyItemRangeChanged(start, count);
                mActionBarTitle.setText(formatTitle(0));
                updateButtonStatus(false);
                // A lone footer means nothing is left: show the empty view and disable the select
                // button.
                if (mData.size() == 1 && mData.get(0).getType() == Module.TYPE_BOTTOM) {
                    updateRecyclerViewEmptyView();
                    mOptionButton.setEnabled(false);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // On failure the rows and their checks stay as they were.
                Toast.makeText(ConversationPicturesPreviewActivity.this, R.string.rce_delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves every checked item into a folder under external storage, showing the dialog until each
     * item has counted as a success or a failure. Images are fetched through ImageLoader; sight
     * messages are copied directly when already downloaded, otherwise downloaded first.
     */
    private void downLoadSelectedImages() {
        if (!PermissionCheckUtil.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }

        // Disk caching lets the completion handler copy the cached file instead of re-encoding the
        // bitmap.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Folder: external storage, then the configured saved-path string, then the app name and a
        // separator when an app name is found.
        File sdDir = Environment.getExternalStorageDirectory();
        String path = getString(R.string.rc_image_default_saved_path);
        StringBuilder builder = new StringBuilder(path);
        String appName = SystemUtils.getAppName(this);
        if (appName != null) {
            builder.append(appName);
            builder.append(File.separator);
        }
        String newPath = builder.toString();
        final File dir = new File(sdDir, newPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ArrayList<Message> checkedList = mAdapter.getCheckedMessageList();
        // Set to the full count before any callback can arrive, so tryToDismissDownloadDialog
        // cannot see the total reached early.
        downLoadCount = checkedList.size();
        mProgressDownLoadDialog.show();
        for (final Message message : checkedList) {
            if (message.getContent() instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) message.getContent();
                Uri bigUri;
                // A local copy is preferred over the remote address.
                if (imageMessage.getLocalUri() == null) {
                    bigUri = imageMessage.getRemoteUri();
                } else {
                    bigUri = imageMessage.getLocalUri();
                }
                final Uri largeUri = bigUri;
                ImageLoader.getInstance().loadImage(bigUri.toString(),
                        options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // Failures and cancellations each count once toward the total, so
                                // the dialog still closes when some items fail.
                                downLoadFailedCount++;
                                tryToDismissDownloadDialog(dir);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // The file is named with the current time in milliseconds, the
                                // message id (saves in the same millisecond differ) and a .jpg suffix.
                                String fileName = System.currentTimeMillis() + "_" + message.getMessageId() + ".jpg";
                                File resultFile;
                                // The disk-cache file, when present, is copied as it is; otherwise
                                // the decoded bitmap is written out.
                                File file = ImageLoader.getInstance().getDiskCache().get(largeUri.toString());
                                if (file != null) {
                                    resultFile = FileUtils.copyFile(file, dir.getPath() + File.separator, fileName);
                                } else {
                                    resultFile = FileUtils.convertBitmap2File(bitmap, dir.getPath() + File.separator, fileName);
                                }
                                // The media scanner is told about the new file so that galleries
                                // list it.
                                if (resultFile != null && resultFile.exists()) {
                                    MediaScannerConnection.scanFile(ConversationPicturesPreviewActivity.this,
                                            new String[]{dir.getPath() + File.separator + fileName},
                                            null,
                                            null);
                                }
                                downLoadSuccessCount++;
                                tryToDismissDownloadDialog(dir);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                downLoadFailedCount++;
                                tryToDismissDownloadDialog(dir);
                            }
                        });
            } else {
                // Every non-image item here is treated as a sight message.
                if (SightModule.isSightDownloaded(message.getContent())) {
                    downLoadSuccessCount++;
                    SightModule.copySightFile(message.getContent(), dir, this);
                    tryToDismissDownloadDialog(dir);
                } else {
                    // Downloads the sight file first and copies it once the download succeeds.
                    RongIM.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {
                        @Override
                        public void onSuccess(Message message) {
                            SightModule.copySightFile(message.getContent(), dir, ConversationPicturesPreviewActivity.this);
                            downLoadSuccessCount++;
                            tryToDismissDownloadDialog(dir);
                        }

                        @Override
                        public void onProgress(Message message, int i) {

                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            downLoadFailedCount++;
                            tryToDismissDownloadDialog(dir);
                        }

                        @Override
                        public void onCanceled(Message message) {
                            downLoadFailedCount++;
                            tryToDismissDownloadDialog(dir);
                        }
                    });
                }
            }
        }
    }

    /**
     * Ends a save once every item has reported: dismisses the dialog, resets the three counters
     * for the next save, shows the save toast and leaves select mode.
     */
    private void tryToDismissDownloadDialog(File dir) {
        if (downLoadCount == (downLoadSuccessCount + downLoadFailedCount)) {
            mProgressDownLoadDialog.dismiss();
            downLoadCount = 0;
            downLoadFailedCount = 0;
            downLoadSuccessCount = 0;
            Toast.makeText(ConversationPicturesPreviewActivity.this,
                    getString(R.string.rce_save_success),
                    Toast.LENGTH_LONG).show();
            switchSelectMode();
        }
    }

    /**
     * Empty state: hides the grid, date bar and bottom bar, shows the empty container, and
     * disables the select button while resetting its label and the title.
     */
    private void updateRecyclerViewEmptyView() {
        mDateBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyContainer.setVisibility(View.VISIBLE);
        mOptionButton.setText(getResources().getString(R.string.rc_picprev_select));
        mOptionButton.setEnabled(false);
        mActionBarTitle.setText(getResources().getString(R.string.rce_title_picture));
        mBottomBar.setVisibility(View.GONE);
    }

    /**
     * Only a successful forward leaves select mode; a cancelled forward keeps the selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == FORWARD_REQUEST) {
            switchSelectMode();
        }
    }

    /**
     * Sets every item animation to zero duration and turns off change animations, so inserts,
     * removals and rebinds show immediately.
     */
    public void closeDefaultAnimator(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Renders mData rows by their type and keeps selection state in the modules themselves. Each
     * bound view carries its adapter position as a tag, on the row view and, for images, on the
     * check box. The click and check handlers read those tags back, so rows must be rebound after
     * other rows move.
     */
    private static class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.ItemHolder>
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        /**
         * A check that would make the checked count exceed this is undone and a notice is shown.
         */
        private static final int MAX_CHECKED_SIZE = 9;
        private Context context;
        private LayoutInflater mInflater;
        private OnItemClickListener itemClickListener;
        private OnItemCheckChangedListener itemCheckChangedListener;
        private boolean isSelectMode = false;
        private DisplayImageOptions mDisplayOption;
        private List<Module> data;
        private RecyclerView recyclerView;
        private int initMessageId;

        public ShowImageAdapter(List<Module> data, Context context, RecyclerView recyclerView) {
            this.data = data;
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.recyclerView = recyclerView;
            initImageLoader();
        }

        /**
         * Thumbnail options: a placeholder while loading and on failure, memory and disk caching,
         * a 400 ms fade-in, and RGB_565 decoding, which uses 2 bytes per pixel instead of 4.
         */
        private void initImageLoader() {
            mDisplayOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.rc_grid_image_default)
                    .showImageOnFail(R.drawable.rc_grid_image_default)
                    .cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemHolder itemHolder = null;
            View itemView = null;
            switch (viewType) {
                case Module.TYPE_TITLE:
                    itemView = mInflater.inflate(R.layout.rce_fr_image_title_item, parent, false);
                    itemHolder = new ItemHolder(itemView);
                    itemHolder.title = (TextView) itemView.findViewById(R.id.title_date);
                    break;
                case Module.TYPE_IMAGE:
                    itemView = mInflater.inflate(R.layout.rce_fr_image_image_item, parent, false);
                    itemHolder = new ItemHolder(itemView);
                    itemHolder.imageView = (ImageView) itemView.findViewById(R.id.imageView);
                    itemHolder.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                    itemHolder.checkBox.setOnCheckedChangeListener(this);
                    itemHolder.sightInfo = (LinearLayout) itemView.findViewById(R.id.sight_info_container);
                    itemHolder.duration = (TextView) itemView.findViewById(R.id.duration);
                    itemHolder.sightIcon = (ImageView) itemView.findViewById(R.id.sight_icon);
                    break;
                case Module.TYPE_BOTTOM:
                    itemView = mInflater.inflate(R.layout.rce_fr_image_bottom_item, parent, false);
                    itemHolder = new ItemHolder(itemView);
                    break;
                case Module.TYPE_REFRESH:
                    itemView = mInflater.inflate(R.layout.rce_fr_image_title_refresh, parent, false);
                    itemHolder = new ItemHolder(itemView);
                    break;
                default:
                    break;
            }
            itemView.setOnClickListener(this);
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            Module item;
            switch (getItemViewType(position)) {
                case Module.TYPE_TITLE:
                    item = data.get(position);
                    holder.title.setText((String) item.getContent());
                    break;
                case Module.TYPE_IMAGE:
                    item = data.get(position);
                    Message message = (Message) item.getContent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageView.setTransitionName(String.valueOf(message.getMessageId()));
                    }
                    loadImage(holder.imageView, message, position);
                    holder.checkBox.setVisibility(isSelectMode ? View.VISIBLE : View.INVISIBLE);
                    // The tag is set before setChecked because setChecked can call
                    // onCheckedChanged, which reads the tag to find the row.
                    holder.checkBox.setTag(position);
                    holder.checkBox.setChecked(((ImageModule) item).isCheck());
                    if (message.getContent() instanceof ImageMessage) {
                        holder.sightInfo.setVisibility(View.GONE);
                    } else {
                        if (message.getObjectName().equals("RC:SightMsg")) {
                            holder.sightInfo.setVisibility(View.VISIBLE);
                            holder.duration.setText(formatDuration(SightModule.getSightDuration(message.getContent())));
                        }
                    }
                    break;
                case Module.TYPE_BOTTOM:
                    break;
                case Module.TYPE_REFRESH:
                    break;
                default:
                    break;
            }
            // Row tag read by onClick; set for every row type.
            holder.itemView.setTag(position);
        }

        /**
         * Formats seconds as mm:ss under an hour and hh:mm:ss from an hour on. Examples: 75 gives
         * 01:15. 3725 gives 62 minutes, so hour 1, minute 2 and second 3725 − 3600 − 120 = 5,
         * printed as 01:02:05. Zero or less gives 00:00, and more than 99 hours is capped at
         * 99:59:59.
         */
        private String formatDuration(int second) {
            if (second <= 0)
                return "00:00";
            int minute, hour = 0;
            if ((minute = second / 60) < 60) {
                second = second % 60;
                return unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = second - hour * 3600 - minute * 60;
                return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }

        /**
         * Pads 0 to 9 with a leading zero; other values, including negatives, are printed as they
         * are.
         */
        private String unitFormat(int i) {
            if (i >= 0 && i < 10)
                return "0" + Integer.toString(i);
            else
                return "" + i;
        }

        /**
         * Fields are filled only for the row types that use them: title for headings; the image,
         * check box and sight fields for images. Others stay null.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView imageView;
            CheckBox checkBox;
            LinearLayout sightInfo;
            TextView duration;
            ImageView sightIcon;

            public ItemHolder(View itemView) {
                super(itemView);
            }
        }

        public void setInitMessageId(int id) {
            this.initMessageId = id;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            return data.get(position).getType();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public boolean isSelectMode() {
            return isSelectMode;
        }

        /**
         * Applies the mode to image rows between the first and last visible positions that have a
         * bound holder; all other rows take it in onBindViewHolder. Here the box is hidden with
         * GONE, while binding hides it with INVISIBLE. Setting the check state here can call
         * onCheckedChanged.
         */
        public void setSelectMode(boolean selectMode) {
            isSelectMode = selectMode;
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (gridLayoutManager == null) {
                return;
            }
            int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                ItemHolder itemHolder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (itemHolder != null && getItemViewType(i) == Module.TYPE_IMAGE) {
                    if (selectMode) {
                        itemHolder.checkBox.setVisibility(View.VISIBLE);
                        itemHolder.checkBox.setChecked(data.get(i).isCheck());
                    } else {
                        itemHolder.checkBox.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks on heading, loading and footer rows are ignored.
            int pos = (int) v.getTag();
            Module item = data.get(pos);
            if (item.getType() == Module.TYPE_IMAGE) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, pos, (ImageModule) item);
                }
            }
        }

        /**
         * Stores the new state, then counts checked rows across all of data. Example: nine are
         * checked and a tenth is ticked, so the count is 10 and the check is undone. The row
         * rebinds to clear its box, the notice appears, and the listener gets 9 with isChecked
         * false, since item is read after the undo.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int pos = (int) buttonView.getTag();
            data.get(pos).setCheck(isChecked);
            Module item = data.get(pos);
            int checkCount = getCheckedMessageList().size();
            if (checkCount > MAX_CHECKED_SIZE) {
                data.get(pos).setCheck(false);
                notifyItemChanged(pos);
                popSelectConfirmDialog();
                checkCount--;
            }
            // initAdapter sets this listener before attaching the adapter, so it is present
            // whenever a check box fires.
            itemCheckChangedListener.onItemCheckChanged(buttonView, pos, item.isCheck(), checkCount);
        }

        private void popSelectConfirmDialog() {
            // A notice with only an acknowledge button; the negative handler does nothing.
            final PromptDialog dialog = PromptDialog.newInstance(context, "", context.getResources().getString(R.string.rce_picsel_selected_max), context.getResources().getString(R.string.rce_ok_i_know), "");
            dialog.disableCancel();
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            })
                    .show();
        }

        /**
         * Resets every row's flag; non-image rows ignore it. Visible check boxes change only when
         * rows are next bound or setSelectMode runs.
         */
        public void clearCheckStatus() {
            for (Module m : data) {
                m.setCheck(false);
            }
        }

        /**
         * Picks the thumbnail source: the image thumbnail, or the sight thumbnail for a sight
         * message. If that gives no address, it uses the content's local path, then its media URL
         * when the path is empty too. Contents that are neither image nor sight go straight to
         * these fallbacks.
         */
        public void loadImage(ImageView imageView, Message message, int position) {
            String model = "";
            Uri uri = null;
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof ImageMessage) {
                uri = ((ImageMessage) messageContent).getThumUri();
            } else if (message.getObjectName().equals("RC:SightMsg")) {
                uri = SightModule.getSightThumbUri(message.getContent());
            }
            if (uri != null) {
                model = uri.toString();
            }

            if (TextUtils.isEmpty(model)) {
                model = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                if (TextUtils.isEmpty(model)) {
                    model = ((MediaMessageContent) message.getContent()).getMediaUrl().toString();
                }
            }
            ImageLoader.getInstance().displayImage(model, imageView, mDisplayOption, null);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }

        public void setOnItemCheckedListener(OnItemCheckChangedListener onItemCheckChangedListener) {
            this.itemCheckChangedListener = onItemCheckChangedListener;
        }

        /**
         * Checked messages in top-to-bottom order; only image rows can be checked, since the other
         * modules ignore setCheck.
         */
        public ArrayList<Message> getCheckedMessageList() {
            ArrayList<Message> result = new ArrayList<>();
            for (Module m : data) {
                if (m.isCheck()) {
                    result.add((Message) m.getContent());
                }
            }
            return result;
        }

        /**
         * Checked positions, highest first after the reverse, so callers can remove rows one by
         * one without shifting positions still to be removed.
         */
        public ArrayList<Integer> getCheckedPosition() {
            ArrayList<Integer> result = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isCheck()) {
                    result.add(i);
                }
            }
            Collections.reverse(result);
            return result;
        }

        /**
         * Removes one image row. If that leaves a heading directly above another heading, the
         * footer or the end of the loaded rows, the emptied heading is removed too.
         */
        public void removeModuleOnPosition(int position) {
            Message item = (Message) data.get(position).getContent();
            data.remove(position);
            notifyItemRemoved(position);
            // Example: rows heading 0, image 1, heading 2. Removing 1 brings heading 2 to position
            // 1, so heading 0 has nothing under it and is removed. The position == data.size()
            // test covers a removed image that was the last row.
            if (position > 0 && getItemViewType(position - 1) == Module.TYPE_TITLE && (position == data.size() || getItemViewType(position) == Module.TYPE_TITLE || Module.TYPE_BOTTOM == getItemViewType(position))) {
                data.remove(position - 1);
                notifyItemRemoved(position - 1);
            }
        }

        /**
         * Fired only for image rows.
         */
        interface OnItemClickListener {
            void onItemClick(View view, int position, ImageModule imageItem);
        }

        /**
         * checkCount is the total after any undo for exceeding the maximum.
         */
        interface OnItemCheckChangedListener {
            void onItemCheckChanged(View view, int position, boolean isChecked, int checkCount);
        }

    }

    /**
     * One row of mData; the TYPE values double as the RecyclerView view types. getContent is the
     * heading text for titles, the Message for images and null for the loading and footer rows.
     * Only image rows keep a check flag.
     */
    protected interface Module {
        int TYPE_TITLE = 0;
        int TYPE_IMAGE = 1;
        int TYPE_BOTTOM = 2;
        int TYPE_REFRESH = 3;

        int getType();

        Object getContent();

        boolean isCheck();

        void setCheck(boolean isCheck);
    }

    /**
     * Heading row; its check flag is always false, so it never counts as selected.
     */
    private class TitleModule implements Module {
        String title;

        TitleModule(String title) {
            this.title = title;
        }

        @Override
        public Object getContent() {
            return title;
        }

        @Override
        public int getType() {
            return TYPE_TITLE;
        }

        @Override
        public boolean isCheck() {
            return false;
        }

        @Override
        public void setCheck(boolean isCheck) {

        }
    }

    /**
     * Spinner row appended at the end while a newer page is loading.
     */
    private class RefreshModule implements Module {

        @Override
        public Object getContent() {
            return null;
        }

        @Override
        public int getType() {
            return TYPE_REFRESH;
        }

        @Override
        public boolean isCheck() {
            return false;
        }

        @Override
        public void setCheck(boolean isCheck) {

        }
    }

    /**
     * Footer row appended once no newer messages remain. After everything is deleted it can be the
     * only row, which several methods treat as the empty state.
     */
    private class BottomModule implements Module {

        @Override
        public Object getContent() {
            return null;
        }

        @Override
        public int getType() {
            return TYPE_BOTTOM;
        }

        @Override
        public boolean isCheck() {
            return false;
        }

        @Override
        public void setCheck(boolean isCheck) {

        }
    }

    /**
     * Image or sight row holding its message and its selection flag.
     */
    private class ImageModule implements Module {
        private Message message;
        private boolean isCheck;

        ImageModule(Message message) {
            this.message = message;
        }

        @Override
        public Object getContent() {
            return message;
        }

        @Override
        public boolean isCheck() {
            return isCheck;
        }

        @Override
        public void setCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }

        @Override
        public int getType() {
            return TYPE_IMAGE;
        }
    }

    /**
     * The month with its year (year * 12 + month index), so the same month of two years differs.
     */
    private int getMonth(long date) {
        Date d = new Date(date);
        // Calendar.getInstance uses the device's default time zone and locale, so month boundaries
        // follow local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    /**
     * Week number within its month, whose start depends on the locale's first day of week; callers
     * compare it only between times already known to share a month.
     */
    private int getWeek(long date) {
        Date d = new Date(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * The pattern comes from resources, and the long is formatted as milliseconds, which
     * DateFormat.format accepts as a Number.
     */
    private String formatDate(long date) {
        String format = getResources().getString(R.string.rce_title_format_month);
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        return sDateFormat.format(date);
    }

    /**
     * Selection title: counts below 2 (0 and 1) use the single format, larger counts the plural
     * one.
     */
    private String formatTitle(int checkedCount) {
        String result;
        if (checkedCount < 2) {
            result = String.format(getString(R.string.rce_selected_count_format_single), checkedCount);
        } else {
            result = String.format(getString(R.string.rce_selected_count_format_plurals), checkedCount);
        }
        return result;
    }

    /**
     * Fades the date bar from fully visible to transparent and sets it GONE at the end. A negative
     * duration does nothing, and so does a list holding only the footer row. A running fade is
     * cancelled before the new one starts, and fill-after keeps the bar transparent until it is
     * hidden.
     */
    private void setHideDateBar(final View v, int duration) {
        if (duration < 0) {
            return;
        }
        if (mData.size() == 1 && mData.get(0).getType() == Module.TYPE_BOTTOM) {
            return;
        }
        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1, 0);
        mHideAnimation.setDuration(duration);
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(mHideAnimation);
    }

    /**
     * Shows the date bar unless only the footer row remains. The fade is cancelled before the bar
     * is made visible, because a cancelled fade can still reach its end listener, which sets GONE.
     */
    void setVisibleBar(final View v) {
        if (mData.size() == 1 && mData.get(0).getType() == Module.TYPE_BOTTOM) {
            return;
        }
        mHideAnimation.cancel();
        if (mData.size() != 0) {
            v.setVisibility(View.VISIBLE);
        }
    }

}
