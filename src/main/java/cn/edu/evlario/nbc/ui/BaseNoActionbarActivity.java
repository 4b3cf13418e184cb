/*
 * Plain Activity base with no title bar; it only applies the IM kit's configuration context on
 * attach.
 */
package cn.edu.evlario.nbc.ui;

import android.app.Activity;
import android.content.Context;

import io.rong.imkit.RongConfigurationManager;

public class BaseNoActionbarActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }
}
