// Stand-in for the chat SDK's RongConfigurationManager: the app language, kept in preferences and applied through the Configuration.
package io.rong.imkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import io.rong.imkit.utilities.LangUtils;

public class RongConfigurationManager {
    private static final String PREF = "locale.config";
    private static final String KEY = "app_locale";
    private static final RongConfigurationManager sInstance = new RongConfigurationManager();
    private static final Locale SYSTEM_LOCALE = Resources.getSystem().getConfiguration().locale;

    public static RongConfigurationManager getInstance() {
        return sInstance;
    }

    public LangUtils.RCLocale getAppLocale(Context context) {
        String v = prefs(context).getString(KEY, LangUtils.RCLocale.LOCALE_AUTO.value());
        return LangUtils.RCLocale.valueOfString(v);
    }

    public Locale getSystemLocale() {
        return SYSTEM_LOCALE;
    }

    /** Stores the choice and applies it to the app's resources (activities take it on recreation). */
    @SuppressWarnings("deprecation")
    public void switchLocale(LangUtils.RCLocale locale, Context context) {
        prefs(context).edit().putString(KEY, locale.value()).apply();
        Locale l = locale == LangUtils.RCLocale.LOCALE_AUTO ? SYSTEM_LOCALE : locale.toLocale();
        Locale.setDefault(l);
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            if (c == null) {
                continue;
            }
            Resources res = c.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(l);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /** A context whose configuration carries the app language; activities wrap their base with it. */
    public Context getConfigurationContext(Context newBase) {
        LangUtils.RCLocale rcLocale = getAppLocale(newBase);
        if (rcLocale == LangUtils.RCLocale.LOCALE_AUTO) {
            return newBase;
        }
        Locale l = rcLocale.toLocale();
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(l);
        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocales(new LocaleList(l));
        }
        return newBase.createConfigurationContext(config);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
