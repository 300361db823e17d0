/*
 * A manual run that starts the account screen against the stub server and prints the header and
 * row labels of both cards, asserting nothing.
 */
package com.wellaren;

import com.magic.store.sy.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the stub forum server, then MainActivity as its host does, and prints what
 * the account screen shows. Run: mvn -q test -Dtest=AccountScreenLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenLauncher extends ForumTestSupport {

    @Test
    public void launch() throws Exception {
        // openMain returns only once the forum card is visible, so the printed rows come from a
        // finished load.
        MainActivity activity = openMain();
        System.out.println("Account card: " + texts(activity.findViewById(R.id.card_account)));
        System.out.println("Forum card: " + texts(activity.findViewById(R.id.card_forum)));
    }
}
