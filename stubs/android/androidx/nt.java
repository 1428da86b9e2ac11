/* Stand-in for ExoMedia 4's OnErrorListener (see hs). */
package androidx;

public interface nt {
    boolean a(Exception e);
}
