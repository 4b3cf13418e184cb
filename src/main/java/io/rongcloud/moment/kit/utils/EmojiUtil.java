package io.rongcloud.moment.kit.utils;

import android.content.Context;

import io.rongcloud.moment.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Emoji offered by the comment input, read once from the rcm_moment_emoji array.
 */
public class EmojiUtil {

    private static List<String> sEmojis = Collections.emptyList();

    public static synchronized void init(Context context) {
        List<String> list = new ArrayList<>();
        for (String codes : context.getResources().getStringArray(R.array.rcm_moment_emoji)) {
            int codePoint = Integer.parseInt(codes, 16);
            list.add(new String(Character.toChars(codePoint)));
        }
        sEmojis = Collections.unmodifiableList(list);
    }

    public static synchronized List<String> getEmojis() {
        return sEmojis;
    }
}
