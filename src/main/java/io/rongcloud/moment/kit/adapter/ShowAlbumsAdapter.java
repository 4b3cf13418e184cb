/*
 * Lists photo albums in a RecyclerView; each row shows a thumbnail, title, count and check box
 * taken from an AlbumDetail. A row tap moves the checked flag from the previously tapped row to
 * this one and reports the album key to the listener. getRecyclerViewHeight sizes the list to show
 * at most six rows.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.display.FadeInBitmapDisplayer;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rongcloud.moment.R;

import java.util.ArrayList;

public class ShowAlbumsAdapter extends RecyclerView.Adapter<ShowAlbumsAdapter.AlbumHolder> implements View.OnClickListener{

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<AlbumDetail> mAlbumDetails;
    private DisplayImageOptions mDisplayOption;
    private ImageSize mImageSize;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts at 0, which treats the first album as the checked one before any tap.
     */
    private int lastCheckedPosition;
    /**
     * Caps the row count used for the list height.
     */
    private static final int MAX_ALBUM_SHOW = 6;

    public ShowAlbumsAdapter(Context context, ArrayList<AlbumDetail> albumDetailArrayList, OnItemClickListener onItemClickListener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAlbumDetails = albumDetailArrayList;
        mContext = context;
        mOnItemClickListener = onItemClickListener;
        lastCheckedPosition = 0;
        initImageLoader();
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.rcm_moment_image_album_item, parent, false);
        return new AlbumHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(position);
        // The "all_images" key is shown as a localized title; any other key is shown as is.
        if(mAlbumDetails.get(position).getKey().equals("all_images")){
            holder.title.setText(mContext.getResources().getString(R.string.rc_picture_all));
        }else {
            holder.title.setText(mAlbumDetails.get(position).getKey());
        }
        // count is a String, so setText shows it literally instead of treating it as a resource
        // id.
        holder.count.setText(mAlbumDetails.get(position).getCount());
        holder.checkBox.setChecked(mAlbumDetails.get(position).isChecked());
        loadImage(holder.imageView, mAlbumDetails.get(position).getUri());
    }

    @Override
    public int getItemCount() {
        return mAlbumDetails.size();
    }

    public void loadImage(ImageView imageView, String imgUri) {
        // The URI tag skips reloading when a recycled view already shows the same image; a null or
        // different tag triggers a new display.
        if (imageView.getTag() == null) {
            imageView.setTag(imgUri);
            ImageLoader.getInstance().displayImage(imgUri, new ImageViewAware(imageView), mDisplayOption, mImageSize, null, null);
        } else if (!((String) imageView.getTag()).equals(imgUri)) {
            imageView.setTag(imgUri);
            ImageLoader.getInstance().displayImage(imgUri, new ImageViewAware(imageView), mDisplayOption, mImageSize, null, null);
        }
    }

    private void initImageLoader() {
        mDisplayOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rcm_default_image) // 加载图片时，显示的默认图片
                .showImageOnFail(R.drawable.rcm_default_image)// 加载失败时，显示的默认图片
                .cacheInMemory(true)//启用内存缓存
                .cacheOnDisk(true)//启用外存缓存
                .bitmapConfig(Bitmap.Config.RGB_565)//设置颜色模式
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片Scale的类型
                .displayer(new FadeInBitmapDisplayer(300))//设置加载动画
                .build();
        // Thumbnails are requested as a square of this dimension, and IN_SAMPLE_POWER_OF_2
        // downsamples by powers of two toward it.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.moment_show_image_adapter_scale);
        mImageSize = new ImageSize(size, size);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Only the model flags move here; the check boxes on screen follow them when rows are next
        // bound.
        mAlbumDetails.get(lastCheckedPosition).setChecked(false);
        mAlbumDetails.get(position).setChecked(true);
        lastCheckedPosition = position;
        mOnItemClickListener.onItemClick(v, mAlbumDetails.get(position).getKey());
    }

    class AlbumHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView title;
        TextView count;
        CheckBox checkBox;

        public AlbumHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.number);
            checkBox = (CheckBox) itemView.findViewById(R.id.selected);
        }
    }

    /**
     * key names the album and is what a tap reports; count is display text.
     */
    public static class AlbumDetail {
        private String key;
        private String count;
        private String uri;
        private boolean isChecked;

        public AlbumDetail(String key, String count, String uri, boolean ischecked) {
            this.key = key;
            this.count = count;
            this.uri = uri;
            this.isChecked = ischecked;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            this.isChecked = checked;
        }

        public String getKey() {
            return key;
        }

        public String getCount() {
            return count;
        }

        public String getUri() {
            return uri;
        }


    }

    public interface OnItemClickListener{
        public void onItemClick(View view, String albumTitle);
    }

    /**
     * For example, 4 albums give 4 row heights, while 10 albums give 6, leaving the rest to
     * scroll.
     */
    public int getRecyclerViewHeight(){
        if(getItemCount() > MAX_ALBUM_SHOW){
            return mContext.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_92) * MAX_ALBUM_SHOW;
        }else{
            return getItemCount() * mContext.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_92);
        }
    }
}
