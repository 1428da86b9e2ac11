/*
 * Lets MediaPlayerService pass stream events to a registered screen. NowPlayingUpdater checks the
 * service's uiCallback for null before calling a.
 */
package androidx;

/** Player UI callback: MediaPlayerService tells the screen about the stream through it. */
public interface PlayerUiCallback {
    void close();

    /** Now playing: album, interpreter and cover address. */
    void a(String album, String interpreter, String coverUrl);

    /** Playing. */
    void start();

    /** Stopped or paused. */
    void d();

    /** Buffering. */
    void f();
}
