// Stand-in for the chat SDK's AndroidEmoji: makes a text ready for display (system fonts draw the emoji themselves).
package io.rong.imkit.emoticon;

import android.text.Spannable;
import android.text.SpannableString;

public class AndroidEmoji {

    public static Spannable ensure(String input) {
        return new SpannableString(input == null ? "" : input);
    }
}
