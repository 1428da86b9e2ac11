/* Stand-in for the crash-report SDK's crash kit (see jv1). */
package androidx;

public class ap {
}
