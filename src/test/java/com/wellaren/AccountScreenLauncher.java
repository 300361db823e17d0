package com.wellaren;

import android.view.View;

import com.magic.store.sy.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the stub forum server, then MainActivity as its host does, and prints what
 * the account screen shows. Run: mvn -q test -Dtest=AccountScreenLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenLauncher extends ForumTestSupport {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View forumCard = activity.findViewById(R.id.card_forum);
        waitFor(() -> forumCard.getVisibility() == View.VISIBLE);
        System.out.println("Account card: " + texts(activity.findViewById(R.id.card_account)));
        System.out.println("Forum card: " + texts(forumCard));
    }
}
