// Stand-in for the chat SDK's IClickActions: an action of the multi-select bar under the message list.
package io.rong.imkit.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;

public interface IClickActions {
    Drawable obtainDrawable(Context context);

    void onClick(Fragment curFragment);
}
