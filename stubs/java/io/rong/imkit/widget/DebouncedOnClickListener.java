// Stand-in for the chat SDK's DebouncedOnClickListener: drops clicks that follow the last one too soon.
package io.rong.imkit.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private static final long INTERVAL = 600;
    private long lastClick;

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        onDebouncedClick(v);
    }
}
