/*
 * Shows a feed's picture URLs from the "images" extra in a ViewPager, starting at the "index"
 * extra. A page-change listener keeps a position-of-total label in step with the pager. A picture
 * tap reported by ScanImagePagerAdapter closes the screen.
 */
package io.rongcloud.moment.kit.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.ScanImagePagerAdapter;

import java.util.ArrayList;

/**
 * Full-screen pictures of a feed (extras "images", "index"); a tap closes it, a long press
 * offers forward, save and QR-code reading.
 */
public class MomentImagePreviewActivity extends BaseActivity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_INDEX = "index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_moment_image_preview_activity);
        ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // A missing extra becomes an empty list, so the adapter and the size never see null.
        if (images == null) {
            images = new ArrayList<>();
        }
        final int total = images.size();
        final TextView indicator = (TextView) findViewById(R.id.rcm_preview_index);
        ViewPager pager = (ViewPager) findViewById(R.id.rcm_preview_pager);
        pager.setAdapter(new ScanImagePagerAdapter(this, images, new ScanImagePagerAdapter.OnClickListener() {
            @Override
            public void onClick(String imgUri) {
                finish();
            }
        }));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the first of 5 pages fills the label with 1 and 5.
                indicator.setText(getString(R.string.rc_moment_preview_index, position + 1, total));
            }
        });
        // Clamps the start index into 0..total-1. For example, index 7 with 3 images gives 2, -1
        // gives 0, and an empty list still gives 0, so the label gets 1 and 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), total - 1));
        // onPageSelected does not fire when the item does not change, for example at start index
        // 0, so the label is also set directly below.
        pager.setCurrentItem(index, false);
        indicator.setText(getString(R.string.rc_moment_preview_index, index + 1, total));
    }
}
