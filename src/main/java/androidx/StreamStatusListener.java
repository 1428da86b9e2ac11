/*
 * StreamStatus.check needs its activity to implement this; h is called after each stored answer.
 */
package androidx;

/** Told when the stream status (StreamStatus) has been answered. */
public interface StreamStatusListener {
    void h();
}
