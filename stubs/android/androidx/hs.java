/*
 * Stand-in for ExoMedia 4's AudioPlayer (only ExoMedia 5, another API, is served). It hands each call
 * on to android.media.MediaPlayer; start() before the player is prepared starts it once prepared.
 */
package androidx;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class hs {

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private boolean startWhenPrepared;
    private mt completionListener;
    private nt errorListener;
    private ot preparedListener;

    public hs(Context context) {
        this.context = context;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (startWhenPrepared) player.start();
            if (preparedListener != null) preparedListener.a();
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.b();
        });
        player.setOnErrorListener((mp, what, extra) -> errorListener != null
                && errorListener.a(new Exception("MediaPlayer error " + what + ", " + extra)));
    }

    public void a(mt listener) { completionListener = listener; }

    public void a(nt listener) { errorListener = listener; }

    public void a(ot listener) { preparedListener = listener; }

    /** reset */
    public void h() {
        prepared = startWhenPrepared = false;
        player.reset();
    }

    /** audio stream type */
    public void a(int streamType) { player.setAudioStreamType(streamType); }

    /** data source */
    public void a(Uri uri) throws IOException { player.setDataSource(context, uri); }

    /** prepare asynchronously */
    public void f() { player.prepareAsync(); }

    /** is playing */
    public boolean c() { return prepared && player.isPlaying(); }

    /** pause */
    public void e() {
        startWhenPrepared = false;
        if (prepared) player.pause();
    }

    /** stop */
    public void j() {
        startWhenPrepared = false;
        if (prepared) player.stop();
        prepared = false;
    }

    /** start, or start once prepared */
    public void i() {
        if (prepared) player.start();
        else startWhenPrepared = true;
    }

    /** release */
    public void g() {
        prepared = startWhenPrepared = false;
        player.release();
    }

    /** volume */
    public void a(float left, float right) { player.setVolume(left, right); }
}
