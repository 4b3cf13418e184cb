/*
 * Collects text and picture uris for a new feed and sends them with RongMomentClient.publishFeed.
 * The pictures list is the state everything reads: showPictures rebuilds the grid from it, and the
 * add tile opens SelectPicturesActivity for only the free slots. onActivityResult merges the
 * returned uris into the list, confirmRemove deletes one after a dialog, and onSaveInstanceState
 * keeps the list across recreation. The publishing flag blocks a second send until a request
 * fails; on success the activity sets RESULT_OK and finishes.
 */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

import java.util.ArrayList;

/**
 * Writes a new feed: text and up to 9 pictures picked with SelectPicturesActivity. A tap on a
 * picked picture takes it out again.
 */
public class PublishMomentActivity extends BaseActivity {

    /**
     * Cap on pictures; it also decides whether the add tile is shown and how many the picker may
     * return.
     */
    private static final int MAX_PICTURES = 9;
    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int REQUEST_PICTURES = 31;

    /**
     * Picked uris in display order, without duplicates; a grid image's position equals its index
     * here.
     */
    private final ArrayList<String> pictures = new ArrayList<>();
    private EditText input;
    private GridLayout grid;
    private TextView publishView;
    /**
     * True from sending a publish request until it fails; repeated taps on the publish button do
     * nothing meanwhile.
     */
    private boolean publishing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_moment_publish_activity);
        ((TextView) findViewById(R.id.rcm_title)).setText(R.string.rc_moment_publish_title);
        findViewById(R.id.rcm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        publishView = (TextView) findViewById(R.id.rcm_title_right);
        publishView.setText(R.string.rc_moment_publish);
        publishView.setVisibility(View.VISIBLE);
        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        input = (EditText) findViewById(R.id.rcm_publish_input);
        grid = (GridLayout) findViewById(R.id.rcm_publish_images);
        // Restores the uris saved in onSaveInstanceState, so a recreated screen keeps its picked
        // pictures.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("pictures") != null) {
            pictures.addAll(savedInstanceState.getStringArrayList("pictures"));
        }
        // Runs even with no pictures so that the add tile appears.
        showPictures();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("pictures", pictures);
    }

    private void showPictures() {
        // The grid is rebuilt from scratch on every change so each image's captured index matches
        // its list position.
        grid.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.rcm_feed_image_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.rcm_feed_image_margin);
        for (int i = 0; i < pictures.size(); i++) {
            // The index is fixed when the view is made; it stays right because every removal
            // rebuilds the whole grid.
            final int index = i;
            AsyncImageView image = new AsyncImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.displayImage(pictures.get(i));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemove(index);
                }
            });
            grid.addView(image, params(size, margin));
        }
        // The add tile follows the pictures only while below the cap; with 9 pictures it is left
        // out.
        if (pictures.size() < MAX_PICTURES) {
            TextView add = new TextView(this);
            add.setId(R.id.rcm_publish_add);
            add.setGravity(Gravity.CENTER);
            add.setText(R.string.rc_moment_add_picture);
            add.setBackgroundResource(R.color.rcm_color_add_picture);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublishMomentActivity.this, SelectPicturesActivity.class);
                    // Asks only for the free slots, e.g. 3 already picked gives 9 - 3 = 6.
                    intent.putExtra(SelectPicturesActivity.EXTRA_MAX_COUNT, MAX_PICTURES - pictures.size());
                    startActivityForResult(intent, REQUEST_PICTURES);
                }
            });
            grid.addView(add, params(size, margin));
        }
    }

    /**
     * Each cell is size by size pixels with margin only on its right and bottom, so cells are
     * spaced without a leading gap.
     */
    private static GridLayout.LayoutParams params(int size, int margin) {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = size;
        lp.height = size;
        lp.setMargins(0, 0, margin, margin);
        return lp;
    }

    private void confirmRemove(final int index) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.rc_moment_remove_picture_confirm)
                .setNegativeButton(R.string.rc_moment_cancel, null)
                .setPositiveButton(R.string.rc_moment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list may have shrunk while the dialog was open, so the index is
                        // checked again before removing.
                        if (index < pictures.size()) {
                            pictures.remove(index);
                            showPictures();
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results leave the pictures as they were.
        if (requestCode == REQUEST_PICTURES && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> picked = data.getStringArrayListExtra(SelectPicturesActivity.EXTRA_RESULT);
            if (picked != null) {
                for (String uri : picked) {
                    // Duplicates are skipped and the cap is applied again, whatever the picker
                    // returned; e.g. 8 picked plus two new uris adds only the first.
                    if (pictures.size() < MAX_PICTURES && !pictures.contains(uri)) {
                        pictures.add(uri);
                    }
                }
                showPictures();
            }
        }
    }

    private void publish() {
        if (publishing) {
            return;
        }
        // Surrounding whitespace is trimmed, so text of only spaces counts as empty.
        String text = input.getText().toString().trim();
        // A feed needs text or at least one picture; with neither, a toast is shown and nothing is
        // sent.
        if (text.isEmpty() && pictures.isEmpty()) {
            SystemUtils.showMomentToast(this, getString(R.string.rc_moment_publish_empty));
            return;
        }
        publishing = true;
        // A copy of the list is sent, so later edits to pictures do not touch what the request
        // carries.
        RongMomentClient.getInstance().publishFeed(text, new ArrayList<>(pictures), new MomentUICallback<FeedRepo>() {
            @Override
            public void onSuccessOnUiThread(FeedRepo result) {
                SystemUtils.showMomentToast(PublishMomentActivity.this, getString(R.string.rc_moment_publish_success));
                // Lets a caller that started this screen for a result learn that a feed was
                // posted.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailOnUiThread(MomentErrorCode errorCode) {
                // Reset only on failure so that the user can try again; success closes the screen
                // instead.
                publishing = false;
                SystemUtils.showMomentToast(PublishMomentActivity.this, getString(R.string.rc_moment_publish_failed));
            }
        });
    }
}
