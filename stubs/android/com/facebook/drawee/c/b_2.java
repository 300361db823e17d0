// Stand-in for Fresco's controller builder base (the shrunk build's name). Not Fresco's code;
// only what the forum screens call.
package com.facebook.drawee.c;

public class b_2 {
    /** Whether a tap retries a failed load; the forum screens turn it off and so nothing retries. */
    public boolean d_3;
}
