/*
 * Support code for short-video (Sight) messages. It gives the message class and the item provider
 * for chat rendering, plus file helpers built on getLocalFile. getLocalFile turns a message's
 * local path into a File, but only for file-scheme or scheme-less URIs. isSightDownloaded checks
 * that file. copySightFile copies it into a folder under a name that does not collide, then asks
 * the media scanner to index it. SightMessageItemProvider draws the thumbnail and a mm:ss
 * duration, and opens the preview pager when tapped.
 */
package cn.edu.evlario.nbc.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.preview.ConversationPicturesPagerActivity;
import cn.edu.evlario.nbc.ui.utils.Const;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 小视频（Sight）模块：提供消息类型与消息展示模板，
 * 以及预览、保存时用到的小视频文件工具方法。
 */
public class SightModule {

    private SightModule() {
    }

    public static Class<? extends MessageContent> getSightMessageClass() {
        return SightMessage.class;
    }

    public static IContainerItemProvider.MessageProvider getSightMessageItemProvider() {
        // A new provider is created on each call.
        return new SightMessageItemProvider();
    }

    /**
     * 小视频文件是否已下载到本地
     */
    public static boolean isSightDownloaded(MessageContent content) {
        File file = getLocalFile(content);
        // A zero-length file counts as not downloaded, so a partly created file is not treated as
        // ready.
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * 把已下载的小视频复制到 dir 目录（同名文件已存在时加序号），并通知媒体库
     *
     * @return 复制得到的文件，失败时为 null
     */
    public static File copySightFile(MessageContent content, File dir, Context context) {
        File src = getLocalFile(content);
        // A missing source means the video is not downloaded yet, or its path is not a local file
        // URI.
        if (src == null || !src.exists() || dir == null) {
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = src.getName();
        // Ensures an extension exists, so the dot search below always finds one.
        if (!name.contains(".")) {
            name = name + ".mp4";
        }
        File target = new File(dir, name);
        int index = 1;
        // lastIndexOf places the counter before the final extension only: a.b.mp4 becomes
        // a.b(1).mp4.
        int dot = name.lastIndexOf('.');
        // For example, if clip.mp4 exists the copy becomes clip(1).mp4; if that exists too,
        // clip(2).mp4, and so on.
        while (target.exists()) {
            target = new File(dir, name.substring(0, dot) + "(" + index + ")" + name.substring(dot));
            index++;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            // A failed copy removes the partial target, so no truncated video is left behind.
            target.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        if (context != null) {
            // Scanning makes the copy show up in gallery apps. The application context avoids
            // holding on to an activity.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{target.getAbsolutePath()}, null, null);
        }
        return target;
    }

    /**
     * 小视频时长，单位秒
     */
    public static int getSightDuration(MessageContent content) {
        if (content instanceof SightMessage) {
            // The value comes straight from the message; anything that is not a Sight message
            // gives 0.
            return ((SightMessage) content).getDuration();
        }
        return 0;
    }

    public static Uri getSightThumbUri(MessageContent content) {
        if (content instanceof SightMessage) {
            return ((SightMessage) content).getThumbUri();
        }
        return null;
    }

    private static File getLocalFile(MessageContent content) {
        if (!(content instanceof SightMessage)) {
            return null;
        }
        Uri local = ((SightMessage) content).getLocalPath();
        if (local == null) {
            return null;
        }
        String path = "file".equals(local.getScheme()) || local.getScheme() == null
                ? local.getPath() : null;
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Minutes are not capped: 75 gives 01:15 and 3725 gives 62:05. A negative value is clamped to
     * 00:00.
     */
    static String formatDuration(int second) {
        if (second < 0) {
            second = 0;
        }
        return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
    }

    /**
     * 会话中小视频消息的展示：缩略图、播放图标和时长。点击打开全屏预览。
     */
    @ProviderTag(messageContent = SightMessage.class, showProgress = true, showReadState = true)
    public static class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {

        @Override
        public View newView(Context context, ViewGroup group) {
            // Inflating with a null parent uses the layout's own root. The holder is stored in the
            // tag so bindView can skip repeated lookups.
            View view = LayoutInflater.from(context).inflate(R.layout.rce_item_sight_message, (ViewGroup) null);
            ViewHolder holder = new ViewHolder();
            holder.thumb = view.findViewById(R.id.rce_sight_thumb);
            holder.duration = view.findViewById(R.id.rce_sight_duration);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View v, int position, SightMessage content, UIMessage message) {
            ViewHolder holder = (ViewHolder) v.getTag();
            Bitmap bitmap = null;
            Uri thumb = content.getThumbUri();
            if (thumb != null && thumb.getPath() != null) {
                // The thumbnail is decoded synchronously from its path on each bind. If the file
                // is missing or cannot be decoded, the default drawable is shown.
                bitmap = BitmapFactory.decodeFile(thumb.getPath());
            }
            if (bitmap != null) {
                holder.thumb.setImageBitmap(bitmap);
            } else {
                holder.thumb.setImageResource(R.drawable.rce_sight_thumb_default);
            }
            holder.duration.setText(formatDuration(content.getDuration()));
        }

        @Override
        public Spannable getContentSummary(SightMessage data) {
            // The context-free variant returns null; the summary text comes from the overload
            // below.
            return null;
        }

        @Override
        public Spannable getContentSummary(Context context, SightMessage data) {
            return new SpannableString(context.getString(R.string.rce_sight_summary));
        }

        @Override
        public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
            Message msg = message.getMessage();
            if (msg == null) {
                return;
            }
            Intent intent = new Intent(view.getContext(), ConversationPicturesPagerActivity.class);
            intent.putExtra(Const.MESSAGE, msg);
            // A non-activity context needs NEW_TASK to start an activity.
            if (!(view.getContext() instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            view.getContext().startActivity(intent);
        }

        private static class ViewHolder {
            ImageView thumb;
            TextView duration;
        }
    }
}
