// Stand-in for the voice-recognition SDK's plugin: it exists in the "+" panel; with no recogniser here a tap only shows a short notice.
package io.rong.recognizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class RecognizePlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_btn_speak_now);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(io.rong.imkit.R.string.rc_plugin_recognize);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // Unlike the library's plugin, which starts speech input, this one never records; it shows
        // the toast with the fragment's context, or else the extension's.
        Context context = currentFragment != null ? currentFragment.getContext() : extension.getContext();
        if (context != null) {
            Toast.makeText(context, io.rong.imkit.R.string.rc_recognize_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
