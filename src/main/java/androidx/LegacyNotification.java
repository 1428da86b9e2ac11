/*
 * Builds the player's foreground notification from the last song handed over, and rebuilds it
 * whenever play state changes. a stores album, interpreter and cover, then calls f. f reads the
 * service's playing flag to pick the pause or play icon and posts through startForeground, which
 * also keeps the service in the foreground. d drops both. Each button carries a PendingIntent that
 * restarts MediaPlayerService with action "play" or "close".
 */
package androidx;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import radio.gera.rock.app.R;
import radio.gera.rock.app.services.MediaPlayerService;

/**
 * Player notification below API 21: song, cover and play/pause and close buttons, which send the
 * "play" and "close" actions to MediaPlayerService.
 */
public class LegacyNotification {

    private final MediaPlayerService service;
    private String album;
    private String interpreter = "";
    private Bitmap cover;

    public LegacyNotification(MediaPlayerService service) {
        this.service = service;
        // Until the first song arrives, the title is the app name and the text is empty.
        album = service.getString(R.string.app_name);
    }

    /** Shows a new song. */
    public void a(String album, String interpreter, Bitmap cover) {
        this.album = album;
        this.interpreter = interpreter;
        this.cover = cover;
        f();
    }

    /** Shows the notification again, its button following play or pause. */
    public void f() {
        boolean playing = service.isPlayingNow();
        Notification notification = new NotificationCompat.Builder(service, service.channelId)
                .setSmallIcon(R.mipmap.ic_launcher_not)
                .setContentTitle(album)
                .setContentText(interpreter)
                .setLargeIcon(cover)
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        service.getString(R.string.play), action("play", 0))
                .addAction(android.R.drawable.ic_delete, service.getString(R.string.close), action("close", 1))
                .build();
        // Calling startForeground again with the same id replaces the shown notification instead
        // of adding a second one.
        service.startForeground(MediaPlayerService.notificationId, notification);
    }

    /** Removes the notification. */
    public void d() {
        service.stopForeground(true);
    }

    private PendingIntent action(String name, int requestCode) {
        Intent intent = new Intent(service, MediaPlayerService.class).setAction(name);
        return PendingIntent.getService(service, requestCode, intent, 0);
    }
}
