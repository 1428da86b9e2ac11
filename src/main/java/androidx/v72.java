package androidx;

/** Intent extra keys. */
public enum v72 {
    ID;

    public String a() {
        return "radio.gera.rock.app." + name();
    }
}
