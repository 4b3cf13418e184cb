/*
 * Base activity for the moment kit screens, which lets RongMomentKit's ContextProvider replace the
 * context before the activity attaches it.
 */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.content.Context;

import io.rongcloud.moment.kit.RongMomentKit;

/**
 * Base using in MomentKit
 */
public class BaseActivity extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        Context configurationContext = RongMomentKit.getInstance().createConfigurationContext(newBase);
        super.attachBaseContext(configurationContext);
    }
}
