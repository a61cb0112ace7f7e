/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves.
 * Only the members the app calls: each returns a plain android.widget.Toast carrying the message,
 * so the callers' setGravity and show work. A plain Toast has no typeface to set, so Config
 * takes the typeface and keeps the default one.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

public class Toasty {

    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static class Config {
        private static final Config INSTANCE = new Config();
        public static Config getInstance() {
            return INSTANCE;
        }

        public Config setToastTypeface(Typeface typeface) {
            return this;
        }

        public void apply() {
        }
    }
}
