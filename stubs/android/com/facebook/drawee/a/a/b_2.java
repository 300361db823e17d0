// Stand-in for Fresco's entry point (the shrunk build's name): hands out controller builders.
// Not Fresco's code; only what the forum screens call.
package com.facebook.drawee.a.a;

public class b_2 {
    /** A new controller builder. */
    public static d a() {
        return new d();
    }
}
