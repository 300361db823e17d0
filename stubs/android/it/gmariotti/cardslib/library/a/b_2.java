// Stand-in for the card library's card (the shrunk build's name): holds the context the card
// was made with. Not the library's code; only what the forum screens call.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context m() {
        return context;
    }
}
