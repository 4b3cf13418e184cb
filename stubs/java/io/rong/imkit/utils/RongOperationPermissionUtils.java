// Stand-in for the chat SDK's RongOperationPermissionUtils: media may not be played while a call is going on.
package io.rong.imkit.utils;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import io.rong.imkit.R;

public class RongOperationPermissionUtils {

    public static boolean isMediaOperationPermit(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null && am.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            Toast.makeText(context, R.string.rc_voip_occupying, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
