/*
 * Stand-in for the push-notification SDK (not served): it keeps the settings the app gives and talks
 * to no server.
 */
package androidx;

import android.content.Context;

public class st1 {

    /** How a notification that arrives while the app is open is shown. */
    public enum z { Notification }

    public static z display;
    public static boolean unsubscribeWhenDisabled;
    public static boolean started;
    public static boolean f;

    public static n o(Context context) {
        return new n();
    }

    public static void f(boolean value) {
        f = value;
    }

    /** Start builder. */
    public static class n {
        public n a(z value) {
            display = value;
            return this;
        }

        public n a(boolean value) {
            unsubscribeWhenDisabled = value;
            return this;
        }

        public void a() {
            started = true;
        }
    }
}
