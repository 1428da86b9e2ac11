/*
 * Two states in declared order: PLAYING has ordinal 0 and PAUSED ordinal 1.
 */
package androidx;

/** State the player notification shows. */
public enum w72 {
    PLAYING,
    PAUSED
}
