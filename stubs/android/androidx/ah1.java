/* Stand-in for the store's in-app update install state (see og1). */
package androidx;

public class ah1 {
    private final int status;

    public ah1(int status) { this.status = status; }

    /** install status */
    public int b() { return status; }
}
