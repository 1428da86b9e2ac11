/*
 * Checks that Applications has set up Firebase with the project id from resources and passes
 * memory callbacks on to Glide. kept puts a bitmap into Glide's pool, runs a callback, and checks
 * whether the same bitmap comes back. The no-op run is the control showing that the pool keeps the
 * bitmap otherwise.
 */
package radio.gera.rock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Whether Glide's pool still holds the bitmap, after Applications has passed a memory call on. */
    private static boolean kept(Runnable memoryCall) {
        BitmapPool pool = Glide.get(AppHost.app()).getBitmapPool();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(bitmap);
        memoryCall.run();
        // When the pool kept the bitmap, get returns that same object, so identity tells kept from
        // cleared.
        return pool.get(8, 8, Bitmap.Config.ARGB_8888) == bitmap;
    }

    @Test
    public void startsItsServicesAndHandsMemoryCallsToGlide() {
        Applications app = (Applications) AppHost.app();
        assertEquals(app.getString(R.string.project_id), FirebaseApp.getInstance().getOptions().getProjectId());
        assertTrue(kept(() -> { }));
        assertFalse(kept(app::onLowMemory));
        assertFalse(kept(() -> app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)));
    }
}
