/*
 * Robolectric tests of the forum sign-in flow and the account and forum cards that depend on it.
 * The signIn helper drives ForumSignInActivity on its own: it fills the two fields, taps the
 * button, and waits for either outcome. The tests then read the results from several places: the
 * activity's result, the credential store (keyed by the forum session for app.metadata.forum.id),
 * the server's sessions, and the rows listed on the account card. Rows either start a screen for a
 * result (Sign in, Sign up) or start it plainly. assertOpenedForResult and assertOpened check each
 * kind, including the module id extra.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.widget.EditText;

import com.magic.store.sy.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.manager.ForumManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ForumTestSupport {

    /**
     * Works with any intent that carries the module id, whether it was taken from MainActivity or
     * built by hand. It returns once the activity is finishing (success) or a new toast has
     * appeared (refusal). It does not decide which of the two happened; the caller must check
     * that.
     */
    private ForumSignInActivity signIn(Intent intent, String userName, String password) throws InterruptedException {
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        // The count is taken before the click, so a toast left over from an earlier step cannot
        // end the wait early.
        int toasts = ShadowToast.shownToastCount();
        signIn.findViewById(R.id.sign_in).performClick();
        waitFor(() -> signIn.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return signIn;
    }

    /**
     * The credential store is keyed by this session object, so every credential assertion goes
     * through it.
     */
    private ForumSession forum() {
        return app.forumManager.getForum(app.metadata.forum.id);
    }

    @Test
    public void aNewUserSignsInOpensTheProfileAndSignsOut() throws Exception {
        MainActivity main = openMain();
        // Sign in must be started for a result with request code 3. The returned intent is handed
        // back to main below as the result.
        Intent started = assertOpenedForResult(main, "Sign in", ForumSignInActivity.class, 3);

        ForumSignInActivity signIn = signIn(started, "alice", "wonderland");
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The store keeps the user name and the encrypted password as ForumManager.encryptPassword
        // computes it.
        assertEquals("alice", app.credentialStore.getUserName(forum()));
        assertEquals(ForumManager.encryptPassword("wonderland"), app.credentialStore.getEncryptedPassword(forum()));
        // The sign-in result is not delivered to main by itself here, so it is handed over as
        // RESULT_OK before the cards are expected to change.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        waitForCards(main);
        // When signed in, the account card's header shows the user name in place of "Account".
        // Alice also gets the Messages and Conversations rows.
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
                texts(main.findViewById(R.id.card_account)));

        tap(main.findViewById(R.id.card_account), "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The 0 default would mean the extra was missing, so 1 proves the profile screen gets the
        // user id.
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));

        tap(main.findViewById(R.id.card_account), "Sign out");
        // Sign out asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the server to drop every session before waiting for the cards, so the
        // assertion does not see the old rows.
        waitFor(() -> server.sessions.isEmpty());
        waitForCards(main);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(main.findViewById(R.id.card_account)));
        // Both the plain and the encrypted password must be cleared; the user name is not checked.
        assertNull(app.credentialStore.getPassword(forum()));
        assertNull(app.credentialStore.getEncryptedPassword(forum()));
    }

    @Test
    public void signingOutUnderAnotherHostReloadsItsCards() throws Exception {
        signIn(new Intent().putExtra("ARG_MODULE_ID", app.metadata.forum.id), "alice", "wonderland");
        // The account fragment is hosted in a screen other than MainActivity, to show that it
        // reloads its own cards after sign-out whatever activity holds it.
        ForumProfileActivity host = Robolectric.buildActivity(ForumProfileActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", app.metadata.forum.id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // commitNow attaches the fragment at once, so its card view exists before waitForCards.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitForCards(host);

        tap(host.findViewById(R.id.card_account), "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are polled together, because the cards may rebuild after the session is
        // already gone.
        waitFor(() -> server.sessions.isEmpty()
                && texts(host.findViewById(R.id.card_account)).equals(Arrays.asList("Account", "Sign in", "Sign up")));
        assertNull(app.credentialStore.getPassword(forum()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        ForumSignInActivity signIn = signIn(new Intent().putExtra("ARG_MODULE_ID", app.metadata.forum.id),
                "alice", "wrong");
        // A refusal keeps the screen open and shows the server's message as a toast.
        assertFalse(signIn.isFinishing());
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAccountScreenReconnectsFromStoredCredentials() throws Exception {
        // Credentials are stored first and only then is a new ForumManager built, so it starts
        // from them and not from the earlier manager's state.
        app.credentialStore.setUserName(forum(), "bob");
        app.credentialStore.setPassword(forum(), "builder");
        app.credentialStore.setEncryptedPassword(forum(), ForumManager.encryptPassword("builder"));
        app.forumManager = new ForumManager(app);
        MainActivity main = openMain();
        // Bob's card lacks the Messages and Conversations rows that alice's has.
        assertEquals(Arrays.asList("bob", "Profile", "Sign out"), texts(main.findViewById(R.id.card_account)));
        // Exactly one session shows that opening main signed in once from the stored credentials.
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void rowTapsAndSearchOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        // Sign up is started for a result with request code 7.
        assertOpenedForResult(main, "Sign up", ForumSignUpActivity.class, 7);

        // Forum card rows use a plain start, checked through the application's next started
        // activity.
        tap(main.findViewById(R.id.card_forum), "People");
        assertOpened(ForumPeopleActivity.class);
        tap(main.findViewById(R.id.card_forum), "Statistics");
        assertOpened(ForumStatisticsActivity.class);

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Passing true submits the query, which is what starts the search screen.
        search.setQuery("dragons", true);
        assertEquals("dragons", assertOpened(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));

        signIn(new Intent().putExtra("ARG_MODULE_ID", app.metadata.forum.id), "alice", "wonderland");
        // No result reaches main after this sign-in, so navigation is reloaded by hand before the
        // account rows are tapped.
        main.reloadNavigation();
        waitForCards(main);
        tap(main.findViewById(R.id.card_account), "Messages");
        assertOpened(ForumMessageActivity.class);
        tap(main.findViewById(R.id.card_account), "Conversations");
        assertOpened(ForumConversationActivity.class);
    }

    /** Taps the account card's row and checks the screen it starts through the activity. */
    private static Intent assertOpenedForResult(MainActivity main, String row, Class<?> screen, int requestCode) {
        tap(main.findViewById(R.id.card_account), row);
        // Only activities started for a result are found here; a plainly started one would leave
        // this null.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Checks the next plainly started screen and that it carries the forum's module id. A missing
     * extra reads as 0 and fails the check.
     */
    private Intent assertOpened(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(app.metadata.forum.id, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }
}
