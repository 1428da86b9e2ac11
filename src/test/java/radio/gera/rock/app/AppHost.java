/*
 * Test helpers that set up what Robolectric does not provide. They start the RadioServer the app's
 * HTTP calls reach, give the media info MediaPlayer needs to prepare the stream, and start the
 * MediaPlayerService that bindService returns. startServer sets system proxy properties and a
 * trust store holding the server certificate, so it must run before the app opens connections.
 * startMain builds on startService. idle and waitFor drive the main looper so posted work and
 * AsyncTask results are delivered.
 */
package radio.gera.rock.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.RadioServer;
import radio.gera.rock.app.activitys.MainActivity;
import radio.gera.rock.app.services.MediaPlayerService;

/**
 * The host's part, which Robolectric leaves to a run: the stand-in server, the stream's media info,
 * and the service that startService and bindService would create.
 */
public final class AppHost {

    /**
     * Simulated prepare time; startMain idles this long so the stream gets past preparing.
     */
    public static final int PREPARE_MS = 500;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the stand-in server; the contact host reaches it through Java's proxy settings, and its
     * certificate is the one the trust store holds.
     */
    public static RadioServer startServer() throws Exception {
        RadioServer server = new RadioServer(RadioServer.PORT);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(RadioServer.PORT));
        System.setProperty("https.proxyHost", "localhost");
        // HTTPS is proxied to a separate port, tunnelPort, not to PORT.
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store for the certificate.
        trust.load(null, null);
        trust.setCertificateEntry("radio", server.certificate.certificate());
        Path file = Files.createTempFile("radio-trust", ".p12");
        file.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(file)) {
            trust.store(out, "radio".toCharArray());
        }
        // These properties are read when the default SSL context is first created, so they must be
        // set before the first HTTPS connection.
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "radio");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    /** The stand-in server for the length of one test. */
    public static class Backend extends ExternalResource {
        public RadioServer server;

        @Override
        protected void before() throws Exception {
            server = startServer();
        }

        @Override
        protected void after() {
            // Stopping the server leaves the proxy and trust store properties set.
            server.stop();
        }
    }

    /** Creates and starts MediaPlayerService as startService would and hands its binder to bindService. */
    public static MediaPlayerService startService() {
        Uri stream = Uri.parse(app().getString(R.string.media));
        // Registers the stream's data source with an effectively endless duration and a PREPARE_MS
        // prepare delay, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), stream),
                new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, PREPARE_MS));
        Intent intent = new Intent(app(), MediaPlayerService.class);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, intent)
                .create().startCommand(0, 1).get();
        // Later bindService calls for this component get this service's binder, so activities
        // connect to the instance returned here.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MediaPlayerService.class), service.onBind(intent));
        return service;
    }

    /** Starts the app as the launcher does, with the stream prepared and playing. */
    public static MainActivity startMain() {
        startService();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the looper past the prepare delay so the stream is playing when this returns.
        idle(PREPARE_MS);
        return activity;
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for background work (AsyncTask, HTTP) until done holds, running the main looper meanwhile. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 200 tries of 25 ms, about five seconds, leaving the caller's
        // assertions to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // idle runs main-thread work that background threads posted, such as onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
