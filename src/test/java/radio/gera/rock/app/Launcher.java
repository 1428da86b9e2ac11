/*
 * A manual entry point run as a test. It starts RadioServer and the app and waits for the title to
 * change from its first text. It then prints the title, the spinner visibility, and the button
 * icon along with the service's playing state. The finally block stops the server even when
 * startMain throws.
 */
package radio.gera.rock.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.RadioServer;
import radio.gera.rock.app.activitys.MainActivity;

/**
 * The start: runs the app under Robolectric, its host, against the stand-in server and prints what the
 * main screen shows. Not part of the test run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        RadioServer server = AppHost.startServer();
        try {
            MainActivity main = AppHost.startMain();
            String first = main.titleView.getText().toString();
            // waitFor gives up after about five seconds, so an unchanged title is still printed
            // rather than failing.
            AppHost.waitFor(() -> !main.titleView.getText().toString().equals(first));
            System.out.println("title:   " + main.titleView.getText());
            System.out.println("spinner: " + (main.progressBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            int icon = shadowOf(main.playButton.getDrawable()).getCreatedFromResId();
            System.out.println("button:  " + (icon == R.drawable.bt_pause ? "pause" : "play")
                    + (Applications.playerService.isPlayingNow() ? " (stream playing)" : " (stream stopped)"));
        } finally {
            server.stop();
        }
    }
}
