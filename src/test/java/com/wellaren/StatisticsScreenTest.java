/*
 * Robolectric tests of the forum statistics screen. open() starts ForumStatisticsActivity for the
 * forum module and waits until either the statistics card or the empty text is visible. The tests
 * then cover both outcomes: the empty text when the server is stopped or refuses guests, and the
 * card's rows when figures arrive. They check that figures are grouped by thousands, and that a
 * long value is cut on screen while its tap toast keeps the whole text. One test fills the card by
 * hand through reflection, bypassing the server.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.magic.store.sy.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.LabelValue;
import com.wellaren.forum.account.ForumStatisticsFragment;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest extends ForumTestSupport {

    /**
     * Either view becoming visible ends the wait, so callers must check which one they got.
     */
    private ForumStatisticsActivity open() throws InterruptedException {
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
                new Intent().putExtra("ARG_MODULE_ID", app.metadata.forum.id)).setup().get();
        View card = activity.findViewById(R.id.card_statistics_stats);
        View empty = activity.findViewById(R.id.empty);
        waitFor(() -> card.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Child 0 of the card is its header, so statistic rows start at index 1.
     */
    private static String value(ViewGroup card, int row) {
        return ((TextView) card.getChildAt(row).findViewById(R.id.row_value)).getText().toString();
    }

    @Test
    public void withNoServerTheEmptyTextShows() throws Exception {
        // The server is stopped before the screen opens, so the load cannot succeed.
        server.stop();
        assertEquals(View.VISIBLE, open().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void eachFigureShowsGroupedAndATapToastsIt() throws Exception {
        // Every added post is in thread "1" by author "1". Only the post count grows, by 1200.
        for (int i = 0; i < 1200; i++) {
            server.posts.add(new String[] {"1", "1"});
        }
        ViewGroup card = open().findViewById(R.id.card_statistics_stats);
        assertEquals(Arrays.asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online"),
                texts(card));
        // Row 2 is Posts. 1,205 is the 1200 added posts plus five already present, shown with a
        // thousands separator.
        assertEquals("1,205", value(card, 2));
        card.getChildAt(2).performClick();
        assertEquals("1,205", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongValueIsCutButItsToastIsWhole() throws Exception {
        ForumStatisticsActivity activity = open();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // StatisticsCard is an inner class, so it is built on the fragment instance.
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
        List<LabelValue> statistics = new ArrayList<>();
        for (String value : new String[] {"12345678901234567890", "123456789012345678901"}) {
            LabelValue statistic = new LabelValue();
            statistic.label = "Posts";
            statistic.value = value;
            statistics.add(statistic);
        }
        // The card's private list is set directly, bypassing the server load.
        ReflectionHelpers.setField(card, "statistics", statistics);
        // A() builds the header and then the rows from that list.
        card.A();
        CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
        // The card view drops its old children and inflates a header plus one row per statistic.
        view.a(card);
        assertEquals("12345678901234567890", value(view, 1));
        // A 20-character value is shown whole. The 21-character one is cut to its first 19
        // characters plus "...".
        assertEquals("1234567890123456789...", value(view, 2));
        view.getChildAt(2).performClick();
        assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalToastsTheServersMessageAndShowsTheEmptyText() throws Exception {
        // With guests refused, the screen must both toast the server's message and show the empty
        // text.
        server.settings.put("guestStatisticsAllowed", "0");
        assertEquals(View.VISIBLE, open().findViewById(R.id.empty).getVisibility());
        assertEquals("Statistics are for members only.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsButNotWhileALoadRuns() throws Exception {
        assertRefreshReloads(open(), R.id.card_statistics_stats);
    }
}
