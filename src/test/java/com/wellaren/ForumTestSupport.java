/*
 * Base for the screen tests. Before each test a stub forum server starts and the shared app's
 * metadata address is pointed at it; after each test it stops. The helpers start MainActivity and
 * poll the main looper until a background load's result is shown. They also read or tap card rows
 * by label, and check the refresh rules through the fragment's private loadTask field.
 */
package com.wellaren;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.magic.store.sy.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.BackgroundTask;

import forumserver.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub forum server on a free loopback port and points the app at it.
 */
public abstract class ForumTestSupport {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which address() then reports.
        server = ForumServer.start(0, Path.of("stubs/server/forum.data"));
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The app read the metadata file before this runs; overwriting the address still works
        // because ForumManager reads it on every request.
        app.metadata.forum.address = server.address();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainActivity as its host does and waits for the account screen's cards. */
    protected static MainActivity openMain() throws InterruptedException {
        // setup takes the activity through create, start, resume and visible, so the first load
        // has already begun.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForCards(activity);
        return activity;
    }

    /** Waits until the (reloaded) account screen shows its cards. */
    protected static void waitForCards(Activity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.card_forum) != null
                && activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms; each round runs what BackgroundTask has posted to the main
        // looper, which is where results are delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check, so a condition met during the final sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Taps the row of a shown card view that has the label. */
    protected static void tap(View cardView, String label) {
        ViewGroup card = (ViewGroup) cardView;
        // Child 0 is the card header, so rows start at index 1.
        for (int i = 1; i < card.getChildCount(); i++) {
            if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The header title and then each row's label, of a shown card view. */
    protected static List<String> texts(View cardView) {
        List<String> texts = new ArrayList<>();
        ViewGroup card = (ViewGroup) cardView;
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return texts;
    }

    /**
     * Refresh starts a load but not while one runs; request code 111 starts one regardless. The
     * screen's card is rebuilt.
     */
    protected static void assertRefreshReloads(FragmentActivity activity, int cardId) throws InterruptedException {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        CardViewNative cardView = activity.findViewById(cardId);
        Object shown = cardView.getCard();
        // loadTask is the fragment's private field holding its latest load, read by reflection.
        Object first = ReflectionHelpers.getField(fragment, "loadTask");

        // The first refresh must start a new task, and an immediate second one must leave that
        // task in place. Request code 111 must then replace it even though a load is running.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        BackgroundTask running = ReflectionHelpers.getField(fragment, "loadTask");
        assertNotSame(first, running);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertSame(running, ReflectionHelpers.getField(fragment, "loadTask"));
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        BackgroundTask reload = ReflectionHelpers.getField(fragment, "loadTask");
        assertNotSame(running, reload);
        // Waits for the forced reload's result to be shown; the card object must then be a new
        // one, showing the card was rebuilt rather than updated.
        waitFor(() -> reload.status == BackgroundTask.Status.FINISHED);
        assertNotSame(shown, cardView.getCard());
    }
}
