/*
 * Shows image thumbnails in a RecyclerView, each with a checkbox that is visible only in select
 * mode, and backs every cell with an ImageModule from mData. Binding loads the image through
 * ImageLoader and stores the cell's position as a tag on both the checkbox and the item view; the
 * shared click and check handlers read that tag back, update the module and forward the event to
 * the registered listeners. New checks are capped by a static limit against a count held by
 * SelectPicturesActivity. Both listeners must be set before a cell can be clicked or checked,
 * since the handlers call them directly.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.activity.SelectPicturesActivity;
import io.rongcloud.moment.kit.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.ItemHolder>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ShowImageAdapter";

    private ImageSize mImageSize;
    private DisplayImageOptions mDisplayOption;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Replacing this list, here or through setModuleListData, does not notify the adapter, so the
     * caller must trigger a refresh afterwards.
     */
    public List<ImageModule> mData;
    private OnItemClickListener itemClickListener;
    private OnItemCheckChangedListener itemCheckChangedListener;
    private boolean isSelectMode = false;
    private RecyclerView recyclerView;
    /**
     * Static, so setMaxCheckedSize on any instance changes the limit for every adapter; it starts
     * at 9.
     */
    private static int MAX_CHECKED_SIZE = 9;

    public void setMaxCheckedSize(int size){
        MAX_CHECKED_SIZE = size;
    }

    public void setModuleListData(List<ImageModule> modules) {
        mData = modules;
    }

    public ShowImageAdapter(List<ImageModule> data, Context context, RecyclerView recyclerView) {
        this.mData = data;
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        // Runs last because initImageLoader reads resources through context, which must already be
        // assigned.
        initImageLoader();
    }

    private void initImageLoader() {
        // The same drawable is used while loading and on failure. RGB_565 uses two bytes per
        // pixel, and power-of-two sampling decodes large files at a half, a quarter and so on of
        // their size.
        mDisplayOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.rcm_default_image).showImageOnFail(R.drawable.rcm_default_image).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        int commSize = context.getResources().getDimensionPixelSize(R.dimen.moment_show_image_adapter_scale);
        // Equal width and height give a square decode target for every cell.
        mImageSize = new ImageSize(commSize, commSize);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rcm_moment_select_pictures_item_layout, parent, false);
        ItemHolder itemHolder = new ItemHolder(view);
        itemHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
        itemHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // One listener, the adapter itself, serves every holder, so the handlers learn which item
        // fired only from the position tag.
        itemHolder.checkBox.setOnCheckedChangeListener(this);
        view.setOnClickListener(this);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ImageModule module = mData.get(position);
        loadImage(holder.imageView, module.uri);
        // INVISIBLE rather than GONE keeps the checkbox's space, so cells do not shift when select
        // mode toggles.
        holder.checkBox.setVisibility(isSelectMode ? View.VISIBLE : View.INVISIBLE);
        // The tag must hold the new position before setChecked, because on a recycled view
        // setChecked can fire onCheckedChanged, which reads this tag. That call always takes the
        // else branch, since the new state equals the module's flag, and it reaches the check
        // listener during binding.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(module.isChecked);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        // A missing layout manager only skips the refresh; the stored flag still applies when
        // cells are next bound.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if(manager == null) {
            return;
        }
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        // Only on-screen rows are rebound, for example 4 through 15 gives twelve notifications;
        // the others pick up the flag when they scroll into view.
        for(; first <= last; first++) {
            notifyItemChanged(first);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the slot, not the image.
        return position;
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in onBindViewHolder, unboxed here.
        int position = (int) view.getTag();
        ImageModule module = mData.get(position);
        itemClickListener.onItemClick(view, position, module);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int position = (int) compoundButton.getTag();
        // A new check is refused once the shared count already equals the limit. Unchecking, or
        // rechecking an item already marked, always passes. Restoring the box re-enters this
        // method with isChecked false, which takes the else branch.
        if(SelectPicturesActivity.getCheckedCount() == MAX_CHECKED_SIZE && isChecked && !mData.get(position).isChecked) {
            compoundButton.setChecked(mData.get(position).isChecked);
            // The string resource is formatted with the current limit, for example 9.
            SystemUtils.showMomentToast(context.getApplicationContext(), String.format(context.getResources().getString(R.string.rc_moment_picture_max_selected), MAX_CHECKED_SIZE));
        } else {
            ImageModule module = mData.get(position);
            module.isChecked = isChecked;
            // The running total is read from SelectPicturesActivity at call time; this adapter
            // does not keep its own count.
            itemCheckChangedListener.onItemCheckChanged(compoundButton, position, mData.get(position).isChecked, SelectPicturesActivity.getCheckedCount(), module);
        }
    }

    private void loadImage(ImageView imageView, String uri) {
        // The ImageView's tag holds the uri, separate from the position tags on the checkbox and
        // item view. A rebind with the same uri, such as the ones setSelectMode triggers, skips
        // reloading and so avoids a flash of the placeholder.
        if (imageView.getTag() == null) {
            imageView.setTag(uri);
            realDisplayImage(uri, imageView, mDisplayOption, mImageSize);
        } else {
            if (!((String) imageView.getTag()).equals(uri)) {
                imageView.setTag(uri);
                realDisplayImage(uri, imageView, mDisplayOption, mImageSize);
            }
        }
    }

    private void realDisplayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageSize imageSize) {
        // ImageViewAware lets the loader drop a stale request when the view is reused. The
        // listener only logs failures, and the final null means no progress listener.
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options, imageSize, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                RLog.e(TAG, "onLoadingFailed() failReason type: " + failReason.getType() + " caused by: " + failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, null);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemCheckedListener(OnItemCheckChangedListener itemCheckChangedListener) {
        this.itemCheckChangedListener = itemCheckChangedListener;
    }

    /**
     * Indices come out in ascending order; the list is empty when nothing is checked.
     */
    public ArrayList<Integer> getCheckedPosition() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isChecked) {
                list.add(i);
            }
        }
        return list;
    }

    // 入参：内部view、所在位置、图片更改为是否选中、目前已选图片数量、操作图片模型
    public interface OnItemCheckChangedListener {
        void onItemCheckChanged(View view, int position, boolean isSelected, int sumSelected, ImageModule module);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ImageModule module);
    }

    /**
     * Two modules are equal when their uris match, whatever their checked flags, and a module with
     * a null uri throws from equals and hashCode.
     */
    public static class ImageModule implements Parcelable {
        public String uri;
        public boolean isChecked;

        public static final Creator<ImageModule> CREATOR = new Creator<ImageModule>() {
            @Override
            public ImageModule createFromParcel(Parcel source) {
                return new ImageModule(source);
            }

            @Override
            public ImageModule[] newArray(int size) {
                return new ImageModule[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uri);
            // The flag is written as one byte, 1 or 0, after the uri; the Parcel constructor must
            // read the fields in this same order.
            dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        }

        public ImageModule(){

        }

        public ImageModule(String uri) {
            this.uri = uri;
        }

        protected ImageModule(Parcel in) {
            this.uri = in.readString();
            // Any nonzero byte reads back as checked.
            this.isChecked = in.readByte() != 0;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            } else if(obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ImageModule module = (ImageModule) obj;
            return uri.equals(module.uri);
        }

        @Override
        public int hashCode() {
            return uri.hashCode();
        }
    }
}
