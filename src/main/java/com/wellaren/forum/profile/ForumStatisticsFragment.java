/*
 * Loads forum statistics for one module's account and shows them as rows in a card, with an empty
 * view and a toast for failures. onActivityCreated reads the module id, looks up the account,
 * hides both result views and starts a StatisticsLoadTask. The refresh menu item and a result for
 * request code 111 start the task again. The task signs in when the account has no user and
 * fetches the statistics. It turns each non-null count into a label/value row and builds a
 * StatisticsCardList from them, then fades out the progress bar. A theme PrimaryBgColor of exactly
 * "DARK" selects the dark layouts and title color throughout.
 */
package com.wellaren.forum.profile;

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
import com.wellaren.data.ProfileInfoRow;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.daily.medical.information.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    private CardViewNative statisticsCard;
    private TextView emptyView;
    /**
     * Resolved from moduleId in onActivityCreated; fetchStatistics reads its user field to decide
     * whether to sign in first.
     */
    private ForumAccount account;
    protected ApplicationContext appContext;

    /**
     * Read from the "ARG_MODULE_ID" argument and passed to every store call: account lookup,
     * signIn and getStatistics.
     */
    protected long moduleId;
    /**
     * The most recent task; the refresh handler checks its status so a second load is not started
     * while one is still running.
     */
    private StatisticsLoadTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls, so
        // the refresh item would never appear.
        setHasOptionsMenu(true);

        // Every later callback and inner class reads config and the account store through
        // appContext, so it must be set here before onCreateView runs.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The comparison is exact and case-sensitive: "dark" or any other value inflates the light
        // layout.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent, so a missing argument looks up module 0
        // rather than failing here.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumAccountStore.getAccount(moduleId);

        // Both result views start hidden so that nothing is shown until the first load decides
        // between the card and the empty view.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Started only after account is assigned, because fetchStatistics dereferences it.
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // Color.parseColor throws on a malformed color string; the catch logs it and leaves the
        // icon the menu resource declares.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            int color = Color.parseColor(appContext.config.theme.ActionBarBgColor);
            // A white contrast color selects the white refresh icon, and any other color the
            // black one.
            if (ColorUtils.getContrastColor(color) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap while a load is pending or running is ignored; only a missing or FINISHED
                // task lets a new one start.
                if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs onPreExecute to show the progress bar, doInBackground to fetch, then onPostExecute to
     * build or hide the card; the result travels as Object and is cast back there.
     */
    private final class StatisticsLoadTask extends BaseAsyncTask {
        @Override
        protected final void onPreExecute() {
            // getView() can be null or lack the progress view; the failure is logged and the load
            // still proceeds.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        /**
         * Cancellation does no work here, so the progress bar shown by onPreExecute is not faded
         * by this class on that path.
         */
        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object asyncTaskResult) {
            // The value is null when fetchStatistics caught an exception, which the checks below
            // treat as failure.
            @SuppressWarnings("unchecked") ForumAccountStore.ServiceResult<ForumStatistics> serviceResult = (ForumAccountStore.ServiceResult<ForumStatistics>) asyncTaskResult;
            // If the fragment is no longer attached when the result arrives, nothing is touched,
            // not even the progress bar.
            if (isAdded()) {
                if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
                    // Uses the default locale's pattern with grouping, so 1234567 becomes
                    // "1,234,567" in an English locale.
                    DecimalFormat myFormatter = new DecimalFormat();
                    List<ProfileInfoRow> forumStatisticsRows = new ArrayList<ProfileInfoRow>();

                    // Each count is checked on its own: a null field just drops its row, and rows
                    // keep this fixed order of threads, posts, members, active, online and guests.
                    if (serviceResult.data.totalThreads != null) {
                        ProfileInfoRow profileInfoRow = new ProfileInfoRow();
                        profileInfoRow.label = getString(R.string.total_threads);
                        profileInfoRow.value = myFormatter.format(serviceResult.data.totalThreads);
                        forumStatisticsRows.add(profileInfoRow);
                    }
                    if (serviceResult.data.totalPosts != null) {
                        ProfileInfoRow profileInfoRow = new ProfileInfoRow();
                        profileInfoRow.label = getString(R.string.total_posts);
                        profileInfoRow.value = myFormatter.format(serviceResult.data.totalPosts);
                        forumStatisticsRows.add(profileInfoRow);
                    }
                    if (serviceResult.data.totalMembers != null) {
                        ProfileInfoRow profileInfoRow = new ProfileInfoRow();
                        profileInfoRow.label = getString(R.string.total_members);
                        profileInfoRow.value = myFormatter.format(serviceResult.data.totalMembers);
                        forumStatisticsRows.add(profileInfoRow);
                    }
                    if (serviceResult.data.activeMembers != null) {
                        ProfileInfoRow profileInfoRow = new ProfileInfoRow();
                        profileInfoRow.label = getString(R.string.active_members);
                        profileInfoRow.value = myFormatter.format(serviceResult.data.activeMembers);
                        forumStatisticsRows.add(profileInfoRow);
                    }
                    if (serviceResult.data.totalOnline != null) {
                        ProfileInfoRow profileInfoRow = new ProfileInfoRow();
                        profileInfoRow.label = getString(R.string.total_online);
                        profileInfoRow.value = myFormatter.format(serviceResult.data.totalOnline);
                        forumStatisticsRows.add(profileInfoRow);
                    }
                    if (serviceResult.data.guestOnline != null) {
                        ProfileInfoRow profileInfoRow = new ProfileInfoRow();
                        profileInfoRow.label = getString(R.string.guest_online);
                        profileInfoRow.value = myFormatter.format(serviceResult.data.guestOnline);
                        forumStatisticsRows.add(profileInfoRow);
                    }

                    // If all six counts are null the list stays empty and the empty view is shown
                    // even though the call succeeded.
                    if (forumStatisticsRows.size() > 0) {
                        StatisticsCardList statisticsCardList = new StatisticsCardList(appContext);
                        statisticsCardList.rows = forumStatisticsRows;
                        statisticsCardList.init();
                        // setCard is called only on the first successful load. A card already
                        // attached from an earlier load is passed to replaceCard(...) instead.
                        if (statisticsCard.getCard() == null)
                            statisticsCard.setCard(statisticsCardList);
                        else
                            statisticsCard.replaceCard(statisticsCardList);
                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Reached for a null result, success false, or null data; a toast follows only
                    // when the result carries a non-empty message.
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                        String message = serviceResult.message;
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                }

                // Runs on both success and failure paths; the listener sets the bar GONE when the
                // fade ends so it stays hidden afterwards.
                try {
                    if (getView() != null) {
                        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * If signIn or getStatistics throws, or account is null, the exception is logged and null
         * is returned, so onPostExecute shows the empty view without a toast.
         */
        private ForumAccountStore.ServiceResult<ForumStatistics> fetchStatistics() {
            ForumAccountStore.ServiceResult<ForumStatistics> serviceResult = null;

            try {
                if (account.user == null) {
                    appContext.forumAccountStore.signIn(moduleId);
                }

                serviceResult = appContext.forumAccountStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return serviceResult;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result for request code 111 reloads, whatever the resultCode and whether or not a
        // load is already running.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    /**
     * onPostExecute assigns rows before calling init(); initChildren iterates rows, so a card
     * built without rows would throw there.
     */
    public final class StatisticsCardList extends CardWithList {
        public StatisticsCardList(Context context) {
            super(context);
        }

        List<ProfileInfoRow> rows;

        private List<ListObject> items;

        @Override
        protected final CardHeader initCardHeader() {
            // Only the title is set, so iconUrl stays null for this header and
            // setupInnerViewElements hides the header icon.
            HeaderCard card = new HeaderCard(mContext);
            card.mTitle = getString(R.string.statistics);
            return card;
        }

        @Override
        protected final void initCard() {
            // The card is only built when there is at least one row; the fragment's own emptyView
            // covers the empty case instead.
            setUseEmptyView(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            items = new ArrayList<ListObject>();

            // One item per row, in row order, each given the same list icon.
            for (ProfileInfoRow row : rows) {
                StatisticRowItem item = new StatisticRowItem(this);
                item.label = row.label;
                item.value = row.value;
                item.iconRes = R.drawable.ic_view_list_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final View setupChildView(ListObject object, View view) {
            TextView tvStatisticsLabel = (TextView) view.findViewById(R.id.row_label);
            TextView tvStatisticsValue = (TextView) view.findViewById(R.id.row_value);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);

            StatisticRowItem item = (StatisticRowItem) object;

            tvStatisticsLabel.setText(item.label);
            // Values longer than 20 characters show their first 19 plus "...": a 25-character
            // value displays as 22 characters, while a 20-character one is shown whole.
            if (item.value.length() > 20) {
                tvStatisticsValue.setText(item.value.substring(0, 19) + "...");
            } else {
                tvStatisticsValue.setText(item.value);
            }

            imgIcon.setImageResource(item.iconRes);
            // The same semi-transparent blue tint (alpha 200) applies to every row icon in both
            // themes.
            imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        public final class HeaderCard extends CardHeader {
            public HeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            /**
             * Null or empty hides the header icon; otherwise Fresco loads it with animation
             * autoplay off, reusing the view's previous controller.
             */
            public String iconUrl;

            @Override
            public final void setupInnerViewElements(View parent) {
                if (parent != null) {
                    SimpleDraweeView imgIcon = (SimpleDraweeView) parent.findViewById(R.id.card_header_ico);
                    if (imgIcon != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            imgIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                imgIcon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(imgIcon.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView tvCardHeaderTitle = (TextView) parent.findViewById(R.id.card_header_title);

                    if (tvCardHeaderTitle != null) {
                        tvCardHeaderTitle.setText(mTitle);

                        // Only the title color follows the theme; the header layout itself is the
                        // same for both.
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            tvCardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            tvCardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Clicking a row toasts its full value, which is the only way to read a value that
         * setupChildView truncated.
         */
        public final class StatisticRowItem extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticRowItem(Card card) {
                super(card);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject cardAsItem) {
                        StatisticRowItem item = (StatisticRowItem) cardAsItem;
                        Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Hides the given progress bar once its fade-out animation ends; start and repeat events are
     * ignored.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
