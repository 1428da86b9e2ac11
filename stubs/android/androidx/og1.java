/*
 * Stand-in for the store's in-app update manager (the store app is not here). It answers "no update"
 * (availability 1) unless a test's own call to setAvailability says otherwise, and never starts a
 * real update flow: a started flow is only recorded.
 */
package androidx;

import android.app.Activity;
import android.content.IntentSender;

import java.util.ArrayList;
import java.util.List;

public class og1 {

    private static int availability = 1;
    /** Request code of the last flow the app started, -1 when none was. */
    public static int startedFlowRequestCode = -1;

    public final List<bh1> listeners = new ArrayList<>();

    public static void setAvailability(int value) {
        availability = value;
    }

    /** register an install-state listener */
    public void a(bh1 listener) { listeners.add(listener); }

    /** unregister an install-state listener */
    public void b(bh1 listener) { listeners.remove(listener); }

    /** complete a downloaded update: nothing is ever downloaded here */
    public void a() {
    }

    /** the update info task */
    public Task b() { return new Task(); }

    /** start the update flow */
    public boolean a(Info info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        startedFlowRequestCode = requestCode;
        return true;
    }

    public static class Task {
        public void a(Listener listener) {
            listener.a(new Info());
        }
    }

    public interface Listener {
        void a(Info info);
    }

    /**
     * Both answers come from the static availability. a ignores updateType and allows any type
     * once availability is 2, whereas the store's update info answers each type separately.
     */
    public static class Info {
        /** update availability: 1 none, 2 available */
        public int f() { return availability; }

        /** whether the update type (0 flexible) is allowed */
        public boolean a(int updateType) { return availability == 2; }
    }
}
