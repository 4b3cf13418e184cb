/*
 * Renders location messages in a chat list. newView inflates the bubble layout and caches its
 * child views in a ViewHolder stored as the view's tag. bindView reads that holder back to show
 * the map snapshot, the side-specific bubble and the place name, and onItemClick opens a map
 * preview. bindView casts the tag without checking, so it relies on newView having built this
 * view.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

import io.rong.common.RLog;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.location.AMapPreviewActivity;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

/**
 * Registered for LocationMessage content, with read state shown on the row.
 */
@ProviderTag(messageContent = LocationMessage.class, showReadState = true)
public class RceLocationMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {

    private static final String TAG = "LocationMessageItemProvider";

    private static class ViewHolder {

        AsyncImageView img;
        FrameLayout mLayout;
        ImageView bgImg;
        TextView title;

    }

    /**
     * Holds the context passed to the most recent newView call.
     */
    private Context mContext;

    @Override
    public Spannable getContentSummary(LocationMessage locationMessage) {
        // The summary without a context returns null; the overload below builds the text from a
        // localized string.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, LocationMessage data) {

        String content = context.getResources().getString(R.string.rc_message_content_location);

        return new SpannableString(content);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_location_message, null);

        ViewHolder holder = new ViewHolder();
        holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.title = (TextView) view.findViewById(R.id.rc_content);
        holder.mLayout = (FrameLayout) view.findViewById(R.id.rc_layout);
        holder.bgImg = (ImageView) view.findViewById(R.id.rc_location_text_background);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View v, int position, final LocationMessage content, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        Uri uri = content.getImgUri();

        RLog.d(TAG, "uri = " + uri);
        // Only a local file URI is loaded into the image. A null URI or any other scheme falls
        // back to the default drawable.
        if (uri != null && uri.getScheme().equals("file")) {
            holder.img.setResource(uri);
        } else {
            holder.img.setDefaultDrawable();
        }

        // A fresh params object is built on every bind, keeping the title's current width with
        // wrapped height. This way a margin set for one direction never carries over when the view
        // is reused for the other.
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(holder.title.getLayoutParams().width, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;

        // Sent messages use the right-pointing bubble and text background with no margin. Received
        // ones use the left-pointing set and a 4dp inset.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
            layoutParams.leftMargin = 0;
            holder.title.setLayoutParams(layoutParams);
            holder.bgImg.setBackgroundResource(R.drawable.rce_location_text_right);
        } else {
            // Converts 4dp to pixels and truncates: density 2.0 gives 8 px, and density 1.5 gives
            // 6 px.
            layoutParams.leftMargin = (int) (4 * v.getResources().getDisplayMetrics().density);
            holder.title.setLayoutParams(layoutParams);

            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            holder.bgImg.setBackgroundResource(R.drawable.rce_location_text_left);
        }

        holder.title.setText(content.getPoi());

    }

    @Override
    public void onItemClick(View view, int position, LocationMessage content, UIMessage message) {
        try {
            // Class.forName either returns the class or throws, so the preview opens only when the
            // AMap network location class is on the classpath. Otherwise the catch logs and the
            // click does nothing.
            if (Class.forName("com.amap.api.netlocation.AMapNetworkLocationClient") != null) {
                Intent intent = new Intent(view.getContext(), AMapPreviewActivity.class);
                // The whole message content is passed under the "location" extra for the preview
                // screen to read.
                intent.putExtra("location", message.getContent());
                // NEW_TASK lets startActivity work even when the view's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            RLog.i(TAG, "Not default AMap Location");
            e.printStackTrace();
        }

    }
}
