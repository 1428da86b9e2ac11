/*
 * Collects a dialog type and a message string resource through setters. d() then shows an
 * AlertDialog titled with the app name, with a single OK button that only dismisses it.
 */
package androidx;

import android.app.AlertDialog;
import android.content.Context;

import radio.gera.rock.app.R;

/** Message dialog under the app's name; type 1 is information, any other a warning. */
public class MessageDialog {

    private final Context context;
    private int type;
    private int message;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void e(int type) {
        this.type = type;
    }

    public void c(int message) {
        this.message = message;
    }

    /**
     * c must have set a real string resource before this runs. An unset type, 0, shows the warning
     * icon.
     */
    public void d() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setIcon(type == 1 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
