/*
 * Shows a forum module's statistics as a list inside a single card, loading them off the main
 * thread. Once the activity exists, the fragment reads the module id, looks up the forum session,
 * hides both the card and the empty view, and starts LoadStatisticsTask. That task loads the forum
 * config if it is missing, then fetches the statistics, turns every non-null count into a
 * formatted label/value pair and puts them into a StatisticsCard. If it gets nothing, it shows the
 * empty view and any server message instead. The refresh menu item and a returned activity result
 * both start the same task again. A theme value of "DARK" picks dark layouts and colours; any
 * other value picks light ones.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.LabelValue;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.ForumManager;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.magic.store.sy.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment  {

    /**
     * Set from the fragment arguments in onActivityCreated and read by the background task, so no
     * load may start before that method runs.
     */
    protected long moduleId;
    protected ApplicationContext applicationContext;

    private ForumSession forumSession;
    /**
     * Holds the most recently started load; the refresh item checks its status so that only one
     * user-started load runs at a time.
     */
    private LoadStatisticsTask loadTask;

    //StatisticsCard
    private CardViewNative statisticsCardView;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Every later method reads the theme and forum manager through this field. It must be set
        // here before onCreateView, and the cast needs the application object to be an
        // ApplicationContext.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; equals throws if PrimaryBgColor is
        // null.
        if (applicationContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        else
        {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong gives 0 when the key is absent, so a missing argument silently looks up
        // module 0.
        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        forumSession = applicationContext.forumManager.getForum(moduleId);

        // The views are found through the activity's whole view tree, so these ids must be unique
        // within the activity layout.
        statisticsCardView = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both stay hidden until the first result arrives, so the loading state shows neither an
        // old card nor the empty message.
        statisticsCardView.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new LoadStatisticsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // Picks the refresh icon whose colour contrasts with the action bar colour.
            // Color.parseColor throws on a malformed colour string; that is logged and the icon
            // from the menu resource is kept.
            if (ColorUtils.getContrastColor(Color.parseColor(applicationContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Starts a new load only if none has run yet or the last one has finished; a tap
            // during a load is ignored.
            if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                loadTask = new LoadStatisticsTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 reloads without the running-task check used by the refresh item, and
        // resultCode is not looked at.
        if (requestCode == 111) {
            loadTask = new LoadStatisticsTask();
            loadTask.execute();
        }
    }

    final private class LoadStatisticsTask extends BackgroundTask {

        @Override
        protected final Object doInBackground() {
            // The result travels as an Object and is cast back in onPostExecute. It is null when
            // loadStatistics caught an exception.
            return loadStatistics();
        }

        @Override
        protected final void onPreExecute() {
            // getView() can be null here, and the resulting exception is logged, not thrown.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(Object result) {
            ForumManager.Result<ForumStatistics> data = (ForumManager.Result<ForumStatistics>) result;

            // The fragment may have been detached while loading; getString and getActivity below
            // need it attached, so the result is dropped.
            if (isAdded() == false) {
                return;
            }

            if (data != null && data.success && data.content != null) {
                //stats
                DecimalFormat postDecimalFormat = new DecimalFormat();
                List<LabelValue> statistics = new ArrayList<LabelValue>();
                // Each count is checked on its own and only null ones are skipped, so a zero still
                // shows. The list holds 0 to 6 entries in this fixed order: threads, posts,
                // members, active, online, guests.
                if (data.content.totalThreads != null) {
                	LabelValue s = new LabelValue();
                    s.label = getString(R.string.total_threads);
                    s.value = postDecimalFormat.format(data.content.totalThreads);
                    statistics.add(s);
                }
                if (data.content.totalPosts != null) {
                	LabelValue s = new LabelValue();
                    s.label = getString(R.string.total_posts);
                    s.value = postDecimalFormat.format(data.content.totalPosts);
                    statistics.add(s);
                }
                if (data.content.totalMembers != null) {
                	LabelValue s = new LabelValue();
                    s.label = getString(R.string.total_members);
                    s.value = postDecimalFormat.format(data.content.totalMembers);
                    statistics.add(s);
                }
                if (data.content.activeMembers != null) {
                	LabelValue s = new LabelValue();
                    s.label = getString(R.string.active_members);
                    s.value = postDecimalFormat.format(data.content.activeMembers);
                    statistics.add(s);
                }
                if (data.content.totalOnline != null) {
                	LabelValue s = new LabelValue();
                    s.label = getString(R.string.total_online);
                    s.value = postDecimalFormat.format(data.content.totalOnline);
                    statistics.add(s);
                }
                if (data.content.guestOnline != null) {
                	LabelValue s = new LabelValue();
                    s.label = getString(R.string.guest_online);
                    s.value = postDecimalFormat.format(data.content.guestOnline);
                    statistics.add(s);
                }

                // When all six counts are null, the empty view is shown just as for a failed load,
                // but with no toast.
                if (statistics.size() > 0) {
                    StatisticsCard card = new StatisticsCard(applicationContext);
                    card.statistics = statistics;
                    card.A();
                    // A new card is built on every load. The first one is set on the view; later
                    // ones are passed to the view's a method instead.
                    if (statisticsCardView.getCard() == null) {
                        statisticsCardView.setCard(card);
                    } else {
                        statisticsCardView.a(card);
                    }
                    statisticsCardView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCardView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the result is null (a caught exception), unsuccessful, or has no
                // content. The toast appears only for a non-empty message, so the exception path
                // shows just the empty view.
                statisticsCardView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (data != null && data.message != null && data.message.length() > 0) {
                    Toast.makeText(getActivity(), data.message, Toast.LENGTH_LONG).show();
                }
            }

            try {
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // An animation does not change the view's visibility by itself, so the
                    // listener hides the progress bar once the fade ends.
                    hideAnimation.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(hideAnimation);
                }
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the background thread. The config is loaded first when the session has none,
         * then the statistics are fetched. Any exception, including a null forumSession, is logged
         * and turned into a null result.
         */
        private ForumManager.Result<ForumStatistics> loadStatistics()
        {
            try
            {
                if (forumSession.forumConfig == null)
                {
                	applicationContext.forumManager.loadConfig(moduleId);
                }
                return applicationContext.forumManager.getStatistics(moduleId);
            }
            catch (Exception e)
            {
            	ErrorLogger.log(e);
                return null;
            }
        }
    }

    /**
     * Only the end callback acts: it sets the given progress bar to GONE after its fade-out.
     */
    final  class ProgressHideListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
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

    /*
     * StatisticsCard
     */
    public final class StatisticsCard extends a_2 {

        /**
         * Rebuilt from scratch on every call to c(), so earlier rows are not reused.
         */
        private List<a_2.c> items;
        /**
         * Filled by the fragment before card.A() is called; c() iterates it and would throw if it
         * were null.
         */
        List<LabelValue> statistics;

        public StatisticsCard(Context context) {
            super(context);
        }

        public final class StatisticsHeaderCard extends i {
        	
            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView thumbnailView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (thumbnailView != null) {
                    	// TextUtils.isEmpty is true for both null and "", and either one hides the
                    	// thumbnail.
                    	if (TextUtils.isEmpty(imageUrl)) {
                    		thumbnailView.setVisibility(View.GONE);
                    	} else {
                    		try {
                    			// Builds a Fresco controller for the URL with animation autoplay
                    			// off and hands over the view's current controller as the old one.
                    			// A parse or build failure is logged and leaves the thumbnail as
                    			// it was.
                    			AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    			        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
                    			controllerBuilder.setAutoPlayAnimations(false);
                    			thumbnailView.setController(controllerBuilder
                    			        .setOldController(thumbnailView.getController()).build());
                    	    } catch (Exception ex) {
                    	    	ErrorLogger.log(ex);
                    	    }
                    	}
                    }

                    TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleTextView != null) {
                    	// The title text comes from A, and its colour follows the same "DARK"
                    	// theme test as the layouts.
                    	titleTextView.setText(A);
                    	if (applicationContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                    		titleTextView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                    	} else {
                    		titleTextView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                    	}
                    }
                }
            }
        }

        public final class StatisticsRow extends a_2.a_3 {

            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // The handler casts the row it receives back to StatisticsRow and shows its full
                // value in a long toast, including values that the row view shortens.
                this.a(new a_2.d() {

                    @Override
                    public final void a(a_2.c card) {
                        StatisticsRow cardRow = (StatisticsRow) card;
                        Toast.makeText(applicationContext,
                                cardRow.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        protected final i a() {
            // The header gets its context from m() and the localized "statistics" string through
            // header.a.
            StatisticsHeaderCard header = new StatisticsHeaderCard(m());
            header.a(getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void b() {
            // b() does nothing but call a(false).
            a(false);
        }

        @Override
        protected final List<a_2.c> c() {
            // Makes one row per LabelValue, in list order, each with the same grey list icon.
            items = new ArrayList<a_2.c>();
            for (LabelValue statistic : statistics) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = statistic.label;
                row.value = statistic.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                items.add(row);
            }
            return items;
        }

        @Override
        public final int d() {
            if (applicationContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        @Override
        public final View a(a_2.c card, View v) {
            TextView labelTextView = (TextView) v.findViewById(R.id.row_label);
            TextView valueTextView = (TextView) v.findViewById(R.id.row_value);
            // The icon is looked up by the support library's id, so the item layouts must use
            // android.support.v4.R.id.icon.
            ImageView icon = (ImageView) v.findViewById(android.support.v4.R.id.icon);
            StatisticsRow cardRow = (StatisticsRow) card;
            labelTextView.setText(cardRow.label);
            // Values longer than 20 characters keep their first 19 and gain "...". A 25-character
            // value therefore shows as 22 characters, while a value of exactly 20 shows whole.
            if (cardRow.value.length() > 20) {
                valueTextView.setText(cardRow.value.substring(0, 19) + "...");
            } else {
                valueTextView.setText(cardRow.value);
            }
            icon.setImageResource(cardRow.iconRes);
            // Every icon gets the same fixed tint, with alpha 200 out of 255.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return v;
        }
    }

}
