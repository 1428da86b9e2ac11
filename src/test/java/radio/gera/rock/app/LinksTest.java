/*
 * Checks where MainActivity's buttons and drawer entries lead, how installed apps change the
 * links, how back behaves, and what AboutActivity shows. opened takes the next intent the activity
 * started and reduces it to a string: the short class name for a screen, the shared text for a
 * chooser, or else the data URI plus any target package. click and select trigger one view or
 * drawer item and then read that intent, so each action is expected to start exactly one intent.
 */
package radio.gera.rock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.gera.rock.app.activitys.AboutActivity;
import radio.gera.rock.app.activitys.ContactActivity;
import radio.gera.rock.app.activitys.ListActivity;
import radio.gera.rock.app.activitys.MainActivity;
import radio.gera.rock.app.services.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /** What the next started intent opens: a page or app link (with the app's package), or a screen. */
    private static String opened(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Screens are explicit intents, so they are recognised by component; getShortClassName
        // gives ".activitys.ContactActivity" for a class under the app's package.
        if (intent.getComponent() != null) return intent.getComponent().getShortClassName();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // For the share chooser, the wrapped ACTION_SEND intent holds the text.
            return intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        }
        return intent.getDataString() + (intent.getPackage() != null ? " in " + intent.getPackage() : "");
    }

    private static String click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return opened(main);
    }

    private static String select(MainActivity main, int id) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the drawer item as if it were tapped, without the drawer
        // being opened.
        menu.performIdentifierAction(id, 0);
        return opened(main);
    }

    @Test
    public void buttonsAndDrawerOpenTheirLinksAndScreens() {
        MainActivity main = AppHost.startMain();
        // Button and drawer both build the WhatsApp link from the number resource. No app is
        // installed in this test, so the web address is expected.
        String whatsapp = "https://wa.me/" + main.getString(R.string.whatsapp);
        assertEquals(".activitys.ContactActivity", click(main, R.id.btEmail));
        assertEquals(main.getString(R.string.facebook), click(main, R.id.btFacebook));
        assertEquals(main.getString(R.string.instagram), click(main, R.id.btInstagram));
        assertEquals(whatsapp, click(main, R.id.btWhatsapp));
        assertEquals(main.getString(R.string.youtube), click(main, R.id.btYoutube));
        assertEquals(main.getString(R.string.loja), click(main, R.id.btStore));
        assertEquals(main.getString(R.string.site), click(main, R.id.btSite));

        assertEquals(".activitys.ListActivity", select(main, R.id.nav_prog));
        assertEquals(main.getString(R.string.clube27), select(main, R.id.nav_club));
        assertEquals(main.getString(R.string.nacional), select(main, R.id.nav_nacional));
        assertEquals(main.getString(R.string.internacional), select(main, R.id.nav_internacional));
        assertEquals(".activitys.ContactActivity", select(main, R.id.nav_contact));
        assertEquals(main.getString(R.string.facebook), select(main, R.id.nav_facebook));
        assertEquals(main.getString(R.string.instagram), select(main, R.id.nav_instagram));
        assertEquals(main.getString(R.string.youtube), select(main, R.id.nav_youtube));
        assertEquals(main.getString(R.string.soundcloud), select(main, R.id.nav_soundcloud));
        assertEquals(main.getString(R.string.terms), select(main, R.id.nav_terms));
        assertEquals(".activitys.AboutActivity", select(main, R.id.nav_info));
        // The expected web store page means the market intent resolved to no activity, so
        // LinkOpener.c fell back to the page built from its id.
        assertEquals("https://play.google.com/store/apps/details?id=radio.gera.rock.app", select(main, R.id.nav_rate));
        // endsWith is used because the share text wraps the link in the compartilhar message
        // together with the app name.
        assertTrue(select(main, R.id.nav_share).endsWith("https://play.google.com/store/apps/details?id=radio.gera.rock.app"));
        assertEquals(whatsapp, select(main, R.id.nav_whatsapp));
        assertEquals(main.getString(R.string.loja), select(main, R.id.nav_store));
        assertEquals(main.getString(R.string.site), select(main, R.id.nav_site));
    }

    @Test
    public void installedAppsOpenTheirLinks() {
        // Registering these packages makes LinkOpener's isInstalled true for them; nothing is
        // added for the YouTube button, which still opens its page.
        for (String app : new String[]{"com.facebook.katana", "com.instagram.android", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(AppHost.app().getPackageManager()).installPackage(info);
        }
        MainActivity main = AppHost.startMain();
        // With the app installed, the button opens the facebook_id resource, not the page link,
        // aimed at the app's package.
        assertEquals(main.getString(R.string.facebook_id) + " in com.facebook.katana", click(main, R.id.btFacebook));
        assertEquals(main.getString(R.string.instagram) + " in com.instagram.android", click(main, R.id.btInstagram));
        assertEquals("https://wa.me/" + main.getString(R.string.whatsapp) + " in com.whatsapp", click(main, R.id.btWhatsapp));
        assertEquals(main.getString(R.string.youtube), click(main, R.id.btYoutube));
    }

    /** Robolectric draws no frames, and a drawer slides in computeScroll, which drawing calls: run those frames. */
    private static void slide(DrawerLayout drawer) {
        // Runs 60 steps of 16 ms, about one second of frames, letting the drawer's scroller
        // settle.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            AppHost.idle(16);
        }
    }

    @Test
    public void backClosesTheDrawerThenKeepsPlayingInTheBackgroundOrLetsTheServiceGo() {
        MainActivity main = AppHost.startMain();
        main.findViewById(R.id.btMenu).performClick();
        slide(main.drawerLayout);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        slide(main.drawerLayout);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // With the drawer closed and the stream playing, back moves the task to the background
        // instead of finishing.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // After play is clicked on the playing stream, back is expected to unbind
        // serviceConnection and leave uiCallback null.
        main.playButton.performClick();
        main.onBackPressed();
        assertTrue(shadowOf(AppHost.app()).getUnboundServiceConnections().contains(main.serviceConnection));
        assertEquals(null, Applications.playerService.uiCallback);
    }

    @Test
    public void backBeforeTheServiceIsConnectedClosesTheScreen() {
        // Clearing the static service and making the component unbindable means the activity never
        // gets a connection, so back finishes the screen.
        Applications.playerService = null;
        shadowOf(AppHost.app()).declareComponentUnbindable(new ComponentName(AppHost.app(), MediaPlayerService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected text goes through the same versao format string, so only the version value
        // is checked.
        assertEquals(about.getString(R.string.versao, "1.0"), ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
