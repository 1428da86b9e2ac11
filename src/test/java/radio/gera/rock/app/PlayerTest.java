/*
 * Drives the player service under Robolectric and checks that each way of pausing, resuming or
 * stopping shows in isPlayingNow, the play button's icon, the spinner and the notification text.
 * Each test starts either the main screen, which reaches the service through
 * Applications.playerService, or the service alone. It then calls the service's entry points
 * directly: start commands, audio focus, call state and broadcasts. Wherever a resume must get
 * through preparing, AppHost.idle(AppHost.PREPARE_MS) runs before the check. Regaining focus never
 * undoes a pause the user asked for, but it does undo one forced by a focus loss or a call.
 */
package radio.gera.rock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import radio.gera.rock.app.activitys.MainActivity;
import radio.gera.rock.app.services.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Icons are compared by the drawable resource id the button's image was made from, not by
     * bitmap.
     */
    private static int icon(MainActivity main) {
        return shadowOf(main.playButton.getDrawable()).getCreatedFromResId();
    }

    private static String notificationText(MediaPlayerService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String paused() {
        return AppHost.app().getString(R.string.paused);
    }

    @Test
    public void playButtonPausesAndPlaysWithSpinnerAndNotification() {
        MainActivity main = AppHost.startMain();
        MediaPlayerService service = Applications.playerService;
        assertEquals(R.drawable.bt_pause, icon(main));
        assertEquals(View.GONE, main.progressBar.getVisibility());
        assertEquals(main.getString(R.string.playing), notificationText(service));

        // A click while playing pauses at once, with no idling, and the notification text turns to
        // the paused string.
        main.playButton.performClick();
        assertFalse(service.isPlayingNow());
        assertEquals(R.drawable.bt_play, icon(main));
        assertEquals(paused(), notificationText(service));

        // A click while paused starts loading, shown by the spinner, before playback runs.
        main.playButton.performClick();
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        // A click during loading only shows the load toast; playback is still expected after
        // preparing, so this click must not cancel it.
        main.playButton.performClick();
        assertEquals(main.getString(R.string.load), ShadowToast.getTextOfLatestToast());
        AppHost.idle(AppHost.PREPARE_MS);
        assertTrue(service.isPlayingNow());
        assertEquals(R.drawable.bt_pause, icon(main));
        assertEquals(View.GONE, main.progressBar.getVisibility());
    }

    /** The system hands a transport control to the session's callback; Robolectric does not, so this does. */
    private static MediaSessionCompat.Callback sessionCallback(MediaSessionCompat session) throws Exception {
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        // The method is looked up on the field's declared type, so it is found whatever
        // implementation the session holds.
        Method getCallback = impl.getType().getMethod("getCallback");
        getCallback.setAccessible(true);
        return (MediaSessionCompat.Callback) getCallback.invoke(impl.get(session));
    }

    @Test
    public void notificationActionsPauseAndClose() throws Exception {
        MainActivity main = AppHost.startMain();
        MediaPlayerService service = Applications.playerService;
        // The pause action goes in as a start command and is then handed to the session callback
        // by hand; the startId values only differ between calls.
        service.onStartCommand(new Intent(service, MediaPlayerService.class).setAction(service.actionPause), 0, 2);
        sessionCallback(service.mediaSession).onPause();
        assertFalse(service.isPlayingNow());
        assertEquals(R.drawable.bt_play, icon(main));
        assertEquals(paused(), notificationText(service));
        // Regaining focus after a pause the user asked for must not resume, even once the
        // preparing time has passed.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppHost.idle(AppHost.PREPARE_MS);
        assertFalse(service.isPlayingNow());

        service.onStartCommand(new Intent(service, MediaPlayerService.class).setAction(service.actionStop), 0, 3);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anotherStartWithoutActionKeepsTheOnePlayer() {
        AppHost.startMain();
        MediaPlayerService service = Applications.playerService;
        // This is kept so that assertSame can show that a start without an action reuses this
        // player object.
        Object player = service.player;
        service.onStartCommand(new Intent(service, MediaPlayerService.class), 0, 2);
        AppHost.idle(AppHost.PREPARE_MS);
        assertSame(player, service.player);
        assertTrue(service.isPlayingNow());
    }

    @Test
    public void focusLossCallAndUnpluggedHeadphonesPause() {
        MainActivity main = AppHost.startMain();
        MediaPlayerService service = Applications.playerService;
        // A transient focus loss pauses, and a later gain resumes.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlayingNow());
        assertEquals(R.drawable.bt_play, icon(main));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppHost.idle(AppHost.PREPARE_MS);
        assertTrue(service.isPlayingNow());

        service.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertFalse(service.isPlayingNow());
        service.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        AppHost.idle(AppHost.PREPARE_MS);
        assertTrue(service.isPlayingNow());

        // The becoming-noisy broadcast is delivered through idle(0). Afterwards focus gain must
        // not resume, just as after a user pause.
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(0);
        assertFalse(service.isPlayingNow());
        assertEquals(paused(), notificationText(service));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppHost.idle(AppHost.PREPARE_MS);
        assertFalse(service.isPlayingNow());
    }

    @Test
    public void stopFromTheNotificationWithNoScreenStopsThePlayer() {
        MediaPlayerService service = AppHost.startService();
        AppHost.idle(AppHost.PREPARE_MS);
        assertTrue(service.isPlayingNow());
        service.onStartCommand(new Intent(service, MediaPlayerService.class).setAction(service.actionStop), 0, 2);
        assertFalse(service.isPlayingNow());
    }

    @Test
    public void refusedAudioFocusStartsNoPlayer() {
        // The shadow refuses the next audio-focus request, so the service started next must
        // neither play nor keep running.
        shadowOf(AppHost.app().getSystemService(AudioManager.class))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        MediaPlayerService service = AppHost.startService();
        AppHost.idle(AppHost.PREPARE_MS);
        assertFalse(service.isPlayingNow());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
