/*
 * Fetches status.php once per check call and stores the value in a process-wide static, so any
 * screen can read it through last. check needs an activity that is also the listener. h is called
 * only after a successful answer; on failure the stored value stays as it was. Before any answer,
 * last returns 1.
 */
package androidx;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Stream status: asks the radio's server (status.php, answering "status", 1 when on air) in the
 * background, keeps the answer and then tells the activity.
 */
public class StreamStatus extends AsyncTask<Void, Void, Long> {

    private static long status = 1;

    private final Activity activity;
    private final StreamStatusListener callback;

    private StreamStatus(Activity activity, StreamStatusListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static <A extends Activity & StreamStatusListener> void check(A activity) {
        new StreamStatus(activity, activity).execute();
    }

    /** The last answer. */
    public static long last() {
        return status;
    }

    @Override
    protected Long doInBackground(Void... none) {
        try {
            // getLong throws if "status" is missing or not a number, and that is handled like a
            // network failure.
            return NowPlayingUpdater.post(activity, "status.php").getLong("status");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Long answer) {
        if (answer == null) return;
        status = answer;
        callback.h();
    }
}
