/*
 * Reads images from MediaStore, newest modified first, once the storage permission is held. It
 * groups them into allImages and per-bucket album lists that hold the same ImageModule objects, so
 * a picture checked in one album is also checked in every other view. showAlbum chooses which list
 * ShowImageAdapter shows, and ShowAlbumsAdapter lists the albums with their counts and covers.
 * Each check change recounts the isChecked modules into sCheckedCount and the done button, and
 * finishWithResult returns the checked uris with RESULT_OK.
 */
package io.rongcloud.moment.kit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.ShowAlbumsAdapter;
import io.rongcloud.moment.kit.adapter.ShowImageAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to EXTRA_MAX_COUNT (default 9) pictures from the gallery, album by album. The
 * result (EXTRA_RESULT) lists the picked pictures' uris in gallery order.
 */
public class SelectPicturesActivity extends BaseActivity {

    /**
     * Intent extra giving how many pictures may still be picked; if it is missing the limit is 9,
     * and values below 1 become 1.
     */
    public static final String EXTRA_MAX_COUNT = "max_count";
    /**
     * Result extra holding the checked uris as a string ArrayList.
     */
    public static final String EXTRA_RESULT = "pictures";
    /**
     * Key of the pseudo album holding every image; showAlbum maps it to allImages instead of
     * looking in albums.
     */
    private static final String ALL_IMAGES = "all_images";
    private static final int REQUEST_PERMISSION = 21;

    /** Pictures checked in the open picker; ShowImageAdapter checks the limit against it. */
    private static int sCheckedCount;

    /**
     * Every queried image once, in query order.
     */
    private final List<ShowImageAdapter.ImageModule> allImages = new ArrayList<>();
    /**
     * Bucket name to its images; the LinkedHashMap keeps albums in the order their newest image
     * was met, which is the order of the album list.
     */
    private final Map<String, List<ShowImageAdapter.ImageModule>> albums = new LinkedHashMap<>();
    private ShowImageAdapter imageAdapter;
    private ShowAlbumsAdapter albumsAdapter;
    private RecyclerView albumList;
    private View albumPanel;
    private TextView albumSwitch;
    private TextView doneView;
    private TextView emptyView;
    /**
     * Limit given to ShowImageAdapter and shown in the done text.
     */
    private int maxCount;

    /**
     * Static, so it can be read without a reference to the activity; it holds the latest recount.
     */
    public static int getCheckedCount() {
        return sCheckedCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_moment_select_pictures_activity);
        // Reset because the static count may remain from an earlier picker.
        sCheckedCount = 0;
        // A caller passing 0 or a negative value still gets a limit of 1.
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 9));
        ((TextView) findViewById(R.id.rcm_title)).setText(R.string.rc_moment_select_pictures_title);
        findViewById(R.id.rcm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneView = (TextView) findViewById(R.id.rcm_title_right);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        emptyView = (TextView) findViewById(R.id.rcm_empty);
        albumPanel = findViewById(R.id.rcm_album_panel);
        albumPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumPanel.setVisibility(View.GONE);
            }
        });
        albumList = (RecyclerView) findViewById(R.id.rcm_album_list);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        albumSwitch = (TextView) findViewById(R.id.rcm_album_switch);
        albumSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumPanel.setVisibility(albumPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        RecyclerView grid = (RecyclerView) findViewById(R.id.rcm_pictures_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        imageAdapter = new ShowImageAdapter(new ArrayList<ShowImageAdapter.ImageModule>(), this, grid);
        imageAdapter.setMaxCheckedSize(maxCount);
        // A tap on a cell toggles that cell's checkbox as if the box itself were tapped; a cell
        // without one is ignored.
        imageAdapter.setOnItemClickListener(new ShowImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ShowImageAdapter.ImageModule module) {
                CheckBox box = (CheckBox) view.findViewById(R.id.checkbox);
                if (box != null) {
                    box.toggle();
                }
            }
        });
        imageAdapter.setOnItemCheckedListener(new ShowImageAdapter.OnItemCheckChangedListener() {
            @Override
            public void onItemCheckChanged(View view, int position, boolean isSelected, int sumSelected, ShowImageAdapter.ImageModule module) {
                // Recounts over all images instead of using sumSelected, so the total covers every
                // album.
                updateCheckedCount();
            }
        });
        grid.setAdapter(imageAdapter);
        imageAdapter.setSelectMode(true);
        // Shows the done text with 0 checked before any image loads.
        updateCheckedCount();

        // From API 33 on, reading images uses the image-specific media permission; older versions
        // ask for READ_EXTERNAL_STORAGE.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? new String[]{"android.permission.READ_MEDIA_IMAGES"}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // When the check returns true, images load now; otherwise loading waits for
        // onRequestPermissionsResult.
        if (PermissionCheckUtil.requestPermissions(this, permissions)) {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as refused; otherwise every permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            loadImages();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadImages() {
        // Cleared first so that loading again does not duplicate entries.
        allImages.clear();
        albums.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor just yields no images.
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is _ID and column 1 the bucket name, following the projection above.
                long id = cursor.getLong(0);
                String bucket = cursor.getString(1);
                // The content uri is built from the id, e.g. id 42 gives EXTERNAL_CONTENT_URI with
                // /42 appended; this string is what EXTRA_RESULT returns.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                ShowImageAdapter.ImageModule module = new ShowImageAdapter.ImageModule(uri.toString());
                allImages.add(module);
                // Images without a bucket name are grouped under the localized "other" album.
                String key = TextUtils.isEmpty(bucket) ? getString(R.string.rc_moment_album_other) : bucket;
                List<ShowImageAdapter.ImageModule> list = albums.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    albums.put(key, list);
                }
                list.add(module);
            }
        } catch (Exception e) {
            // 没有相册或无权读取时显示空页面
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The all-images entry comes first and is flagged true; its cover is the newest image, or
        // null when there are none.
        ArrayList<ShowAlbumsAdapter.AlbumDetail> details = new ArrayList<>();
        details.add(new ShowAlbumsAdapter.AlbumDetail(ALL_IMAGES, String.valueOf(allImages.size()),
                allImages.isEmpty() ? null : allImages.get(0).uri, true));
        // An album list is created only when a module is added to it, so get(0) below always has
        // an element.
        for (Map.Entry<String, List<ShowImageAdapter.ImageModule>> entry : albums.entrySet()) {
            details.add(new ShowAlbumsAdapter.AlbumDetail(entry.getKey(), String.valueOf(entry.getValue().size()),
                    entry.getValue().get(0).uri, false));
        }
        // The adapter is built only by a load, so the album panel stays empty until permission is
        // granted.
        albumsAdapter = new ShowAlbumsAdapter(this, details, new ShowAlbumsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String albumTitle) {
                showAlbum(albumTitle);
                albumsAdapter.notifyDataSetChanged();
                albumPanel.setVisibility(View.GONE);
            }
        });
        albumList.setAdapter(albumsAdapter);
        ViewGroup.LayoutParams lp = albumList.getLayoutParams();
        // The list's height is taken from the adapter, so it is set after the adapter has its
        // data.
        lp.height = albumsAdapter.getRecyclerViewHeight();
        albumList.setLayoutParams(lp);
        // Every load opens on all images.
        showAlbum(ALL_IMAGES);
    }

    private void showAlbum(String key) {
        // An unknown key falls back to an empty list instead of null.
        List<ShowImageAdapter.ImageModule> list = ALL_IMAGES.equals(key) ? allImages : albums.get(key);
        if (list == null) {
            list = new ArrayList<>();
        }
        imageAdapter.setModuleListData(list);
        imageAdapter.notifyDataSetChanged();
        albumSwitch.setText(ALL_IMAGES.equals(key) ? getString(R.string.rc_picture_all) : key);
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void updateCheckedCount() {
        int count = 0;
        // allImages holds each module once, so a picture counts once whichever album it was
        // checked in; e.g. 2 checked in one album and 1 in another gives 3.
        for (ShowImageAdapter.ImageModule m : allImages) {
            if (m.isChecked) {
                count++;
            }
        }
        sCheckedCount = count;
        doneView.setVisibility(View.VISIBLE);
        // Done is disabled at 0; finishWithResult also returns early in that case.
        doneView.setEnabled(count > 0);
        // The format arguments are the count and the limit, e.g. 2 and 9.
        doneView.setText(getString(R.string.rc_moment_select_done, count, maxCount));
    }

    private void finishWithResult() {
        ArrayList<String> picked = new ArrayList<>();
        // Walks allImages, so uris come out in query order (newest modified first), not in the
        // order they were checked.
        for (ShowImageAdapter.ImageModule m : allImages) {
            if (m.isChecked) {
                picked.add(m.uri);
            }
        }
        // With nothing checked the screen stays open and no result is set.
        if (picked.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, picked);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static count does not linger after the picker closes.
        sCheckedCount = 0;
        super.onDestroy();
    }
}
