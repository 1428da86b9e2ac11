package androidx;

import java.io.Serializable;

/** A programme of the radio. */
public class g72 implements Serializable {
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
