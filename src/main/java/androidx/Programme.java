package androidx;

import java.io.Serializable;

/** A programme of the radio. */
public class Programme implements Serializable {
    /** title */
    public String b;
    /** image address */
    public String d;
    /** description, HTML */
    public String e;
    /** start */
    public String f;
    /** end */
    public String g;
    /** presenter */
    public String h;
}
