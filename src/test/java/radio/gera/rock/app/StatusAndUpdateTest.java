/*
 * Checks what the main screen does with the server's stream status and newest version, and with an
 * update that og1 reports. Each test changes the server's settings or og1's availability first,
 * waits for the requests it expects, and then reads the latest alert dialog. A status of 0 shows
 * the suspension message and stops the service. A newer versionCode shows the update message.
 * Availability 2 starts the update flow instead of asking /versao.php.
 */
package radio.gera.rock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.og1;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import radio.gera.rock.app.activitys.MainActivity;
import radio.gera.rock.app.services.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class StatusAndUpdateTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @After
    public void reset() {
        // og1's availability is static, so it is put back to 1 after each test; otherwise it would
        // carry into the next one.
        og1.setAvailability(1);
    }

    /** Starts the app and lets the answers to what it asked the server arrive. */
    private MainActivity start(String... asked) throws InterruptedException {
        MainActivity main = AppHost.startMain();
        // This only waits until each path has been asked, and the answers may still be on their
        // way, hence the sleep and idle(0).
        for (String path : asked) AppHost.waitFor(() -> backend.server.requests.containsKey(path));
        Thread.sleep(300);
        AppHost.idle(0);
        return main;
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void onAirWithTheInstalledVersionShowsNothing() throws Exception {
        start("/status.php", "/versao.php");
        assertNull(dialog());
        assertTrue(Applications.playerService.isPlayingNow());
    }

    @Test
    public void suspendedStreamPausesAndTellsTheUser() throws Exception {
        backend.server.settings.setProperty("status", "0");
        MainActivity main = start("/status.php", "/versao.php");
        MediaPlayerService service = Applications.playerService;
        assertEquals(main.getString(R.string.suspenso_txt), dialog());
        // The service must have dropped the screen's callback and stopped itself.
        assertNull(service.uiCallback);
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy(); // what Android does with a stopped service once it is unbound
        assertFalse(service.isPlayingNow());
    }

    @Test
    public void newerVersionOnTheServerIsAnnounced() throws Exception {
        // The server reads its settings on each request, so this 2 is what /versao.php answers.
        backend.server.settings.setProperty("versionCode", "2");
        MainActivity main = start("/status.php", "/versao.php");
        assertEquals(main.getString(R.string.atualizacao), dialog());
    }

    @Test
    public void storeUpdateStartsItsFlowInsteadOfAskingTheServer() throws Exception {
        og1.setAvailability(2);
        MainActivity main = start("/status.php");
        assertEquals(main.updateRequestCode, og1.startedFlowRequestCode);
        assertFalse(backend.server.requests.containsKey("/versao.php"));
    }
}
