/*
 * Robolectric tests of the account screen against the stub server. They check which card rows and
 * menu items appear for the server's settings and the action bar colour, and that refresh starts a
 * reload. Each case starts its own MainActivity through openMain, which waits for the cards.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;

import com.magic.store.sy.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends ForumTestSupport {

    @Test
    public void withNoServerTheCardsOfferSignInAndStatisticsInBothThemes() throws Exception {
        // With the server stopped every request fails, so only the rows that need no config
        // remain: sign in and statistics.
        server.stop();
        for (String theme : new String[] {"LIGHT", "DARK"}) {
            // The metadata is changed in place; the next openMain builds a screen that reads it.
            app.metadata.theme.PrimaryBgColor = theme;
            MainActivity activity = openMain();
            assertEquals(Arrays.asList("Account", "Sign in"), texts(activity.findViewById(R.id.card_account)));
            assertEquals(Arrays.asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
        }
    }

    @Test
    public void signUpAndPeopleRowsFollowTheConfig() throws Exception {
        MainActivity activity = openMain();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));

        server.settings.put("signUpAllowed", "0");
        server.settings.put("guestPeopleAllowed", "0");
        // Dropping the cached config makes the next screen depend on the changed settings instead
        // of on what the first load kept.
        app.forumManager.getForum(app.metadata.forum.id).forumConfig = null;
        activity = openMain();
        assertEquals(Arrays.asList("Account", "Sign in"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void searchShowsWithGuestSearchAndIconsContrastTheActionBar() throws Exception {
        MainActivity activity = openMain();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertIcon(R.drawable.ic_refresh_white_24dp, menu.findItem(R.id.menu_refresh));
        assertIcon(R.drawable.ic_search_white_24dp, menu.findItem(R.id.menu_search));

        // The brightness of #FFEB3B is 220, at least 128, so ColorUtils picks black and the black
        // icons are expected.
        app.metadata.theme.ActionBarBgColor = "#FFEB3B";
        MainActivity light = openMain();
        menu = shadowOf(light).getOptionsMenu();
        assertIcon(R.drawable.ic_refresh_black_24dp, menu.findItem(R.id.menu_refresh));
        assertIcon(R.drawable.ic_search_black_24dp, menu.findItem(R.id.menu_search));

        // the menu follows the config that a reload brings
        server.settings.put("guestSearchAllowed", "0");
        app.forumManager.getForum(app.metadata.forum.id).forumConfig = null;
        // The reload finishes on the worker thread, so the check polls until the menu is rebuilt.
        shadowOf(light).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> !shadowOf(light).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    private static void assertIcon(int drawable, MenuItem item) {
        // Compares the resource id that Robolectric recorded when the icon drawable was made.
        assertEquals(drawable, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshReloadsTheCardsButNotWhileALoadRuns() throws Exception {
        assertRefreshReloads(openMain(), R.id.card_account);
    }
}
