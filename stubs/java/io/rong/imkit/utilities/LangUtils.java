// Stand-in for the chat SDK's LangUtils: the app languages the settings offer.
package io.rong.imkit.utilities;

import java.util.Locale;

public class LangUtils {

    public enum RCLocale {
        LOCALE_CHINA("zh"), LOCALE_US("en"), LOCALE_AUTO("auto");

        private final String value;

        RCLocale(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        public Locale toLocale() {
            if (this == LOCALE_CHINA) {
                return Locale.SIMPLIFIED_CHINESE;
            }
            if (this == LOCALE_US) {
                return Locale.US;
            }
            return Locale.getDefault();
        }

        public static RCLocale valueOfString(String s) {
            for (RCLocale l : values()) {
                if (l.value.equals(s)) {
                    return l;
                }
            }
            return LOCALE_AUTO;
        }
    }
}
