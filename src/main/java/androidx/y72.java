package androidx;

/** Told when the stream status (n72) has been answered. */
public interface y72 {
    void h();
}
