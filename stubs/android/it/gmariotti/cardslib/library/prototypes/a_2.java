// Stand-in for the card library's card with a list (the shrunk build's name). A() builds the
// header (a()), lets the card set itself up (b()) and builds the rows (c()); CardViewNative shows
// them with the row layout d(), bound by a(row, view). Not the library's code; only what the
// forum screens call.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the header, sets the card up and builds its rows. */
    public void A() {
        header = a();
        b();
        rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** The layout of one row. */
    public abstract int d();

    /** Binds one row to its inflated layout. */
    public abstract View a(c row, View view);

    /** Whether the card shows an empty view when it has no rows; CardViewNative has none to show. */
    public void a(boolean useEmptyView) {
    }

    public i getHeader() {
        return header;
    }

    public List<c> getRows() {
        return rows;
    }

    /** A row of the list. */
    public interface c {
        d getOnItemClickListener();
    }

    /** Called when a row is tapped. */
    public interface d {
        void a(c row);
    }

    /** A row that keeps its click listener. */
    public static class a_3 implements c {
        private d listener;

        public a_3(b_2 parentCard) {
        }

        /** Sets the click listener. */
        public void a(d listener) {
            this.listener = listener;
        }

        @Override
        public d getOnItemClickListener() {
            return listener;
        }
    }
}
