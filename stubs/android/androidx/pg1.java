/* Stand-in for the store's in-app update factory (the store app is not here): see og1. */
package androidx;

import android.content.Context;

public class pg1 {
    public static og1 a(Context context) {
        return new og1();
    }
}
