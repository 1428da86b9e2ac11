/*
 * Background audio service that hands the URI read from R.string.media to an hs player. It keeps a
 * foreground notification in step with play and pause, and pauses on audio focus loss, phone calls
 * and the becoming-noisy broadcast. Clients bind through LocalBinder and may install a
 * PlayerUiCallback, which state changes notify whenever it is set. Notification buttons send start
 * intents with an action. onStartCommand routes these through MediaSession transport controls on
 * API 21+ or through handleLegacyAction below that. isPlaying records whether playback is wanted,
 * and pausedByPhone lets the end of a call resume it.
 */
package radio.gera.rock.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.hs;
import androidx.NowPlayingUpdater;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.mt;
import androidx.nt;
import androidx.LegacyNotification;
import androidx.ot;
import androidx.w72;
import androidx.PlayerUiCallback;

import radio.gera.rock.app.R;

/**
 * Owns the stream player, audio focus, pause on phone calls, the becoming-noisy receiver and the
 * foreground notification. On API 21+ it uses a MediaSession with a MediaStyle notification; below
 * that it uses LegacyNotification.
 */
public class MediaPlayerService extends Service
        implements mt, nt, ot, AudioManager.OnAudioFocusChangeListener {

    // Actions suportadas pela MediaSession (API 21+)
    public String actionPlay     = "ACTION_PLAY";
    public String actionPause    = "ACTION_PAUSE";
    public String actionStop     = "ACTION_STOP";
    public String actionPrevious = "ACTION_PREVIOUS";
    /**
     * Actions put on the notification button intents by buildActionIntent and matched
     * case-insensitively in handleMediaAction.
     */
    public String actionNext     = "ACTION_NEXT";

    // =========================================================================
    // Campos internos
    // =========================================================================

    public final IBinder binder = new LocalBinder();

    /**
     * Set only on API 21+. Together with notificationHelper it tells onStartCommand whether
     * one-time setup has already run.
     */
    public MediaSessionManager mediaSessionManager;
    public MediaSessionCompat  mediaSession;
    public MediaControllerCompat.TransportControls transportControls;

    /**
     * Null until the first createPlayer, and replaced by each later call. Several methods return
     * early while it is null.
     */
    public hs player;
    public Handler handler;

    public AudioManager    audioManager;
    public TelephonyManager    telephonyManager;
    public PhoneStateListener  phoneStateListener;

    public NowPlayingUpdater metadataUpdater;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Created only below API 21, where it replaces the MediaStyle notification.
     */
    public LegacyNotification notificationHelper = null;

    public String appName;
    public String channelId = "media_playback_channel";

    /**
     * One id for every startForeground call, so each new notification replaces the previous one.
     * clearNotifications cancels it.
     */
    public static int notificationId = 101;
    public int        titleResId;
    /**
     * Set only when a ringing or off-hook call pauses a player; it is cleared and checked when the
     * call goes idle.
     */
    public boolean    pausedByPhone = false;
    /**
     * Desired playback state. pausePlayback leaves it untouched, so focus regain and call end can
     * restart playback, while pausePlayer clears it.
     */
    public boolean    isPlaying     = false;

    // Receiver para quando fone de ouvido é desconectado
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // isPlaying is cleared after pausePlayback, so neither a later focus gain nor the end
            // of a call restarts playback.
            pausePlayback();
            isPlaying = false;
            if (Build.VERSION.SDK_INT >= 21) {
                showNotification(w72.PAUSED);
            } else {
                notificationHelper.f();
            }
        }
    };

    // =========================================================================
    // Callback de UI (definido pela Activity)
    // =========================================================================

    public PlayerUiCallback uiCallback;

    // =========================================================================
    // LocalBinder
    // =========================================================================

    public class LocalBinder extends Binder {
        /**
         * Returns the running instance itself, which only works while client and service share a
         * process.
         */
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    // =========================================================================
    // Ciclo de vida
    // =========================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        appName      = getString(R.string.app_name);
        titleResId   = R.string.media;
        // Created on the main thread in onCreate, so the 15 second refresh loop runs there.
        handler      = new Handler();
        metadataUpdater = new NowPlayingUpdater();

        // Both registrations happen once per service instance and are undone in onDestroy.
        setupTelephonyListener();
        registerNoisyReceiver();
    }

    /**
     * Audio focus is requested on every start. If it is refused, stopSelf is called, but the rest
     * of this call still runs. One-time setup and the first createPlayer run only for an intent
     * without an action and before the session or helper exists; notification button intents carry
     * an action and go straight to the handlers below. The default return is START_STICKY, so a
     * restart delivers a null intent, which skips both the setup and the action handling.
     * Without focus no player is created.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean focusGranted = requestAudioFocus();
        if (!focusGranted) {
            stopSelf();
        }

        // For example, MainActivity's start intent has no action and nothing is set up yet, so
        // setup runs. A later notification tap carries ACTION_PAUSE and skips this block.
        if (intent != null && intent.getAction() == null
                && (mediaSessionManager == null && notificationHelper == null)) {
            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    channelId = createNotificationChannel();
                    setupMediaSession();
                } else {
                    notificationHelper = new LegacyNotification(this);
                }
                // Without focus the session or helper is still built, but no player is created.
                if (focusGranted) createPlayer();
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // An action-less or null intent returns at once inside both handlers.
            handleMediaAction(intent);
        } else {
            handleLegacyAction(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Releases the player, audio focus, the call listener, notifications and the receiver.
        // The media session is released last.
        super.onDestroy();
        if (player != null) {
            pausePlayer();
            // The player is paused first, so the UI and notification report the paused state
            // before g is called.
            player.g();
        }
        abandonAudioFocus();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        clearNotifications();
        unregisterReceiver(noisyReceiver);
        if (mediaSession != null) mediaSession.release();
    }

    /**
     * This override runs only when the service itself calls unbindService, and it performs the
     * same release as onDestroy, the media session aside, before delegating.
     */
    @Override
    public void unbindService(ServiceConnection connection) {
        if (player != null) {
            pausePlayer();
            player.g();
        }
        abandonAudioFocus();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        clearNotifications();
        unregisterReceiver(noisyReceiver);
        super.unbindService(connection);
    }

    // =========================================================================
    // Callbacks de hs
    // =========================================================================

    @Override
    public void b() {
        // pausePlayer clears isPlaying before the service is stopped.
        pausePlayer();
        stopSelf();
    }

    /** Erro na reprodução do stream. */
    @Override
    public boolean a(Exception e) {
        // A paused notification is built and then cancelled by clearNotifications below, so no
        // notification is left showing. The UI gets d, the button resets to play, and false goes
        // back to the player.
        pausePlayer();
        if (Build.VERSION.SDK_INT >= 21) {
            showNotification(w72.PAUSED);
        } else {
            notificationHelper.f();
        }
        if (uiCallback != null) uiCallback.d();
        clearNotifications();
        Toast.makeText(getBaseContext(), getString(R.string.erro_audio), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void a() {
        // Delegates to resumePlayback, which leaves the player alone if player.c() is already
        // true.
        resumePlayback();
    }

    // =========================================================================
    // Callback de AudioFocus
    // =========================================================================

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (player == null) return;
                    // Restarts only when playback is still wanted. A transient loss keeps
                    // isPlaying true, so for example a call from another app that ends brings
                    // playback back through startPlayback.
                    if (isPlaying && !player.c()) startPlayback();
                    // Full volume undoes the 0.1 duck level set below.
                    player.a(1.0f, 1.0f);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player.c()) {
                        // Uses e, like pausePlayback, and leaves isPlaying unchanged, so a later
                        // AUDIOFOCUS_GAIN can restart playback.
                        player.e();
                        if (uiCallback != null) uiCallback.d();
                        if (Build.VERSION.SDK_INT >= 21) {
                            showNotification(w72.PAUSED);
                        } else {
                            notificationHelper.f();
                        }
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (player.c()) {
                        player.e();
                        if (uiCallback != null) uiCallback.d();
                        if (Build.VERSION.SDK_INT >= 21) {
                            showNotification(w72.PAUSED);
                        } else {
                            notificationHelper.f();
                        }
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Reduz o volume enquanto outra app toca
                    if (player.c()) player.a(0.1f, 0.1f);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    // Funcionalidades públicas
    // =========================================================================

    /** Retorna true se o player está reproduzindo agora. */
    public boolean isPlayingNow() {
        try {
            // A null player throws here and yields false, so before any createPlayer the service
            // reports not playing.
            return player.c();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Pausa o player sem alterar o estado de reprodução desejado. */
    public void pausePlayback() {
        // showPausedNotification runs first, even with no player. It updates the UI title and
        // stops the refresh loop.
        showPausedNotification();
        if (player != null) {
            if (player.c()) {
                // Uses e, not j, and keeps isPlaying. Callers that mean a real stop clear
                // isPlaying themselves, as the noisy receiver and the session's onPause do.
                player.e();
                if (uiCallback != null) uiCallback.d();
            }
            if (Build.VERSION.SDK_INT >= 21) {
                showNotification(w72.PAUSED);
            } else {
                notificationHelper.f();
            }
        }
    }

    /** Pausa a reprodução. */
    public void pausePlayer() {
        // Also runs with no player, so the UI still shows the paused title.
        showPausedNotification();
        if (player == null) return;
        if (player.c()) {
            // The only pause path that also clears isPlaying, which blocks restart by focus gain
            // or by a call ending.
            player.j();
            isPlaying = false;
            if (uiCallback != null) uiCallback.d();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            showNotification(w72.PAUSED);
        } else {
            notificationHelper.f();
        }
    }

    /** Retoma a reprodução. */
    public void resumePlayback() {
        if (!player.c()) {
            // Every pause removes the loop through showPausedNotification, so each resume starts
            // one fresh loop.
            schedulePositionUpdates();
            player.i();
            isPlaying = true;
            if (uiCallback != null) uiCallback.start();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            showNotification(w72.PLAYING);
        } else {
            notificationHelper.f();
        }
    }

    /** Inicia reprodução do zero. */
    public void startPlayback() {
        if (player == null) return;
        if (!player.c()) {
            schedulePositionUpdates();
            // The old player gets g and a new one is built, rather than resuming the existing one.
            // createPlayer calls f and shows the spinner, and the start call below then hides it
            // again.
            player.g();
            createPlayer();
            player.i();
            isPlaying = true;
            if (uiCallback != null) uiCallback.start();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            showNotification(w72.PLAYING);
        } else {
            notificationHelper.f();
        }
    }

    /** Para o player e fecha a notificação. */
    public void closePlayer() {
        isPlaying = false;
        // With a UI attached, close finishes MainActivity, whose onDestroy unbinds and stops the
        // service. Without one, the service leaves the foreground, keeps the notification until
        // clearNotifications cancels it, and keeps running.
        if (uiCallback != null) {
            uiCallback.close();
        } else {
            pausePlayer();
            stopForeground(false);
            clearNotifications();
        }
    }

    /** Define o callback de UI (Activity). */
    public void setUiCallback(PlayerUiCallback callback) {
        this.uiCallback = callback;
    }

    // =========================================================================
    // Notificação — atualização de metadados
    // =========================================================================

    /** Atualiza título, texto e capa da notificação. */
    public void updateTrackInfo(String album, String interpreter, Bitmap cover) {
        // notificationBuilder stays null until the first showNotification, so on API 21+ an
        // earlier call does nothing.
        if (notificationBuilder != null) {
            notificationBuilder.setContentTitle(album);
            notificationBuilder.setContentText(interpreter);
            notificationBuilder.setLargeIcon(cover);
            Notification notification = notificationBuilder.build();
            // Reposts under the same notificationId, replacing the current notification.
            startForeground(notificationId, notification);
        } else if (notificationHelper != null) {
            // Fallback para API < 21
            notificationHelper.a(album, interpreter, cover);
        }
    }

    // =========================================================================
    // Métodos — player
    // =========================================================================

    public void createPlayer() {
        // No earlier player is released here. startPlayback and the legacy play action call g on
        // the old one first.
        player = new hs(getApplicationContext());
        // The casts pick each overload of player.a, registering this service once per listener
        // interface it implements.
        player.a((mt) this);
        player.a((nt)        this);
        player.a((ot)            this);

        player.h();

        try {
            // f is sent before the source is set, so the activity shows the spinner until start or
            // d follows.
            if (uiCallback != null) uiCallback.f();
            player.a(AudioManager.STREAM_MUSIC);
            // The resource string is read as a URI. A bad value throws into the catch, which
            // resets the button with d.
            Uri uri = Uri.parse(getString(titleResId));
            player.a(uri);
            player.f();
        } catch (Exception e) {
            e.printStackTrace();
            if (uiCallback != null) uiCallback.d();
        }
    }

    public final void schedulePositionUpdates() {
        // The first run happens at once and repeats every 15000 ms, for example at 0 s, 15 s and
        // 30 s. Only removeCallbacksAndMessages(null) in showPausedNotification ends it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                metadataUpdater.b(MediaPlayerService.this);
                // Reagenda para ~15 segundos
                handler.postDelayed(this, 15000);
            }
        });
    }

    // =========================================================================
    // Métodos — AudioFocus
    // =========================================================================

    public final boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Only AUDIOFOCUS_REQUEST_GRANTED counts; any other result makes onStartCommand call
        // stopSelf.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final boolean abandonAudioFocus() {
        // False when focus was never requested, because audioManager is set only by
        // requestAudioFocus.
        return audioManager != null
                && audioManager.abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    // =========================================================================
    // Métodos — telefone
    // =========================================================================

    public final void setupTelephonyListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // For example, while playing, a ringing call pauses with isPlaying still true. When the
        // call goes idle, startPlayback builds a new player. If the user had paused before the
        // call, pausePlayer cleared isPlaying, and idle does not restart.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (player != null) {
                            pausePlayback();
                            pausedByPhone = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (player != null && pausedByPhone) {
                            pausedByPhone = false;
                            if (!player.c() && isPlaying) startPlayback();
                        }
                        break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    // =========================================================================
    // Métodos — Noisy receiver
    // =========================================================================

    public final void registerNoisyReceiver() {
        // The platform sends this broadcast when audio output is about to switch to the speaker,
        // such as on headphone unplug.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    // =========================================================================
    // Métodos — Notificação (API 21+, MediaStyle)
    // =========================================================================

    public final synchronized String createNotificationChannel() {
        // Channels exist only from API 26. Below that, the existing channelId is returned
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(
                    channelId, appName, NotificationManager.IMPORTANCE_LOW);
            // Low importance and no sound keep play and pause updates silent.
            channel.setSound(null, null);
            channel.enableLights(true);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            } else {
                // Without a NotificationManager the service stops itself, but channelId is still
                // returned.
                stopSelf();
            }
        }
        return channelId;
    }

    /**
     * Returns at once after the first successful run, so the session is built only once per
     * service. The callbacks route onPause to pausePlayback, with playback no longer wanted, onPlay
     * to startPlayback, and onStop to clearing notifications and stopping the service.
     */
    public final void setupMediaSession() throws Exception {
        if (mediaSessionManager != null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        }

        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        // handleMediaAction drives playback through these controls, so notification taps end up in
        // the session callback below.
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onSeekTo(long pos) { super.onSeekTo(pos); }

            @Override
            public void onPause() {
                super.onPause();
                pausePlayback();
                isPlaying = false;
            }

            @Override
            public void onPlay() {
                super.onPlay();
                startPlayback();
            }

            @Override
            public void onStop() {
                super.onStop();
                clearNotifications();
                stopSelf();
            }
        });
    }

    // =========================================================================
    // Métodos — notificação helpers
    // =========================================================================

    public final void showNotification(w72 state) {
        int resId;
        String text;
        PendingIntent action;

        // PLAYING shows a pause icon with request 1 (actionPause), and PAUSED shows a play icon
        // with request 0 (actionPlay). Any other state gets no primary action.
        if (state == w72.PLAYING) {
            resId  = android.R.drawable.ic_media_pause;
            text   = getString(R.string.playing);
            action = buildActionIntent(1);
        } else if (state == w72.PAUSED) {
            resId  = android.R.drawable.ic_media_play;
            text   = getString(R.string.paused);
            action = buildActionIntent(0);
        } else {
            resId  = android.R.drawable.ic_media_pause;
            text   = "";
            action = null;
        }

        PendingIntent close  = buildActionIntent(4);
        Bitmap cover         = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setCategory("service");
        // VISIBILITY_SECRET keeps the notification off the lock screen.
        notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        notificationBuilder.setSound(null);

        MediaStyle style = new MediaStyle();
        // Requires setupMediaSession to have run, since mediaSession is otherwise null.
        style.setMediaSession(mediaSession.getSessionToken());
        // Indices 0 and 1 refer to the two actions added below, in their order of addition:
        // play/pause, then close.
        style.setShowActionsInCompactView(new int[]{0, 1});
        notificationBuilder.setStyle(style);

        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
        notificationBuilder.setLargeIcon(cover);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_not);
        notificationBuilder.setContentText(text);
        notificationBuilder.setContentTitle(appName);
        notificationBuilder.addAction(resId, getString(R.string.play), action);
        notificationBuilder.addAction(android.R.drawable.ic_delete, getString(R.string.close), close);

        Notification notification = notificationBuilder.build();
        // Each call moves the service to the foreground again with a freshly built notification.
        startForeground(notificationId, notification);
    }

    public final void showPausedNotification() {
        // Only with a UI attached: the activity title becomes "appName - paused" with a null
        // cover, and the notification text is set to match.
        if (uiCallback != null) {
            uiCallback.a(appName, getString(R.string.paused), null);
            updateTrackInfo(appName, getString(R.string.paused),
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        }
        metadataUpdater.a();
        // Null removes every posted runnable, which ends the 15 second refresh loop.
        handler.removeCallbacksAndMessages(null);
    }

    public final PendingIntent buildActionIntent(int type) {
        Intent intent = new Intent(this, MediaPlayerService.class);

        switch (type) {
            case 0:
                intent.setAction(actionPlay);
                // The request code equals type, so each action gets its own PendingIntent and
                // repeated calls reuse the same one.
                return PendingIntent.getService(this, type, intent, 0);

            case 1:
                intent.setAction(actionPause);
                return PendingIntent.getService(this, type, intent, 0);

            case 2:
                intent.setAction(actionNext);
                return PendingIntent.getService(this, type, intent, 0);

            case 3:
                intent.setAction(actionPrevious);
                return PendingIntent.getService(this, type, intent, 0);

            case 4:
                intent.setAction(actionStop);
                return PendingIntent.getService(this, type, intent, 0);
        }
        // Types outside 0 to 4 yield null.
        return null;
    }

    public final void handleMediaAction(Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        String action = intent.getAction();
        // Play and pause pass through the session to onPlay and onPause. Next and previous reach
        // callback methods that are not overridden. Stop skips the session and calls closePlayer.
        if      (action.equalsIgnoreCase(actionPlay))     transportControls.play();
        else if (action.equalsIgnoreCase(actionPause))    transportControls.pause();
        else if (action.equalsIgnoreCase(actionNext))     transportControls.skipToNext();
        else if (action.equalsIgnoreCase(actionPrevious)) transportControls.skipToPrevious();
        else if (action.equalsIgnoreCase(actionStop))     closePlayer();
    }

    /** Handler de ações para API < 21. */
    public final void handleLegacyAction(Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        // Matches the literal actions "play" and "close", not the ACTION_* fields used on API 21+.
        switch (intent.getAction()) {
            case "play":
                // "play" toggles: it pauses a playing player, otherwise it calls g on any old
                // player and builds a new one.
                if (isPlayingNow()) {
                    pausePlayer();
                } else {
                    if (player != null) player.g();
                    createPlayer();
                }
                notificationHelper.f();
                break;

            case "close":
                pausePlayer();
                clearNotifications();
                stopSelf();
                break;
        }
    }

    public final void clearNotifications() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
        // Cancels id 0 as well as notificationId, then lets the legacy helper clear its own
        // notification.
        nm.cancel(0);
        if (notificationHelper != null) notificationHelper.d();
    }
}
