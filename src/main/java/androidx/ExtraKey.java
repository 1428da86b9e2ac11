/*
 * Prefixes each constant's name with the app package, so ID gives "radio.gera.rock.app.ID".
 */
package androidx;

/** Intent extra keys. */
public enum ExtraKey {
    ID;

    public String key() {
        return "radio.gera.rock.app." + name();
    }
}
