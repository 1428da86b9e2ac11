/*
 * Installs MultiDex as the base context attaches, then at process start runs several library setup
 * calls and initializes Firebase. Low-memory and trim signals are passed on to Glide so its caches
 * shrink along with the app. Termination cancels the notification whose id MediaPlayerService
 * exposes. The static playerService field is a process-wide slot that nothing here assigns.
 */
package radio.gera.rock.app;

import android.app.NotificationManager;
import android.content.Context;

import androidx.ap;
import androidx.jv1;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.st1;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import radio.gera.rock.app.services.MediaPlayerService;

public class Applications extends MultiDexApplication {

    public static MediaPlayerService playerService;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext so secondary dex files are loadable before onCreate
        // runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        jv1.a(this, new ap());
        FirebaseApp.initializeApp(this);
        st1.n notifier = st1.o(this);
        notifier.a(
                st1.z.Notification);
        notifier.a(true);
        notifier.a();
        st1.f(true);
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).onLowMemory();
    }

    @Override
    public void onTerminate() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MediaPlayerService.notificationId);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }
}
