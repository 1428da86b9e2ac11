package androidx;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Stream status: asks the radio's server (status.php, answering "status", 1 when on air) in the
 * background, keeps the answer and then tells the activity.
 */
public class n72 extends AsyncTask<Void, Void, Long> {

    private static long status = 1;

    private final Activity activity;
    private final y72 callback;

    private n72(Activity activity, y72 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static <A extends Activity & y72> void a(A activity) {
        new n72(activity, activity).execute();
    }

    /** The last answer. */
    public static long a() {
        return status;
    }

    @Override
    protected Long doInBackground(Void... none) {
        try {
            return m72.post(activity, "status.php").getLong("status");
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
