/* Stand-in for the store's in-app update install-state listener (see og1). */
package androidx;

public interface bh1 {
    void a(ah1 state);
}
