package radio.gera.rock.app;

import android.app.NotificationManager;
import android.content.Context;

import androidx.ap;
import androidx.hf;
import androidx.jv1;
import androidx.mj1;
import androidx.nj1;
import androidx.st1;

import com.google.firebase.FirebaseApp;

import radio.gera.rock.app.services.MediaPlayerService;

public class Applications extends nj1 {

    public static MediaPlayerService playerService;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mj1.c(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        jv1.a(this, new ap());
        FirebaseApp.a(this);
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
        hf.a(this).onLowMemory();
    }

    @Override
    public void onTerminate() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MediaPlayerService.NOTIFICATION_ID);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        hf.a(this).a(level);
    }
}
