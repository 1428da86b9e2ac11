/* Stand-in for the crash-report SDK's start (not served): it takes the kits and reports nowhere. */
package androidx;

import android.content.Context;

public class jv1 {
    public static void a(Context context, ap... kits) {
    }
}
