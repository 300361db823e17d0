/*
 * Shows a forum module's account card and forum card, each a list of tappable rows built from the
 * shared ForumSession. onActivityCreated reads the module id, looks up the session, hides both
 * card views and starts LoadAccountTask. That task loads a missing forum config, logs in again
 * from stored credentials when needed and loads the user in the background. Its post-execute step
 * builds fresh cards from the session, shows them and rebuilds the options menu so search
 * visibility follows the new state. Refresh, an activity result with code 111 and sign-out all
 * rerun the same task, and row clicks launch forum activities chosen by an action key string.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.magic.store.sy.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners so the search action view set up in onCreateOptionsMenu
 * sends submitted queries back to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate and used by nearly every other step, so no code here may run before
     * onCreate.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument and passed back under the same extra name to every
     * activity this fragment launches.
     */
    protected long moduleId;
    /**
     * Read by the menu, the cards and their click handlers at the moment each is built or clicked,
     * so they reflect whatever state the session holds then, not a snapshot.
     */
    private ForumSession forumSession;
    private SearchView searchView;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit can use it because the query
     * listener is only attached after this field has been assigned.
     */
    protected MenuItem searchMenuItem = null;
    /**
     * Most recent load; the refresh item checks its status to avoid overlapping loads, while
     * onActivityResult and sign-out replace it without checking.
     */
    private LoadAccountTask loadTask;
    /**
     * Both card views are looked up in the activity's view hierarchy and stay hidden until the
     * first load finishes.
     */
    private CardViewNative accountCardView;
    private CardViewNative forumCardView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);

        // The cast requires the application object to be an ApplicationContext; the theme
        // metadata, forum manager and credential store are all reached through it.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value, including "dark",
        // falls through to the light one.
        if (appContext.metadata.theme.PrimaryBgColor
                .equals("DARK")) {
            // Inflated with a null root, so the container's layout parameters are not applied to
            // the root view.
            return inflater.inflate(
                    R.layout.forum_account_dark,
                    null);
        } else {
            return inflater.inflate(
                    R.layout.forum_account_light,
                    null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getLong returns 0 when the argument is absent, so the session lookup then uses module id
        // 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumSession = appContext.forumManager.getForum(moduleId);
        // Looked up through the activity rather than getView(), which works because the fragment's
        // view is attached by the time onActivityCreated runs.
        accountCardView = (CardViewNative) getActivity().findViewById(
                R.id.card_account);
        // Hidden so only the progress bar shows while loading; onPostExecute makes both cards
        // visible again.
        accountCardView.setVisibility(View.GONE);
        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);

        // load account
        loadTask = new LoadAccountTask();
        // Started here rather than in onCreate because the task needs forumSession, moduleId and
        // both card views assigned first.
        loadTask.execute();
    }

    /**
     * Its Boolean result is ignored by onPostExecute, so the cards are rebuilt even after a failed
     * load, showing whatever the session then holds (for example the signed-out rows).
     */
    private final class LoadAccountTask extends BackgroundTask {

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        /**
         * Each step runs only when its data is missing, so a refresh with config and user already
         * present makes no forum calls at all.
         */
        private Boolean loadAccount() {
            try {
                // load forum configuration if missing
                if (forumSession.forumConfig == null) {
                    // Fetched only when absent, so repeated refreshes keep the first config
                    // obtained.
                    appContext.forumManager.loadConfig(moduleId);
                }

                // Sign-out sets user to null, which is what routes the next load through login and
                // loadUser again.
                if (forumSession.user == null) {
                    // try reconnect
                    if (!appContext.forumManager.isLoggedIn()) {
                        String password = appContext.credentialStore.getPassword(forumSession);
                        String encrypted_pass = appContext.credentialStore
                                .getEncryptedPassword(forumSession);
                        // Do Auth
                        appContext.forumManager.login(password, encrypted_pass);
                    }
                    // Runs even when the manager was already logged in, so a session with a live
                    // login but no user still gets its user loaded.
                    appContext.forumManager.loadUser(moduleId);
                }
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return false;
        }

        @Override
        protected final void onPreExecute() {
            // getView() can be null here; the resulting exception is logged so the task still
            // runs.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The task can finish after the fragment is detached, when getActivity() would be
            // null; in that case nothing is built.
            if (!isAdded()) {
                return;
            }

            // New card instances on every load, so the header and rows are built from the session
            // state at this moment.
            final AccountCard accountCard = new AccountCard(appContext);
            accountCard.A();
            // First load attaches the card with setCard; on later loads the view already has a
            // card, so the new one goes through the view's other method instead.
            if (accountCardView.getCard() == null)
                accountCardView.setCard(accountCard);
            else
                accountCardView.a(accountCard);
            accountCardView.setVisibility(View.VISIBLE);

            // Built the same way as the account card: fresh instance each load, attached the first
            // time, handed to the existing view after.
            final ForumCard forumCard = new ForumCard(appContext);
            forumCard.A();
            if (forumCardView.getCard() == null)
                forumCardView.setCard(forumCard);
            else
                forumCardView.a(forumCard);
            forumCardView.setVisibility(View.VISIBLE);
            // The search item follows the config and sign-in state that this load brought.
            getActivity().invalidateOptionsMenu();

            try {
                // fade out progress
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeout = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.fade_out_fast);
                    // An animation does not change visibility by itself, so the bar is hidden only
                    // when the fade ends; without the listener it would show again at full
                    // opacity.
                    fadeout.setAnimationListener(new FadeOutListener(progressBar));

                    progressBar.startAnimation(fadeout);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Only the end callback acts: it sets the given bar to GONE. The start and repeat callbacks do
     * nothing.
     */
    final class FadeOutListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Called again each time the menu is invalidated, so the items are inflated and configured
        // afresh after every load.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            // Its icon is only set in the branch where search is shown; when search is hidden the
            // refresh item keeps its inflated icon.
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // validate if search is enabled
            if (!forumSession.isGuestSearchEnabled()
                    && !forumSession.isSignedIn()
                    || !(getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);

                // Associate searchable configuration with the SearchView
                searchView = (SearchView) searchMenuItem
                        .getActionView();
                // A failure while configuring the SearchView is logged here, so the icon colours
                // below are still applied.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) appContext
                            .getSystemService(Context.SEARCH_SERVICE);
                    // The searchable info comes from the host activity's component, and is set
                    // only when the system search service is available.
                    if (searchManager != null) {
                        searchView.setSearchableInfo(searchManager
                                .getSearchableInfo(getActivity()
                                        .getComponentName()));
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // search icon
                int color = ColorUtils.getContrastColor(Color
                        .parseColor(appContext.metadata.theme.ActionBarBgColor));
                // White contrast selects the white icon pair; any other colour selects the black
                // pair.
                if (color == Color.WHITE) {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_refresh) {
            // A refresh pressed while a load is still running is ignored; the call still falls
            // through to super, so the event is not marked as consumed.
            if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 reloads the cards; other results go to super and nothing else.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }

    }

    /**
     * Returning false lets the SearchView run its default close handling.
     */
    @Override
    public final boolean onClose() {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // redirect for this search
        Intent intent = new Intent(appContext,
                ForumSearchActivity.class);
        // The search activity gets the module id and the raw query; it is started from the
        // application context, not the activity.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // collapse searchView
        searchMenuItem.collapseActionView();

        // True marks the submit as handled by this fragment rather than by the SearchView's own
        // handling.
        return true;
    }

    /**
     * Account list: the header shows the user or a generic title, and the rows cover sign-in,
     * sign-up, messages, conversations, profile and sign-out as the session state allows.
     */
    public final class AccountCard extends
            it.gmariotti.cardslib.library.prototypes.a_2 {
        /**
         * Replaced with a new list on each call of the row builder below.
         */
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> cards;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * Init header
         */
        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // Name and avatar URL are used only when signed in with a non-empty user name;
            // otherwise the title is the localized account string and imageUrl stays unset, so the
            // header shows the default avatar.
            AccountCardHeader header = new AccountCardHeader(
                    m());
            if (forumSession.isSignedIn() && !TextUtils.isEmpty(forumSession.user.userName)) {
                header.a(forumSession.user.userName);
                header.imageUrl = forumSession.user.avatarUrl;
            }
            else {
                header.a(getString(R.string.account));
            }
            return header;
        }

        @Override
        protected final void b() {

            this.a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
            // Rows are added in a fixed order. A guest on a forum whose config has signUpAllowed
            // "1" gets two rows, sign in then sign up. A signed-in user with messages and
            // conversations enabled gets four: messages, conversations, profile, sign out.
            cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            // sign in
            if (!forumSession.isSignedIn()) {
                AccountListItem listItem = new AccountListItem(this);
                listItem.label = getString(R.string.sign_in);
                listItem.actionKey = "SIGNIN";
                listItem.iconRes = R.drawable.ic_person_grey600_18dp;
                cards.add(listItem);
            }

            // sign up
            if (!forumSession.isSignedIn()
                    && forumSession.forumConfig != null
                    && forumSession.forumConfig.signUpAllowed != null
                    && forumSession.forumConfig.signUpAllowed.equals("1")) {
                AccountListItem listItem = new AccountListItem(this);
                listItem.label = getString(R.string.sign_up);
                listItem.actionKey = "SIGNUP";
                listItem.iconRes = R.drawable.ic_person_grey600_18dp;
                cards.add(listItem);
            }

            // message
            if (forumSession.isSignedIn() && forumSession.isMessageEnabled()) {
                AccountListItem listItem = new AccountListItem(this);
                listItem.label = getString(R.string.messages);
                listItem.actionKey = "MESSAGE";
                listItem.iconRes = R.drawable.ic_message_grey600_18dp;
                cards.add(listItem);
            }
            // conversation
            if (forumSession.isSignedIn() && forumSession.isConversationEnabled()) {
                AccountListItem listItem = new AccountListItem(this);
                listItem.label = getString(R.string.conversations);
                listItem.actionKey = "CONVERSATION";
                listItem.iconRes = R.drawable.ic_message_grey600_18dp;
                cards.add(listItem);
            }
            // profile
            if (forumSession.isSignedIn()) {
                AccountListItem listItem = new AccountListItem(this);
                listItem.label = getString(R.string.profile);
                listItem.actionKey = "PROFILE";
                listItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                cards.add(listItem);
            }
            // sign out
            if (forumSession.isSignedIn()) {
                AccountListItem listItem = new AccountListItem(this);
                listItem.label = getString(R.string.sign_out);
                listItem.actionKey = "SIGNOUT";
                listItem.iconRes = R.drawable.ic_person_grey600_18dp;
                cards.add(listItem);
            }

            return cards;
        }

        /**
         * Binds one row; the cast assumes every row came from the builder above. value is never
         * set there, so setText gets null and the value field shows empty.
         */
        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c object, View convertView) {
            TextView label;
            TextView value;
            label = (TextView) convertView.findViewById(R.id.row_label);
            value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);

            AccountListItem listItem = (AccountListItem) object;
            // Setting label
            label.setText(listItem.label);
            // Setting value
            value.setText(listItem.value);
            // set image
            icon.setImageResource(listItem.iconRes);
            // The same fixed tint with alpha 200 is applied to every row icon, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int d() {
            // Row layout follows the same rule as the fragment layout: exactly "DARK" selects
            // dark, anything else light.
            if (appContext.metadata.theme.PrimaryBgColor
                    .equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * List item
         */
        public final class AccountListItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            /**
             * Assigned by the row builder after construction; actionKey is what the click listener
             * switches on.
             */
            public String label;
            public String value;
            public int iconRes;
            public String actionKey;

            /**
             * Each row registers its own click listener, which dispatches on actionKey; a key
             * matching no branch does nothing.
             */
            public AccountListItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                // set click Listener
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c object) {
                        AccountListItem accountListItem = (AccountListItem) object;

                        // Start Message
                        if (accountListItem.actionKey.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext,
                                    ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext
                                    .startActivity(intent);
                        }
                        // Start Conversation
                        else if (accountListItem.actionKey.equals("CONVERSATION")) {

                            Intent intent = new Intent(appContext,
                                    ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        // Start Settings
                        else if (accountListItem.actionKey.equals("SETTINGS")) {

                            Intent intent = new Intent(appContext,
                                    ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        // Start People
                        else if (accountListItem.actionKey.equals("PEOPLE")) {

                            Intent intent = new Intent(appContext,
                                    ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        // View Profile
                        else if (accountListItem.actionKey.equals("PROFILE")) {
                            // Signed-in state is checked again at click time, since a row can
                            // outlive the state it was built from; the profile screen gets the
                            // user's name and id.
                            if (forumSession.isSignedIn()) {
                                Intent intent = new Intent(appContext,
                                        ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME",
                                        forumSession.user.userName);
                                intent.putExtra("ARG_USER_ID",
                                        forumSession.user.userId);
                                appContext.startActivity(intent);
                            }
                        }
                        // Sign in
                        else if (accountListItem.actionKey.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext,
                                    ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 3, so the result
                            // is delivered to that activity.
                            getActivity().startActivityForResult(intent,
                                    3);
                        }
                        // Sign up
                        else if (accountListItem.actionKey.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext,
                                    ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up follows the same pattern with request code 7.
                            getActivity().startActivityForResult(intent,
                                    7);
                        }
                        // Sign out
                        else if (accountListItem.actionKey.equals("SIGNOUT")) {
                            // Asks for confirmation first; the negative button has no listener and
                            // simply closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(
                                            getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    // remove user and saved credentials
                                                    forumSession.user = null;
                                                    appContext.credentialStore
                                                            .setPassword(forumSession, null);
                                                    appContext.credentialStore
                                                            .setEncryptedPassword(forumSession, null);
                                                    // The server sign-out runs in the background.
                                                    // Navigation reloads right away without waiting for
                                                    // it. Under another host, which has no navigation,
                                                    // this fragment's cards are loaded again instead.
                                                    new ClearSessionTask()
                                                            .execute();

                                                    // navigate again
                                                    if (getActivity() instanceof MainActivity) {
                                                        ((MainActivity) getActivity()).reloadNavigation();
                                                    } else {
                                                        // Replaces any running load without checking its
                                                        // status.
                                                        loadTask = new LoadAccountTask();
                                                        loadTask.execute();
                                                    }
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }

        /**
         * Calls sign-out on the forum manager, then drops the manager's session and cookies.
         */
        private final class ClearSessionTask extends
                BackgroundTask {
            private boolean signedOut;

            @Override
            protected final Object doInBackground() {
                // clear session
                signedOut = appContext.forumManager.signOut(moduleId);
                appContext.forumManager.session = null;
                appContext.forumManager.cookies = null;

                return null;
            }

            @Override
            protected final void onPreExecute() {

            }

            @Override
            protected final void onCancelled() {

            }

            @Override
            protected final void onPostExecute(Object result) {
                // Only checks whether the fragment is still attached; no view is updated after
                // sign-out finishes.
                try {
                    if (!isAdded()) {
                        return;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return;
                }
            }
        }

        /**
         * Card Header
         */
        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            /**
             * Set by the account card only for a signed-in user; null or empty makes the header
             * load the bundled default avatar.
             */
            public String imageUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * The avatar source is a bundled resource matching the theme when imageUrl is empty,
             * otherwise the parsed URL. Each controller is built with the view's current
             * controller as the old one and with animation autoplay off. Image errors are logged
             * and do not stop the title from being set.
             */
            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView headerIcon = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (headerIcon != null) {
                        try {
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (appContext.metadata.theme.PrimaryBgColor
                                        .equals("DARK")) {
                                    AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark))
                                                    .build());
                                    builder.setAutoPlayAnimations(false);
                                    headerIcon.setController(builder
                                            .setOldController(headerIcon.getController()).build());
                                } else {
                                    AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light))
                                                    .build());
                                    builder.setAutoPlayAnimations(false);
                                    headerIcon.setController(builder
                                            .setOldController(headerIcon.getController()).build());
                                }
                            } else {
                                AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder
                                                .newBuilderWithSource(Uri.parse(imageUrl)).build());
                                builder.setAutoPlayAnimations(false);
                                headerIcon.setController(builder
                                        .setOldController(headerIcon.getController()).build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    // Set Title
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        // Title colour follows the theme with the same exact "DARK" test.
                        if (appContext.metadata.theme.PrimaryBgColor
                                .equals("DARK")) {
                            title.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Forum list: a fixed header title plus a People row when allowed and a Statistics row that is
     * always present, so the list is never empty.
     */
    public final class ForumCard extends
            it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> cards;

        public ForumCard(Context context) {
            super(context);
        }

        /**
         * Init header
         */
        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            ForumCardHeader header = new ForumCardHeader(
                    m());
            header.a(getString(R.string.forum));
            return header;
        }

        @Override
        protected final void b() {
            this.a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
            cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            // people list needs the forum configuration, and guests only see it when allowed
            if (forumSession.forumConfig != null
                    && !forumSession.isRestricted()
                    && ((forumSession.forumConfig.guestPeopleAllowed != null
                            && forumSession.forumConfig.guestPeopleAllowed.equals("1"))
                        || forumSession.isSignedIn())) {
                // A signed-in member of an unrestricted forum gets People then Statistics; with no
                // config loaded only Statistics appears.
                ForumListItem listItem = new ForumListItem(this);
                listItem.label = getString(R.string.people);
                listItem.actionKey = "PEOPLE";
                listItem.iconRes = R.drawable.ic_group_grey600_48dp;
                cards.add(listItem);
            }

            // Added with no condition, so the forum card always has at least this row.
            ForumListItem listItem = new ForumListItem(this);
            listItem.label = getString(R.string.statistics);
            listItem.actionKey = "STATISTICS";
            listItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            cards.add(listItem);

            return cards;
        }

        /**
         * Same binding as the account rows; value is never set, so the value text stays empty.
         */
        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c object, View convertView) {
            TextView label;
            TextView value;
            label = (TextView) convertView.findViewById(R.id.row_label);
            value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);

            ForumListItem listItem = (ForumListItem) object;
            // Setting label
            label.setText(listItem.label);
            // Setting value
            value.setText(listItem.value);
            // set image
            icon.setImageResource(listItem.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int d() {
            // Row layout is chosen by the same exact "DARK" theme test.
            if (appContext.metadata.theme.PrimaryBgColor
                    .equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * List item
         */
        public final class ForumListItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String actionKey;

            /**
             * The listener handles only "PEOPLE" and "STATISTICS"; each launch passes just the
             * module id.
             */
            public ForumListItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                // set click Listener
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c object) {
                        ForumListItem listItem = (ForumListItem) object;
                        if (listItem.actionKey.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext,
                                    ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (listItem.actionKey.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext,
                                    ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Card Header
         */
        public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {
            /**
             * The forum card's header builder never assigns this, so unless code outside this
             * class sets it the header icon is hidden.
             */
            public String imageUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView headerIcon = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (headerIcon != null) {
                        // Unlike the account header, an empty URL hides the icon instead of
                        // showing a default image.
                        if (TextUtils.isEmpty(imageUrl)) {
                            headerIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder
                                                .newBuilderWithSource(Uri.parse(imageUrl)).build());
                                // Autoplay is off and the previous controller is passed in, as in
                                // the account header; a bad URL is logged and the icon left as it
                                // was.
                                builder.setAutoPlayAnimations(false);
                                headerIcon
                                        .setController(builder
                                                .setOldController(headerIcon.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    // Set Title
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        // Title colour follows the same theme test as the account header.
                        if (appContext.metadata.theme.PrimaryBgColor
                                .equals("DARK")) {
                            title.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }
}
