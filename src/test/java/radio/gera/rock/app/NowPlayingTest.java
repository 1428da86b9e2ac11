/*
 * Checks that the main screen's title and the foreground notification follow the song the server
 * reports, and that the app stops asking once playback is paused. The title is expected as a
 * playlist entry's two fields joined by " - ", and the notification title as the first field
 * alone. After a pause the title becomes the app name and the paused text.
 */
package radio.gera.rock.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.gera.rock.app.activitys.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    private static String title(MainActivity main) {
        return main.titleView.getText().toString();
    }

    private static String notificationTitle() {
        Notification notification = shadowOf(Applications.playerService).getLastForegroundNotification();
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void titleAndNotificationFollowTheServerUntilPaused() throws Exception {
        MainActivity main = AppHost.startMain();
        String first = backend.server.playlist.get(0)[0] + " - " + backend.server.playlist.get(0)[1];
        AppHost.waitFor(() -> title(main).equals(first));
        assertEquals(first, title(main));
        assertEquals(backend.server.playlist.get(0)[0], notificationTitle());

        // Idling 15000 ms must let the next /tocando.php answer arrive, and the test expects it to
        // carry the playlist's second entry.
        AppHost.idle(15000);
        String second = backend.server.playlist.get(1)[0] + " - " + backend.server.playlist.get(1)[1];
        AppHost.waitFor(() -> title(main).equals(second));
        assertEquals(second, title(main));
        assertEquals(backend.server.playlist.get(1)[0], notificationTitle());

        main.playButton.performClick();
        String paused = main.getString(R.string.app_name) + " - " + main.getString(R.string.paused);
        assertEquals(paused, title(main));
        // This is the /tocando.php count at the moment of pausing; it must be unchanged 45 seconds
        // of idling later.
        int asked = backend.server.requests.get("/tocando.php");
        AppHost.idle(45000);
        // The sleep gives any request already under way time to reach the server, and idle(0) then
        // runs what it posted, so a late poll would still be counted.
        Thread.sleep(300);
        AppHost.idle(0);
        assertEquals(asked, (int) backend.server.requests.get("/tocando.php"));
        assertEquals(paused, title(main));
    }
}
