// Stand-in for the card library's card header (the shrunk build's name): a title and the layout
// that CardViewNative inflates for it. Not the library's code; only what the forum screens call.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The title. */
    public String A;
    final int layout;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Binds the inflated header layout. */
    public void a(View view) {
    }
}
