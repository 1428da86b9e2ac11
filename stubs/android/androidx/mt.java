/* Stand-in for ExoMedia 4's OnCompletionListener (see hs). */
package androidx;

public interface mt {
    void b();
}
