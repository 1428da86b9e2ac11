/*
 * Main player screen. onCreate starts and binds MediaPlayerService, and once it connects the
 * service is stored in the shared Applications.playerService field and given this activity as its
 * UI callback. From then on the service changes the title, cover, spinner and play button through
 * the callback methods here. Button and drawer clicks either control playback through that shared
 * service or pass URLs, package names and string resources to linkOpener. unbindPlayerService
 * releases linkOpener, detaches the callback and stops the service; it runs on destroy, on back
 * while nothing plays, and on a remote suspension.
 */
package radio.gera.rock.app.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.ah1;
import androidx.appcompat.widget.Toolbar;
import androidx.bh1;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.StreamStatus;
import androidx.og1;
import androidx.LinkOpener;
import androidx.pg1;
import androidx.MessageDialog;
import androidx.UpdateCheck;
import androidx.PlayerUiCallback;
import androidx.StreamStatusListener;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import radio.gera.rock.app.Applications;
import radio.gera.rock.app.R;
import radio.gera.rock.app.services.MediaPlayerService;

/**
 * Screen that hosts the player, binds to MediaPlayerService and receives its state changes through
 * the PlayerUiCallback and StreamStatusListener callbacks, updating title, cover, spinner and play
 * button.
 */
public class MainActivity extends AppCompatActivity
        implements PlayerUiCallback, StreamStatusListener, View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    // --- Views
    public TextView titleView;
    public ImageView coverImage;
    public ProgressBar progressBar;
    public ImageButton playButton;
    public DrawerLayout drawerLayout;

    // --- In-app update
    public og1 appUpdateManager;
    /**
     * Request code handed to appUpdateManager.a when the update flow is started in
     * setupInAppUpdate.
     */
    public int updateRequestCode = 101;

    // --- Helpers
    public LinkOpener linkOpener;

    /** Retorna o gerenciador de atualização da Activity. */
    public static og1 getAppUpdateManager(MainActivity activity) {
        // Lets the anonymous install-state listener in setupInAppUpdate reach the outer activity's
        // manager.
        return activity.appUpdateManager;
    }

    /**
     * The binder is cast to LocalBinder, so this works only for the in-process MediaPlayerService.
     * The service is published globally before the callback is set. StreamStatus.check then
     * receives this activity, which also implements StreamStatusListener. Disconnect changes
     * nothing.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            Applications.playerService = binder.getService();
            Applications.playerService.setUiCallback(MainActivity.this);
            StreamStatus.check(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };

    // -------------------------------------------------------------------------
    // Callbacks do player
    // -------------------------------------------------------------------------

    @Override
    public void close() {
        // Called by the service's closePlayer while this activity is its callback; finishing leads
        // to onDestroy, which unbinds and stops the service.
        finish();
    }

    @Override
    public void a(String album, String interpreter, String coverUrl) {
        // Shown as "album - interpreter". When paused, the service passes the app name and its
        // paused text here. setSelected(true) lets a TextView set up for marquee scroll.
        titleView.setText(album + " - " + interpreter);
        titleView.setSelected(true);
        try {
            // When paused, the service passes a null coverUrl. Glide.with rejects an already
            // destroyed activity with IllegalArgumentException, and that case is only logged.
            Glide.with(this)
                    .load(coverUrl)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(coverImage);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        // Guards against a callback that arrives before findViews has set the views.
        if (playButton != null) {
            // Playing: the button shows pause and the loading spinner is hidden.
            playButton.setImageResource(R.drawable.bt_pause);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void d() {
        if (playButton != null) {
            // Stopped or paused: the button shows play and the spinner is hidden.
            playButton.setImageResource(R.drawable.bt_play);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void f() {
        // Loading: the service calls this from createPlayer before preparing. The button shows
        // pause and the spinner stays visible until start or d replaces it.
        if (playButton != null) {
            playButton.setImageResource(R.drawable.bt_pause);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when StreamStatus.last() is other than 1. Playback is paused before unbinding,
     * because unbinding clears the UI callback and stops the service.
     */
    @Override
    public void h() {
        // Stream suspenso remotamente
        if (StreamStatus.last() != 1L) {
            Applications.playerService.pausePlayer();
            unbindPlayerService();
            MessageDialog dialog = new MessageDialog(this);
            dialog.e(1);
            dialog.c(R.string.suspenso_txt);
            dialog.d();
        }
    }

    // -------------------------------------------------------------------------
    // Ciclo de vida
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before anything else because unbindPlayerService calls linkOpener.c().
        linkOpener = LinkOpener.of(this);
        linkOpener.a();

        setupDrawer();
        findViews();
        setupInAppUpdate();

        try {
            // The service is both started and bound, so it outlives the binding while the task is
            // in the background. This start intent has no action, so the service runs its one-time
            // setup and its first createPlayer.
            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
            startService(intent);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindPlayerService();
    }

    /**
     * Back closes an open drawer first. When nothing is playing, the service is released and the
     * screen closes. While playing, the task goes to the background so the stream keeps running.
     * A service that is not connected yet counts as not playing.
     */
    @Override
    public void onBackPressed() {
        // Back is handled in three steps, and the first open drawer consumes it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (Applications.playerService == null || !Applications.playerService.isPlayingNow()) {
            unbindPlayerService();
            super.onBackPressed();
        } else {
            // Mantém o serviço rodando em segundo plano
            moveTaskToBack(true);
        }
    }

    // -------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btPlay:
                try {
                    // A visible spinner means a load is still in progress, as set by f. A tap then
                    // only shows the load toast, so no second player is created.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        Toast.makeText(view.getContext(), getString(R.string.load), Toast.LENGTH_LONG).show();
                    } else if (!Applications.playerService.isPlayingNow()) {
                        // Each play from a stopped state builds a fresh player inside the service.
                        Applications.playerService.createPlayer();
                    } else {
                        Applications.playerService.pausePlayer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), getString(R.string.load), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btEmail:
                startActivity(new Intent(view.getContext(), ContactActivity.class));
                break;

            case R.id.btFacebook:
                // Passes the package name, the profile id string and the page string; the other
                // social buttons pass null as the third argument.
                linkOpener.a(FACEBOOK_PACK, getString(R.string.facebook_id), getString(R.string.facebook));
                break;

            case R.id.btInstagram:
                linkOpener.a(INSTAGRAM_PACK, getString(R.string.instagram), null);
                break;

            case R.id.btWhatsapp:
                linkOpener.a(getString(R.string.whatsapp), false);
                break;

            case R.id.btYoutube:
                linkOpener.a(YOUTUBE_PACK, getString(R.string.youtube), null);
                break;

            case R.id.btStore:
                linkOpener.b(getString(R.string.loja));
                break;

            case R.id.btSite:
                linkOpener.b(getString(R.string.site));
                break;

            case R.id.btMenu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@androidx.annotation.NonNull MenuItem item) {
        // Every item either opens an activity or hands a resource string to linkOpener. Items with
        // no matching case only close the drawer.
        switch (item.getItemId()) {
            case R.id.nav_prog:
                startActivity(new Intent(this, ListActivity.class));
                break;

            case R.id.nav_club:
                linkOpener.b(getString(R.string.clube27));
                break;

            case R.id.nav_nacional:
                linkOpener.b(getString(R.string.nacional));
                break;

            case R.id.nav_internacional:
                linkOpener.b(getString(R.string.internacional));
                break;

            case R.id.nav_contact:
                startActivity(new Intent(this, ContactActivity.class));
                break;

            case R.id.nav_facebook:
                linkOpener.a(FACEBOOK_PACK, getString(R.string.facebook_id), getString(R.string.facebook));
                break;

            case R.id.nav_instagram:
                linkOpener.a(INSTAGRAM_PACK, getString(R.string.instagram), null);
                break;

            case R.id.nav_youtube:
                linkOpener.a(YOUTUBE_PACK, getString(R.string.youtube), null);
                break;

            case R.id.nav_soundcloud:
                linkOpener.a(SOUNDCLOUD_PACK, getString(R.string.soundcloud), null);
                break;

            case R.id.nav_terms:
                linkOpener.b(getString(R.string.terms));
                break;

            case R.id.nav_info:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.nav_rate:
                // Market URI built from this app's package name, so the rating page matches
                // whatever package is installed.
                linkOpener.c("market://details?id=" + getPackageName());
                break;

            case R.id.nav_share:
                linkOpener.b();
                break;

            case R.id.nav_whatsapp:
                linkOpener.a(getString(R.string.whatsapp), false);
                break;

            case R.id.nav_store:
                linkOpener.b(getString(R.string.loja));
                break;

            case R.id.nav_site:
                linkOpener.b(getString(R.string.site));
                break;
        }

        // Runs for every item, matched or not, and true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    // -------------------------------------------------------------------------
    // Setup
    // -------------------------------------------------------------------------

    public final void findViews() {
        // Must run before the service connects, because the callbacks write into these views.
        titleView = findViewById(R.id.music);
        coverImage = findViewById(R.id.image);
        progressBar = findViewById(R.id.progressBar);
        playButton = findViewById(R.id.btPlay);
    }

    public final void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar toggle icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * The install-state listener reacts to state codes 11 and 4 and logs every state it receives.
     * The update check starts the update flow with updateRequestCode only when result.f() is 2 and
     * result.a(0) holds; any other result runs the UpdateCheck task instead.
     */
    public final void setupInAppUpdate() {
        appUpdateManager = pg1.a(this);

        appUpdateManager.a(new bh1() {
            @Override
            public void a(ah1 state) {
                if (state.b() == 11) {
                    getAppUpdateManager(MainActivity.this).a();
                } else if (state.b() == 4
                        && getAppUpdateManager(MainActivity.this) != null) {
                    getAppUpdateManager(MainActivity.this).b(this);
                }
                Log.e(getClass().getName(),
                        "InstallStateUpdatedListener: state: " + state.b());
            }
        });

        appUpdateManager.b().a(result -> {
            if (result.f() == 2 && result.a(0)) {
                try {
                    appUpdateManager.a(result, 0, this, updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    Log.e(MainActivity.class.getName(), e.getMessage() + ".");
                }
            } else {
                // Sem atualização disponível pela Play Store
                new UpdateCheck(this).execute();
            }
        });
    }

    /**
     * The steps run in this order: release linkOpener, stop the service, detach the callback,
     * unbind, then stopService. Any exception is only logged. For example, when h has already
     * unbound, the later call from onDestroy throws IllegalArgumentException in unbindService, and
     * that is caught here.
     */
    public final void unbindPlayerService() {
        try {
            linkOpener.c();
            if (Applications.playerService != null) {
                Applications.playerService.stopSelf();
                // Keeps later service callbacks from touching this activity once it is closing.
                Applications.playerService.setUiCallback(null);
            }
            // This is the activity's unbindService, not the override inside MediaPlayerService.
            unbindService(serviceConnection);
            stopService(new Intent(getApplicationContext(), MediaPlayerService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // Constantes de packages
    // -------------------------------------------------------------------------

    private static final String FACEBOOK_PACK  = "com.facebook.katana";
    /**
     * Package names handed to linkOpener.a together with a profile string resource.
     */
    private static final String YOUTUBE_PACK   = "com.google.android.youtube";
    private static final String INSTAGRAM_PACK = "com.instagram.android";
    private static final String SOUNDCLOUD_PACK = "com.soundcloud.android";
}
