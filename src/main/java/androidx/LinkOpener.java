/*
 * Turns link requests from an activity into view, share or store intents and starts them on that
 * activity. a() must run before app detection works. Before a(), and after c() clears both fields,
 * isInstalled is false, so links fall back to the page. open does nothing once the activity is
 * gone. Every launch goes through open, which catches ActivityNotFoundException, so a link nothing
 * can handle is only logged.
 */
package androidx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import radio.gera.rock.app.R;

/** Opens the radio's links from an activity: an app when it is installed, else the page. */
public class LinkOpener {

    private Activity activity;
    private PackageManager packageManager;

    private LinkOpener(Activity activity) {
        this.activity = activity;
    }

    public static LinkOpener of(Activity activity) {
        return new LinkOpener(activity);
    }

    /** Readies the opener: the package manager that tells which apps are installed. */
    public void a() {
        packageManager = activity.getPackageManager();
    }

    /** Lets the activity go; links asked for afterwards open nothing. */
    public void c() {
        activity = null;
        packageManager = null;
    }

    /** Opens appLink in the app of packageName when installed, else pageUrl (appLink when null). */
    public void a(String packageName, String appLink, String pageUrl) {
        if (isInstalled(packageName)) {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)).setPackage(packageName));
        } else {
            // With no page URL, the app link itself is opened by whatever handles it.
            b(pageUrl != null ? pageUrl : appLink);
        }
    }

    /** WhatsApp (or WhatsApp Business) chat with the number. */
    public void a(String number, boolean business) {
        // The same wa.me address serves as app link and page, so the chat opens in the app when it
        // is installed and on the web otherwise.
        a(business ? "com.whatsapp.w4b" : "com.whatsapp", "https://wa.me/" + number, null);
    }

    /** Opens a page. */
    public void b(String url) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the store page of market://details?id=..., on the web when no store app takes it. */
    public void c(String marketUrl) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        // When a() has not run, packageManager is null and the market intent is started directly;
        // open catches a missing handler.
        if (packageManager != null && store.resolveActivity(packageManager) == null) {
            b(storePage(Uri.parse(marketUrl).getQueryParameter("id")));
        } else {
            open(store);
        }
    }

    /** Shares the app's store page. */
    public void b() {
        // Needed because getString and getPackageName need the activity.
        if (activity == null) return;
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                activity.getString(R.string.compartilhar, activity.getString(R.string.app_name),
                        storePage(activity.getPackageName())));
        open(Intent.createChooser(share, null));
    }

    private static String storePage(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    private boolean isInstalled(String packageName) {
        try {
            // For an unknown package getPackageInfo throws rather than returning null, and the
            // catch turns that into false.
            return packageManager != null && packageManager.getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void open(Intent intent) {
        if (activity == null) return;
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
