package androidx;

import android.app.Activity;
import android.os.AsyncTask;

import radio.gera.rock.app.R;

/**
 * Update check: asks the radio's server (versao.php, answering "versionCode") for the newest version
 * and tells the user when it is newer than the installed one.
 */
public class u72 extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;

    public u72(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        try {
            long newest = m72.post(activity, "versao.php").getLong("versionCode");
            return newest > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean newer) {
        if (newer && !activity.isFinishing()) {
            t72 dialog = new t72(activity);
            dialog.e(1);
            dialog.c(R.string.atualizacao);
            dialog.d();
        }
    }
}
