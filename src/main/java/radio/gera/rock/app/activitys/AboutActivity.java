/*
 * Shows the installed versionName formatted into the versao string, with an up arrow that acts
 * like back.
 */
package radio.gera.rock.app.activitys;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import radio.gera.rock.app.R;

/** About: the app's name and version. */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Needs a theme that provides an action bar; otherwise getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(getString(R.string.versao, version));
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is expected to succeed; the catch is there for the
            // checked exception.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returning true marks every menu selection as handled, not only home.
        return true;
    }
}
