/*
 * Compares the versionCode from versao.php with the installed package's versionCode in the
 * background. When the server's is higher, it shows an information dialog on the activity. Any
 * failure counts as no update.
 */
package androidx;

import android.app.Activity;
import android.os.AsyncTask;

import radio.gera.rock.app.R;

/**
 * Update check: asks the radio's server (versao.php, answering "versionCode") for the newest version
 * and tells the user when it is newer than the installed one.
 */
public class UpdateCheck extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;

    public UpdateCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        try {
            long newest = NowPlayingUpdater.post(activity, "versao.php").getLong("versionCode");
            // The comparison is strictly greater, so an equal or older server value shows nothing;
            // for example, server 5 against installed 4 shows the dialog.
            return newest > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean newer) {
        // isFinishing keeps the dialog off an activity that is closing.
        if (newer && !activity.isFinishing()) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.e(1);
            dialog.c(R.string.atualizacao);
            dialog.d();
        }
    }
}
