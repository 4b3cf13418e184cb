/*
 * Shows a full-screen, swipeable pager of one conversation's image and sight messages, opening on
 * the message passed in the intent. Paging mode pads a 10000-slot list with nulls and puts the
 * opening message at slot 5000. History arrives six messages at a time: FRONT results fill slots
 * to the left, BEHIND results fill slots to the right, and a new fetch starts whenever the user
 * reaches a loaded edge. The adapter is built only after both first fetches have reported back.
 * Long-pressing a picture scans it for a QR code and offers save, forward and recognise actions,
 * and a subclass can replace paging with a fixed list through onResolveData.
 */
package cn.edu.evlario.nbc.ui.preview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.Result;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.qrcode.QRCodeResultActivity;
import cn.edu.evlario.nbc.qrcode.qrcodemanager.QRCodeManager;
import cn.edu.evlario.nbc.ui.BaseNoActionbarActivity;
import cn.edu.evlario.nbc.ui.RceWebActivity;
import cn.edu.evlario.nbc.ui.group.JoinGroupStatusActivity;
import cn.edu.evlario.nbc.ui.preview.adapters.ImageViewPagerAdapter;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;

import io.rong.common.FileUtils;
import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.utils.ImageDownloadManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.DestructionTaskManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and page-change listener, so toolbar taps and page changes are handled by
 * the methods of this class.
 */
public class ConversationPicturesPagerActivity extends BaseNoActionbarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Request code for the forward screen. It is also passed to setResult when the player's close
     * button ends this screen, and 0 is the value of RESULT_CANCELED.
     */
    private static final int FORWARD_REQUEST = 0;
    /**
     * Process-wide switch read by downloadImage: when true, saving goes through
     * ImageDownloadManager instead of ImageLoader. onDestroy puts it back to false, so it does not
     * carry over to the next time this screen is opened.
     */
    public static boolean isOOM = false;
    /**
     * Intent extra key for the name of the launching screen; setViewVisibility compares its value
     * with ConversationPicturesPreviewActivity's simple name.
     */
    public static final String START_FROM = "startFrom";
    private static final String TAG = "ConversationPicturesPagerActivity";
    /**
     * Middle of the 10000-slot list, which leaves room to page both ways; it is also passed to the
     * view pager with every new bound.
     */
    private static final int INIT_START_POSITION = 5000;
    private static final int INIT_START_POSITION_RIGHT = 5001;
    private static final int INIT_START_POSITION_LEFT = 5000;
    /**
     * Next empty slot on the left. The leftmost loaded page is always left_cursor + 1, and
     * onPageSelected fetches more when that page is reached.
     */
    private int left_cursor = INIT_START_POSITION_LEFT;
    /**
     * Next empty slot on the right; the rightmost loaded page is right_cursor - 1. After initData
     * runs, left_cursor is 4999 and right_cursor is 5001, so both edges are slot 5000.
     */
    private int right_cursor = INIT_START_POSITION_RIGHT;
    /**
     * initData pads mData to this size with nulls. ArrayList.set only accepts an index below the
     * size, and the capacity constructor leaves the size at 0, so the padding is what makes slots
     * 0 to 9999 writable.
     */
    private final static int INIT_CAPACITY = 10000;
    /**
     * Request code for JoinGroupStatusActivity; onActivityResult closes this screen when that
     * request returns a result it accepts.
     */
    private static final int JOIN_GROUP_SUCCESS = 1;

    /**
     * Set while a history fetch for that side is in flight, so onPageSelected cannot start a
     * second overlapping fetch.
     */
    private boolean isLeftLoading;
    private boolean isRightLoading;
    private Message mCurrentMessage;
    private ImageViewPagerAdapter mAdapter;
    private ArrayList<Message> mData = new ArrayList<Message>(INIT_CAPACITY);
    /**
     * Slot of the opening message: 5000 in paging mode, and 0 in custom mode, where the field is
     * never assigned.
     */
    private int mStartPosition;
    /**
     * Previous and current pager item. onPageSelected uses the previous one to stop a sight that
     * is still playing.
     */
    private int mLastPosition;
    private int mCurrentPosition;
    private ImageButton mDownLoad;
    private ImageButton mMore;
    private Button mShowOriginalButton;
    private boolean isCustom;
    /**
     * Set when a fetch returns fewer than GET_MESSAGE_COUNT messages or none at all.
     * onPageSelected then stops asking for more on that side.
     */
    private boolean isRightEnd;
    private boolean isLeftEnd;
    private String mStartFrom;

    /**
     * Batch size for each history fetch; a shorter batch marks that side as finished.
     */
    private static final int GET_MESSAGE_COUNT = 6;

    /**
     * Message type names passed to every history query, so only image and sight messages become
     * pages.
     */
    private ArrayList<String> mObjectNames;
    private ControlDragViewPager mViewPager;
    /**
     * In custom mode a position is a list index. In paging mode it is an offset from the opening
     * slot: position 2 selects item 5002 and -1 selects 4999.
     */
    protected void setCurrentItem(int position) {
        if (isCustom) {
            mViewPager.setCurrentItem(position);
        } else {
            mViewPager.setCurrentItem(mStartPosition + position);
        }
    }

    /**
     * Writes first, then moves the cursor, so two calls fill slots 5000 and then 4999. An index
     * below 0 makes ArrayList.set throw.
     */
    private void setLeftData(Message message) {

        mData.set(left_cursor, message);
        left_cursor--;
    }

    /**
     * Two calls starting from 5001 fill slots 5001 and 5002 and leave right_cursor at 5003.
     * ArrayList.set throws at index 10000 or above.
     */
    private void setRightData(Message message) {
        mData.set(right_cursor, message);
        right_cursor++;
    }

    /**
     * At most one left request is in flight. isLeftLoading is cleared by a non-empty result or an
     * error, and an empty result sets isLeftEnd instead. The anchor's sent time is where the next
     * batch continues.
     */
    private void getLeftMessages(Message message, ArrayList<String> objectNames) {
        if (isLeftLoading || objectNames == null || objectNames.size() == 0)
            return;
        isLeftLoading = true;
        RongIMClient.getInstance().getHistoryMessages(message.getConversationType(),
                message.getTargetId(), objectNames, message.getSentTime(),
                GET_MESSAGE_COUNT, RongCommonDefine.GetMessageDirection.FRONT,
                new RongIMClient.ResultCallback<List<Message>>() {

                    @Override
                    public void onSuccess(List<Message> messages) {
                        ConversationPicturesPagerActivity.this.updateLeftRefresh(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                        // The pages loaded so far stay the left bound and the first load still
                        // counts down; the next visit to the left edge asks again.
                        RceLog.e(TAG, "LeftRefresh ErrorCode: " + errorCode);
                        if (mViewPager != null) {
                            mViewPager.setRealLeftPosition(left_cursor + 1, INIT_START_POSITION);
                            countDownTask();
                        }
                        isLeftLoading = false;
                    }
                });
    }

    /**
     * Mirror of getLeftMessages. It anchors on the rightmost loaded message and asks in the BEHIND
     * direction, and at most one right request is in flight.
     */
    private void getRightMessages(Message message, ArrayList<String> objectNames) {
        if (isRightLoading || objectNames == null || objectNames.size() == 0)
            return;
        isRightLoading = true;
        RongIMClient.getInstance().getHistoryMessages(message.getConversationType(),
                message.getTargetId(), objectNames, message.getSentTime(),
                GET_MESSAGE_COUNT, RongCommonDefine.GetMessageDirection.BEHIND,
                new RongIMClient.ResultCallback<List<Message>>() {

                    @Override
                    public void onSuccess(List<Message> messages) {
                        ConversationPicturesPagerActivity.this.updateRightRefresh(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                        RceLog.e(TAG, "RightRefresh ErrorCode: " + errorCode);
                        if (mViewPager != null) {
                            // On failure the right bound stays on the last loaded page, and the
                            // first-load countdown still advances, so the adapter is built even
                            // when this side failed.
                            mViewPager.setRealRightPosition(right_cursor - 1, INIT_START_POSITION);
                            countDownTask();
                        }
                        isRightLoading = false;
                    }
                });
    }


    /**
     * With an anchor at 5000, six messages go into slots 4999 down to 4994, left_cursor ends at
     * 4993 and the left bound becomes 4994. Four messages fill 4999 to 4996 and also set
     * isLeftEnd.
     */
    private void updateLeftRefresh(List<Message> messages) {
        // A page that arrives after the screen has closed is dropped.
        if (mViewPager == null) {
            return;
        }
        // An empty page only fixes the bound where it already is and counts down the first load.
        if (messages == null || messages.size() == 0) {
            isLeftEnd = true;
            mViewPager.setRealLeftPosition(left_cursor + 1, INIT_START_POSITION);
            countDownTask();
            return;
        }
        for (Message message : messages) {
            setLeftData(message);
        }
        // A short batch means nothing older remains, so the next visit to this edge fetches
        // nothing.
        if (messages.size() < GET_MESSAGE_COUNT) {
            isLeftEnd = true;
        }

        mViewPager.setRealLeftPosition(left_cursor + 1, INIT_START_POSITION);
        countDownTask();
        isLeftLoading = false;
    }

    /**
     * Mirror of updateLeftRefresh. 6 messages go into 5001..5006, right_cursor ends at 5007, and
     * the right bound becomes 5006.
     */
    private void updateRightRefresh(List<Message> messages) {
        if (mViewPager == null) {
            return;
        }
        if (messages == null || messages.size() == 0) {
            isRightEnd = true;
            mViewPager.setRealRightPosition(right_cursor - 1, INIT_START_POSITION);
            countDownTask();
            return;
        }
        for (Message message : messages) {
            setRightData(message);
        }
        if (messages.size() < GET_MESSAGE_COUNT) {
            isRightEnd = true;
        }

        mViewPager.setRealRightPosition(right_cursor - 1, INIT_START_POSITION);
        countDownTask();
        isRightLoading = false;
    }

    /**
     * Number of first history fetches (left and right) still to report back; the adapter waits
     * until both have.
     */
    private int mTaskCount = 2;

    /**
     * The left result brings the count from 2 to 1, and the right result brings it to 0, which
     * builds the adapter on slot 5000. Later refreshes find it at 0 and do not rebuild the
     * adapter.
     */
    private void countDownTask() {
        if (mTaskCount > 0) {
            mTaskCount--;
            if (mTaskCount == 0) {
                initAdapter(mData, mStartPosition);
            }
        }
    }


    /**
     * Views and listeners are wired before initData, because the history callbacks and initAdapter
     * use mViewPager. The EventBus registration made here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RceLog.i(TAG, "onCreate()");
        setContentView(R.layout.rce_photo_viewpager_preview);
        mObjectNames = new ArrayList<>();
        mObjectNames.add("RC:ImgMsg");
        mObjectNames.add("RC:SightMsg");
        // The opening message is read from the intent extra; initData anchors both first fetches
        // on it.
        mCurrentMessage = getIntent().getParcelableExtra(Const.MESSAGE);
        mStartFrom = getIntent().getStringExtra(START_FROM);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(this);
        mDownLoad = findViewById(R.id.download);
        mMore = findViewById(R.id.more);
        mShowOriginalButton = findViewById(R.id.show_original);
        mDownLoad.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mShowOriginalButton.setOnClickListener(this);
        initData(mCurrentMessage);
        setViewVisibility();
        EventBus.getDefault().register(this);
    }

    /**
     * Shows or hides the toolbar buttons for the launching screen and the conversation type.
     */
    private void setViewVisibility() {
        // The "more" button opens ConversationPicturesPreviewActivity, so it is hidden when that
        // screen launched this one.
        if (!TextUtils.isEmpty(mStartFrom) && mStartFrom.equals(ConversationPicturesPreviewActivity.class.getSimpleName())) {
            mMore.setVisibility(View.GONE);
        } else {
            mMore.setVisibility(View.VISIBLE);
        }

        // Encrypted conversations lose the save and more buttons and cannot be swiped;
        // onPageSelected also returns early for them.
        if (mCurrentMessage.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
            mMore.setVisibility(View.GONE);
            mDownLoad.setVisibility(View.GONE);
            mViewPager.setScrollEnabled(false);
        }
    }

    /**
     * Chooses between the subclass's fixed list and paging around currentMessage. In paging mode
     * the adapter appears only through countDownTask.
     */
    private void initData(Message currentMessage) {

        // data supplied by a subclass, if any
        ArrayList<Message> list = onResolveData();
        // Custom mode builds the adapter right away and starts no fetch, so mTaskCount is never
        // counted down.
        if (list != null && list.size() != 0) {
            mData = list;
            isCustom = true;
            initAdapter(list, 0);
            mAdapter.notifyDataSetChanged();
            return;
        }
        if (currentMessage == null) {
            return;
        }
        // Padding makes every slot settable; empty slots stay null until a fetch fills them.
        for (int i = 0; i < INIT_CAPACITY; i++) {
            mData.add(null);
        }
        // Captured before setLeftData moves the cursor, so mStartPosition is 5000, the slot of the
        // current message.
        mStartPosition = left_cursor;
        setLeftData(currentMessage);
        // Both first fetches continue from the opening message's sent time, and each completion
        // counts down toward building the adapter.
        getLeftMessages(currentMessage, mObjectNames);
        getRightMessages(currentMessage, mObjectNames);

    }
    /**
     * Hook for subclasses: returning a non-empty list switches to custom mode, and null or empty
     * keeps paging.
     */
    protected ArrayList<Message> onResolveData() {
        return null;
    }

    /**
     * Builds a new adapter over the data, connects its tap, long-press and close callbacks, and
     * jumps to mStartPosition without animation.
     */
    private void initAdapter(ArrayList<Message> data, int startPosition) {
        mAdapter = new ImageViewPagerAdapter(this, data, startPosition);
        mAdapter.setPagerItemClickListener(new ImageViewPagerAdapter.OnViewPagerChangedListener() {
            @Override
            public void onPlayerCloseClicked() {
                // Ends with result code FORWARD_REQUEST, which is 0.
                setResult(FORWARD_REQUEST);
                finish();
            }

            @Override
            public void onItemClick(View view) {
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {
                mediaLongClick(position);
            }
        });
        mViewPager.setAdapter(mAdapter);
        // Both positions start on the opening slot, so the first onPageSelected treats that slot
        // as the page being left.
        mLastPosition = mCurrentPosition = mStartPosition;
        mViewPager.setCurrentItem(mStartPosition, false);
        mAdapter.setCurrentMessage(mCurrentMessage);

    }

    /**
     * Long press on a page: images are scanned for a QR code before the options dialog opens, and
     * other content opens the dialog with no scan result.
     */
    private void mediaLongClick(final int position) {
        final Message message = mData.get(position);

        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            // A thumbnail that is no local file (a quoted or not yet downloaded picture) is read from the loader's cache.
            Uri thumb = imageMessage.getThumUri();
            final String path;
            if ("file".equals(thumb.getScheme())) {
                path = thumb.getPath();
            } else {
                File cached = ImageLoader.getInstance().getDiskCache().get(thumb.toString());
                path = cached == null ? null : cached.getPath();
            }
            // A quick decode runs first; only when it fails does the slower scanningImage pass
            // run.
            QRCodeManager.discernImage(path, new QRCodeManager.AnalyzeCallback() {

                @Override
                public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                    refreshDialog(message, result);

                }

                @Override
                public void onAnalyzeFailed() {
                    // The fallback scan runs off the main thread, which then shows the dialog, so
                    // the thread ends with the scan.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Result result = QRCodeManager.scanningImage(path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result != null && !TextUtils.isEmpty(result.toString())) {
                                        refreshDialog(message, result.toString());
                                    } else {
                                        refreshDialog(message, null);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
        } else {
            // Sight messages get the dialog without a recognise option.
            refreshDialog(message, null);
        }

    }

    /**
     * Builds the options: save is always present; forward is added unless sending failed or was
     * cancelled; recognise is added only with a non-empty QR result; cancel is always present.
     */
    private void refreshDialog(final Message message, final String resultString) {
        final OptionsPopupDialog dialog;
        String itemSavePicture = getString(R.string.rce_save_picture);
        String itemTransferPicture = getString(R.string.rce_transfer_picture);
        String itemDistinguishPicture = getString(R.string.rce_distinguish_picture);
        String itemCancel = getString(R.string.rce_cancel);
        final List<String> optionItems = new ArrayList<>();
        optionItems.add(itemSavePicture);
        if (message.getSentStatus() != Message.SentStatus.FAILED && message.getSentStatus() != Message.SentStatus.CANCELED) {
            optionItems.add(itemTransferPicture);
        }
        if (!TextUtils.isEmpty(resultString)) {
            optionItems.add(itemDistinguishPicture);
        }
        optionItems.add(itemCancel);

        dialog = OptionsPopupDialog.newInstance(ConversationPicturesPagerActivity.this,
                optionItems.toArray(new String[optionItems.size()]));

        dialog.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // Items are matched by text rather than index because the list changes. For a
                // failed message with no QR result the list is [save, cancel], so which == 1 means
                // cancel.
                if (which >= 0 && which < optionItems.size()) {
                    String item = optionItems.get(which);
                    if (item.equals(itemSavePicture)) {
                        if (message.getContent() != null) {
                            // Sights are copied out of local storage, while pictures are written
                            // from the image loader.
                            if (message.getContent() instanceof SightMessage) {
                                saveSight(message);
                            } else {
                                downloadImage(message);
                            }
                        }
                    } else if (item.equals(itemTransferPicture)) {
                        startForwardActivity(message);
                    } else if (item.equals(itemDistinguishPicture)) {
                        // Recognising needs the server, so with no network only a toast is shown.
                        if (!Utils.isNetWorkAvailable(ConversationPicturesPagerActivity.this)) {
                            Utils.showToastCenter(ConversationPicturesPagerActivity.this
                                    , getString(R.string.rce_tips_net_work_error));
                            return;
                        }
                        //判断是否为群分享
                        if (QRCodeManager.isQRGroupAction(resultString)) {
                            final String groupId = QRCodeManager.getGroupIdByEncodeString(resultString);
                            // Asks the server whether the current user belongs to the encoded
                            // group before deciding where to go.
                            GroupTask.getInstance().getGroupMemberFromServer(groupId, CacheTask.getInstance().getUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
                                @Override
                                public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
                                    if (groupSingleMemberInfo != null && groupSingleMemberInfo.getStatus() == GroupSingleMemberInfo.GroupMemberStatus.MEMBER) {
                                        GroupInfo groupInfo = GroupTask.getInstance().getGroupInfoFromDb(groupId);
                                        // Falls back to the group id as the chat title when the
                                        // group is not in the local database.
                                        String groupName = groupId;
                                        if (groupInfo != null) {
                                            groupName = groupInfo.getName();
                                        }
                                        IMTask.IMKitApi.startGroupChat(ConversationPicturesPagerActivity.this, groupId, groupName);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailOnUiThread(RceErrorCode errorCode) {
                                    super.onFailOnUiThread(errorCode);
                                    if (RceErrorCode.GROUP_MEMBER_NOT_FOUND == errorCode) {
                                        // A user who is not a member goes to the join screen. When
                                        // a result it accepts comes back, onActivityResult closes
                                        // this screen.
                                        Intent intent = new Intent(ConversationPicturesPagerActivity.this, JoinGroupStatusActivity.class);
                                        intent.putExtra("INTENT_JOIN_RESULT", resultString);
                                        startActivityForResult(intent, JOIN_GROUP_SUCCESS);
                                    } else if (RceErrorCode.GROUP_NOT_FOUND == errorCode) {
                                        //其他情况
                                    }
                                }
                            });
                        } else {
                            // The scheme check is case-insensitive; the link is passed on as read.
                            String url = resultString.toLowerCase();
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                Intent intent = new Intent(ConversationPicturesPagerActivity.this, RceWebActivity.class);
                                intent.setPackage(getPackageName());
                                intent.putExtra("url", resultString);
                                ConversationPicturesPagerActivity.this.startActivity(intent);
                                ConversationPicturesPagerActivity.this.finish();
                            } else {
                                // Any other decoded text is shown as a plain QR result.
                                Intent intent = new Intent(ConversationPicturesPagerActivity.this, QRCodeResultActivity.class);
                                intent.putExtra("qr_result", resultString);
                                ConversationPicturesPagerActivity.this.startActivity(intent);
                                ConversationPicturesPagerActivity.this.finish();
                            }
                        }
                    } else if (item.equals(itemCancel)) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        // The dialog can be built from a scan callback that returns after this screen has started
        // finishing, and in that case it is not shown.
        if (!isActivityDestroy(this)) {
            dialog.show();
        }
    }

    private boolean isActivityDestroy(Activity activity) {
        // Activity.isDestroyed only exists from API 17, so older devices rely on isFinishing
        // alone.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /**
     * Sends the single message to the forward screen through an implicit action limited to this
     * app's package.
     */
    private void startForwardActivity(Message message) {
        ArrayList<Message> list = new ArrayList<>();
        list.add(message);
        Intent forwardIntent = new Intent();
        forwardIntent.setPackage(this.getPackageName());
        forwardIntent.setAction("cn.rongcloud.action.Forward");
        forwardIntent.putParcelableArrayListExtra("message_list", list);
        forwardIntent.putExtra("single_transmit", false);
        startActivityForResult(forwardIntent, FORWARD_REQUEST);
    }

    /**
     * The adapter is told the current item before super.onPause runs; the null check covers the
     * time before both first fetches have returned.
     */
    @Override
    protected void onPause() {

        if (mAdapter != null) {
            mAdapter.onPause(mViewPager.getCurrentItem());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.onResume(mViewPager.getCurrentItem());
        }
    }

    /**
     * Only RESULT_OK or result code 7 go on, and only the join request acts on them; results for
     * FORWARD_REQUEST are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK && resultCode != 7) {
            return;
        }
        switch (requestCode) {
            case JOIN_GROUP_SUCCESS:
                ConversationPicturesPagerActivity.this.finish();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more) {
            Intent intent = new Intent(this, ConversationPicturesPreviewActivity.class);
            // Hands the current page's message to the preview screen and closes this one.
            intent.putExtra(Const.MESSAGE, mData.get(mViewPager.getCurrentItem()));
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.download) {
            int position = mViewPager.getCurrentItem();
            Message message = mData.get(position);
            downloadImage(message);

        } else if (v.getId() == R.id.show_original) {
            int position = mViewPager.getCurrentItem();
            ImageViewPagerAdapter.ViewHolder holder = mAdapter.getViewHolder(position);
            // Loads the full-size picture into the current page's holder; the button stays hidden
            // until onPageSelected shows it again.
            mAdapter.divideLoadImage(holder, position, true);
            mShowOriginalButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.rc_photoView) {

        }
    }

    /**
     * Saves a sight video to the image save folder, downloading it first if it is not yet stored
     * locally.
     */
    private void saveSight(Message message) {
        // If this call reports the storage permissions as not granted, nothing is saved on this
        // tap.
        if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        final SightMessage sightMessage = (SightMessage) message.getContent();
        if (Utils.isSightDownloaded(sightMessage)) {
            copySightFile(sightMessage);
        } else {
            // A modal spinner covers the download and is dismissed on success, error or cancel.
            final ProgressBar progressBar = new ProgressBar(this);
            progressBar.setBackgroundColor(Color.TRANSPARENT);
            final Dialog dialog = new Dialog(this, R.style.RcDialog);
            dialog.setContentView(progressBar);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RongIM.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {
                @Override
                public void onSuccess(Message message) {
                    // The content is taken from the message passed to the callback, after the
                    // download.
                    copySightFile((SightMessage) message.getContent());
                    dialog.dismiss();
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    dialog.dismiss();
                }

                @Override
                public void onCanceled(Message message) {
                    dialog.dismiss();
                }

                @Override
                public void onProgress(Message message, int i) {
                }
            });
        }
    }

    /**
     * Copies the local video file into the save folder under a timestamp name, then asks the media
     * scanner to index it so galleries list it.
     */
    private void copySightFile(SightMessage sightContent) {
        Uri uri = sightContent.getLocalPath();
        String path = uri.toString();
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File src = new File(path);
        String picturePath = RongUtils.getImageSavePath(this);
        String fileName = System.currentTimeMillis() + ".mp4";
        File file = FileUtils.copyFile(src, picturePath + File.separator, fileName);
        if (file != null && file.exists()) {
            String[] paths = new String[]{picturePath + File.separator + fileName};
            MediaScannerConnection.scanFile(this, paths, null, null);
        }
        Toast.makeText(this, this.getString(R.string.rce_save_success), Toast.LENGTH_LONG).show();
    }

    /**
     * Saves the current picture as a timestamp-named JPEG in the save folder; non-image content
     * and denied permissions return without saving.
     */
    private void downloadImage(final Message message) {
        if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        if (!(message.getContent() instanceof ImageMessage)) {
            return;
        }

        ImageMessage imageMessage = (ImageMessage) message.getContent();
        Uri imgUri = null;
        //优先本地uri
        if (imageMessage.getLocalUri() == null) {
            imgUri = imageMessage.getRemoteUri();
        } else {
            imgUri = imageMessage.getLocalUri();
        }

        if (imgUri != null && !TextUtils.isEmpty(imgUri.toString())) {
            final ProgressBar progressBar = new ProgressBar(this);
            progressBar.setBackgroundColor(Color.TRANSPARENT);
            final Dialog dialog = new Dialog(this, R.style.RcDialog);
            dialog.setContentView(progressBar);
            dialog.setCanceledOnTouchOutside(false);
            // Download through ImageDownloadManager, which hands back the saved file path for the
            // media scanner.
            if (isOOM) {
                ImageDownloadManager.getInstance().downloadImage(imgUri.toString(), new ImageDownloadManager.DownloadStatusListener() {
                    @Override
                    public void downloadSuccess(String file, Bitmap bitmap) {
                        String[] strs = new String[]{file};
                        MediaScannerConnection.scanFile(ConversationPicturesPagerActivity.this, strs, null, null);
                        Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rce_save_picture_at), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void downloadFailed(ImageDownloadManager.DownloadStatusError error) {
                    }
                });
            } else {
                final Uri finalImgUri = imgUri;
                ImageLoader.getInstance().loadImage(imgUri.toString(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        dialog.show();
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        dialog.dismiss();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Copying the disk-cache file keeps the bytes as loaded; only when the
                        // cache has no entry is the bitmap encoded into a new file.
                        File saveFile = ImageLoader.getInstance().getDiskCache().get(finalImgUri.toString());
                        String fileName = System.currentTimeMillis() + ".jpg";
                        String picturePath = RongUtils.getImageSavePath(ConversationPicturesPagerActivity.this);
                        File file = null;
                        if (saveFile != null) {
                            file = FileUtils.copyFile(saveFile, picturePath + File.separator, fileName);
                        } else {
                            file = FileUtils.convertBitmap2File(bitmap, picturePath + File.separator, fileName);
                        }

                        if (file != null && file.exists()) {
                            String[] paths = new String[]{picturePath + File.separator + fileName};
                            MediaScannerConnection.scanFile(ConversationPicturesPagerActivity.this, paths, null, null);
                        }
                        dialog.dismiss();
                        // Posting to the main looper keeps the toast on the UI thread, whichever
                        // thread runs the listener.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rce_save_picture_at), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            }
        } else {
            Toast.makeText(this, getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Leaving the screen cancels any running download of the sight on the current page.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Message message = mData.get(mViewPager.getCurrentItem());
        if (message != null) {
            MessageContent messageContent = message.getContent();
            if (messageContent != null && messageContent instanceof SightMessage) {
                RongIM.getInstance().cancelDownloadMediaMessage(message, null);
            }
        }
    }

    /**
     * Nulling mViewPager makes history callbacks that arrive later return early in
     * updateLeftRefresh and updateRightRefresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOOM = false;
        EventBus.getDefault().unregister(this);
        mViewPager = null;
        mAdapter = null;
        ImageLoader.getInstance().clearMemoryCache();
        // Drops destruction-timer listeners registered under the "image_preview" key.
        DestructionTaskManager.getInstance().removeListeners("image_preview");
    }

    /**
     * EventBus calls this on the main thread. When the event is for the opening message, its read
     * time is copied onto the current page's message and the adapter redraws.
     */
    public void onEventMainThread(Event.ReceiveDestructionMessageEvent event) {
        if (event.message.getMessageId() == mCurrentMessage.getMessageId()) {
            mData.get(mViewPager.getCurrentItem()).setReadTime(event.message.getReadTime());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Tracks the previous and current item, stops a sight being swiped away, fetches more at a
     * loaded edge, and sets the toolbar buttons for the new page.
     */
    @Override
    public void onPageSelected(int position) {
        if (mCurrentMessage.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
            return;
        }

        mLastPosition = mCurrentPosition;
        mCurrentPosition = position;
        final Message message = mData.get(mLastPosition);
        if (message == null) {
            return;
        }
        if (message.getContent() instanceof SightMessage) {
            // Playback is stopped only after a move of exactly one page, for example from 5000 to
            // 5001.
            if (mAdapter != null && Math.abs(mLastPosition - mCurrentPosition) == 1) {
                mAdapter.stopPlay(mLastPosition);
            }
        }

        // Reaching the leftmost loaded page starts the next left batch, with that page's message
        // as the anchor.
        if (position == left_cursor + 1 && !isLeftEnd) {
            getLeftMessages(mData.get(left_cursor + 1), mObjectNames);
        }
        // Reaching the rightmost loaded page likewise starts the next right batch.
        if (position == right_cursor - 1 && !isRightEnd) {
            getRightMessages(mData.get(right_cursor - 1), mObjectNames);
        }

        Message newMessage = mData.get(mCurrentPosition);
        if (newMessage == null) {
            return;
        }
        // Sights show neither save nor original. Pictures show save, and show original only when
        // Utils.isShowImageThumb reports that a thumbnail is showing.
        if (newMessage.getContent() instanceof SightMessage) {
            mDownLoad.setVisibility(View.GONE);
            mShowOriginalButton.setVisibility(View.GONE);
        } else {
            if (newMessage.getContent() instanceof ImageMessage) {
                if (Utils.isShowImageThumb(newMessage)) {
                    mShowOriginalButton.setVisibility(View.VISIBLE);
                } else {
                    mShowOriginalButton.setVisibility(View.GONE);
                }
                mDownLoad.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
