/* Stand-in for ExoMedia 4's OnPreparedListener (see hs). */
package androidx;

public interface ot {
    void a();
}
