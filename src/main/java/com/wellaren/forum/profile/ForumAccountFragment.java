/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * sign-in state and config, the other lists forum-wide links (people, statistics). On each load, a
 * background task loads the module config if it is missing and signs in with stored credentials if
 * there is no user. Back on the UI thread, it builds fresh cards from the shared `account` and
 * invalidates the options menu so the search item matches the new state. Each list item carries an
 * action string that its click listener maps to an activity, always passing `moduleId`. `account`,
 * `moduleId` and `context` are set in `onCreate`/`onActivityCreated` before any task or card reads
 * them.
 */
package com.wellaren.forum.profile;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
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
import com.wellaren.data.model.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.daily.medical.information.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the search action view built in `onCreateOptionsMenu`: a submitted query opens the
 * forum search screen, and close and text-change events fall back to the view's defaults.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Card views come from the activity layout. They stay GONE until the first load finishes, and
     * each later load swaps in a new card.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Fetched once from the store by `moduleId`. Both card classes read it every time they build,
     * so a rebuilt card reflects whatever config and user the load task left on it.
     */
    private ForumAccount account;
    private SearchView searchView;
    /**
     * Latest load task. Refresh starts a new one only when this is null or FINISHED, so repeated
     * taps do not stack loads.
     */
    private LoadAccountCardsTask loadTask;
    /**
     * Set when the menu is built. `onQueryTextSubmit` collapses it after starting a search.
     */
    protected MenuItem searchItem = null;
    /**
     * Read from the `ARG_MODULE_ID` argument. Every activity this screen opens gets it under the
     * same key.
     */
    protected long moduleId;
    /**
     * Application context cast to `ApplicationContext`. It gives access to the theme config, the
     * forum account store and the credential store used throughout.
     */
    protected ApplicationContext context;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // `setHasOptionsMenu` is what makes `onCreateOptionsMenu` run. `context` must be assigned
        // here because `onCreateView` reads `context.config` before `onActivityCreated`.
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Only the exact string "DARK" selects the dark layout; any other value gets the light
        // one. The same check picks row layouts, avatars and title colors below.
        if (context.config.theme.PrimaryBgColor.equals("DARK")) {
            rootView = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            rootView = inflater.inflate(R.layout.forum_account_light, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // `Bundle.getLong` yields 0 when the key is absent. The store lookup and every started
        // activity would then use module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = context.forumAccountStore.getAccount(moduleId);
        // Views are looked up in the activity, not in this fragment's root view, and both are
        // hidden until `LoadAccountCardsTask.onPostExecute` shows them.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // A new load runs every time the activity is created, including after recreation.
        loadTask = new LoadAccountCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Menu setup errors are logged rather than thrown, so a bad theme color or a missing item
        // cannot crash the screen.
        try {
            MenuItem btnRefresh = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search is offered only when guests may search or the user is signed in, and only
            // inside `MainActivity`. Because the load task calls `invalidateOptionsMenu` when it
            // finishes, this is re-evaluated after sign-in completes.
            if (((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity)) {
                searchItem.setVisible(true);

                //set searchview
                searchView = (SearchView) searchItem.getActionView();
                // Failures configuring the search view are logged here so the icon tinting below
                // still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Searchable info comes from the host activity's component. If the search
                    // service is unavailable, the view is left without it but still gets the
                    // listeners.
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Icons follow the contrast color of the action bar background: a WHITE result
                // picks white refresh and search icons, and anything else picks black. In the
                // hidden-search branch, both icons keep the menu's defaults.
                int color = ColorUtils.getContrastColor(Color.parseColor(context.config.theme.ActionBarBgColor));
                if (color == Color.WHITE) {
                    btnRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    btnRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A running load is never duplicated. Every item, refresh included, still falls
                // through to the superclass handler.
                if ((loadTask == null) || (loadTask.status == BaseAsyncTask.Status.FINISHED)) {
                    loadTask = new LoadAccountCardsTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload here. Any other result code is ignored by this
        // fragment.
        if (requestCode == 111) {
            loadTask = new LoadAccountCardsTask();
            loadTask.execute();
        }
    }

    /**
     * List card of account actions, rebuilt from the current `account` on each load rather than
     * updated in place.
     */
    public final class AccountCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Signed in with a non-empty user name, the header shows that name and the user's
            // avatar URL. Otherwise it shows the generic account title and leaves `url` null, so
            // the header falls back to the theme's default avatar.
            AccountHeader header = new AccountHeader(mContext);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.mTitle = account.user.userName;
                header.url = account.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            // The empty view is turned off, which fits the comment below that this list always has
            // items.
            setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // Signed out, the list always holds "sign in"; signed in, it always holds "profile",
            // "settings" and "sign out". So the list is never empty.
            items = new ArrayList<>();
            // Items appear in this order: sign in, sign up, messages, conversations, profile,
            // settings, sign out. For example, signed out with `allowSignUp` "1" gives sign in and
            // sign up. Signed in with messages enabled and conversations disabled gives messages,
            // profile, settings and sign out.
            if (!account.isSignedIn()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            if (!account.isSignedIn()) {
                // Sign up needs a loaded config whose `allowSignUp` is exactly "1"; a null config
                // or field hides it.
                Boolean allowRegister = account.config != null && account.config.allowSignUp != null && account.config.allowSignUp.equals("1");
                if (allowRegister) {
                    AccountActionItem item = new AccountActionItem(this);
                    item.label = getString(R.string.sign_up);
                    item.action = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(item);
                }
            }
            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            if (account.isSignedIn()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }
            if (account.isSignedIn()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.settings);
                item.action = "SETTINGS";
                item.iconRes = R.drawable.ic_view_list_grey600_18dp;
                items.add(item);
            }
            if (account.isSignedIn()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View view) {
            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // The cast holds because `initChildren` creates only `AccountActionItem`s.
            // `initChildren` never assigns `value`, so the value text is set to null.
            AccountActionItem accountCardItem = (AccountActionItem) item;
            title.setText(accountCardItem.label);
            value.setText(accountCardItem.value);
            icon.setImageResource(accountCardItem.iconRes);
            // Every row icon gets the same partially transparent (alpha 200) fixed tint, matching
            // the forum links card.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            int res;
            // Row layouts use the same "DARK" theme test as the fragment's root layout.
            if (context.config.theme.PrimaryBgColor.equals("DARK")) {
                res = R.layout.forum_account_cardwithlist_item_dark;
            } else {
                res = R.layout.forum_account_cardwithlist_item_light;
            }
            return res;
        }

        /**
         * Header that shows a picture and a title. `url` is filled only for a signed-in user with
         * a name.
         */
        public final class AccountHeader extends CardHeader {
            public String url;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView cardHeaderPicture = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

                    if (cardHeaderPicture != null) {
                        try {
                            // An empty or null `url` loads the theme's bundled default avatar;
                            // otherwise the picture is fetched from the parsed URL. Each branch
                            // passes the old controller so Fresco can reuse it.
                            if (TextUtils.isEmpty(url)) {
                                if (context.config.theme.PrimaryBgColor.equals("DARK")) {
                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(cardHeaderPicture.getController())
                                            .build();
                                    cardHeaderPicture.setController(controller);
                                } else {
                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(cardHeaderPicture.getController())
                                            .build();
                                    cardHeaderPicture.setController(controller);
                                }
                            } else {
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(cardHeaderPicture.getController())
                                        .build();
                                cardHeaderPicture.setController(controller);
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    //Title
                    TextView mTitleTextView = (TextView) view.findViewById(R.id.card_header_title);
                    if (mTitleTextView != null) {
                        mTitleTextView.setText(this.mTitle);

                        // The title color follows the theme, using the same "DARK" test as the
                        // layouts.
                        if (context.config.theme.PrimaryBgColor.equals("DARK")) {
                            mTitleTextView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            mTitleTextView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One row of the account card. Its `action` string decides what a click opens, and
         * `label`, `value` and `iconRes` feed `setupChildView`.
         */
        public final class AccountActionItem extends CardWithList.DefaultListObject {
            public int iconRes;
            public String value;
            public String label;
            public String action;

            public AccountActionItem(Card card) {
                super(card);

                // Each item installs its own click listener in the constructor, so every row
                // handles its own click.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(CardWithList.ListObject cardView) {
                        AccountActionItem accountCardItem = (AccountActionItem) cardView;
                        // Branches match the action strings set in `initChildren`. A "PEOPLE"
                        // branch is also handled here, mirroring the forum links card.
                        if (accountCardItem.action.equals("MESSAGE")) {
                            Intent i = new Intent(context, ForumMessageActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountCardItem.action.equals("CONVERSATION")) {
                            Intent i = new Intent(context, ForumConversationActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountCardItem.action.equals("SETTINGS")) {
                            Intent i = new Intent(context, ForumSettingsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountCardItem.action.equals("PEOPLE")) {
                            Intent i = new Intent(context, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountCardItem.action.equals("PROFILE")) {
                            // Profile opens only if the user is still signed in when the row is
                            // clicked, passing the user's name and id with the module id.
                            if (account.isSignedIn()) {
                                Intent i = new Intent(context, ForumProfileActivity.class);
                                i.putExtra("ARG_MODULE_ID", moduleId);
                                i.putExtra("ARG_USER_NAME", account.user.userName);
                                i.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(i);
                            }
                        } else if (accountCardItem.action.equals("SIGNIN")) {
                            // Sign in and sign up are started through the host activity, so their
                            // results reach that activity's `onActivityResult` with codes 3 and 7
                            // respectively.
                            Intent i = new Intent(context, ForumSignInActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 3);
                        } else if (accountCardItem.action.equals("SIGNUP")) {
                            Intent i = new Intent(context, ForumSignUpActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 7);
                        } else if (accountCardItem.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; "no" only dismisses the
                            // dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The order matters for what the screen sees next:
                                                    // the user and stored credentials are cleared on the
                                                    // UI thread first, the store's sign-out runs in the
                                                    // background, and navigation refreshes immediately
                                                    // without waiting for that task. The cast requires
                                                    // the host to be `MainActivity`.
                                                    account.user = null;
                                                    context.credentialStore.setUserName(account, null);
                                                    context.credentialStore.setPassword(account, null);

                                                    new ClearAccountTask().execute();
                                                    ((MainActivity) getActivity()).refreshNavigation();
                                                }
                                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Card of forum-wide links, rebuilt with the account card on each load.
     */
    public final class ForumLinksCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumLinksHeader header = new ForumLinksHeader(mContext);
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();

            // People is shown only with a loaded config, the people list not disabled, and either
            // guest people allowed ("1") or a signed-in user. For example, `allowGuestPeople` "0"
            // while signed out leaves only statistics.
            Boolean showPeople = account.config != null && !account.isPeopleListDisabled()
                    && ((account.config.allowGuestPeople != null && account.config.allowGuestPeople.equals("1")) || account.isSignedIn());
            if (showPeople) {
                ForumLinkItem item = new ForumLinkItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Statistics is added unconditionally, so this list has at least one item.
            ForumLinkItem item = new ForumLinkItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View view) {
            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // The cast holds because `initChildren` creates only `ForumLinkItem`s here. As in the
            // account card, `value` is never assigned.
            ForumLinkItem accountCardItem = (ForumLinkItem) item;
            title.setText(accountCardItem.label);
            value.setText(accountCardItem.value);
            icon.setImageResource(accountCardItem.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            int res;
            if (context.config.theme.PrimaryBgColor.equals("DARK")) {
                res = R.layout.forum_account_cardwithlist_item_dark;
            } else {
                res = R.layout.forum_account_cardwithlist_item_light;
            }
            return res;
        }

        public final class ForumLinkItem extends CardWithList.DefaultListObject {
            public int iconRes;
            public String value;
            public String label;
            public String action;

            public ForumLinkItem(Card card) {
                super(card);

                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(CardWithList.ListObject cardView) {
                        // Only the two actions this card creates are handled; any other action
                        // string does nothing.
                        final ForumLinkItem accountCardItem = (ForumLinkItem) cardView;

                        if (accountCardItem.action.equals("STATISTICS")) {
                            Intent i = new Intent(context, ForumStatisticsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountCardItem.action.equals("PEOPLE")) {
                            Intent i = new Intent(context, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        }
                    }
                });
            }
        }

        /**
         * `initCardHeader` sets only the title, so `url` stays null and the picture view is
         * hidden.
         */
        public final class ForumLinksHeader extends CardHeader {

            public String url;

            public ForumLinksHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView cardHeaderPicture = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

                    if (cardHeaderPicture != null) {
                        // With no URL the picture is set to GONE rather than showing a default
                        // avatar as the account header does.
                        if (TextUtils.isEmpty(url)) {
                            cardHeaderPicture.setVisibility(View.GONE);
                        } else {
                            try {
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(cardHeaderPicture.getController())
                                        .build();
                                cardHeaderPicture.setController(controller);
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    //Title
                    TextView mTitleTextView = (TextView) view.findViewById(R.id.card_header_title);
                    // The title text and color follow the same theme rule as the account header.
                    if (mTitleTextView != null) {
                        mTitleTextView.setText(this.mTitle);

                        if (context.config.theme.PrimaryBgColor.equals("DARK")) {
                            mTitleTextView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            mTitleTextView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * This loads config and sign-in in the background, then rebuilds both cards and the options
     * menu on the UI thread.
     */
    private final class LoadAccountCardsTask extends BaseAsyncTask {
        /**
         * Shows the progress bar. If the fragment has no view yet, `getView()` fails and the error
         * is only logged.
         */
        @Override
        protected final void onPreExecute() {
            try {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Returns true or false from `loadAccount`, but `onPostExecute` builds the cards
            // either way from whatever state `account` is in.
            return loadAccount();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The task can finish after the fragment is detached; `isAdded` guards every UI step
            // below, since `getActivity()` and resources need an attached fragment.
            if (isAdded()) {
                AccountCard card = new AccountCard(context);
                card.init();
                // The first load attaches the card; later loads replace it in the same view.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(card);
                } else {
                    accountCard.replaceCard(card);
                }
                accountCard.setVisibility(View.VISIBLE);

                ForumLinksCard flcard = new ForumLinksCard(context);
                flcard.init();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(flcard);
                } else {
                    forumCard.replaceCard(flcard);
                }
                forumCard.setVisibility(View.VISIBLE);
                // The search item's visibility depends on the config and sign-in just loaded.
                getActivity().invalidateOptionsMenu();

                try {
                    // The progress bar fades out, and `ProgressFadeListener` hides it when the
                    // fade ends.
                    if (getView() != null) {
                        ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        anim.setAnimationListener(new ProgressFadeListener(progress));
                        progress.startAnimation(anim);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * Loads the config only when it is missing and signs in only when there is no user.
         * Credentials are copied from the credential store only if the account store has none. For
         * example, a refresh with both config and user present makes no store calls and returns
         * true. Any exception is logged and yields false.
         */
        private Boolean loadAccount() {
            Boolean result;

            try {
                if (account.config == null) {
                    context.forumAccountStore.loadConfig(moduleId);
                }

                if (account.user == null) {
                    if (!context.forumAccountStore.hasCredentials()) {
                        String userName = context.credentialStore.getUserName(account);
                        String password = context.credentialStore.getPassword(account);
                        context.forumAccountStore.setCredentials(userName, password);
                    }
                    context.forumAccountStore.signIn(moduleId);
                }

                result = true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                result = false;
            }

            return result;
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Sets the progress bar GONE once its fade finishes; the fade animation alone does not change
     * the view's visibility.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Background half of sign-out. It calls the store's sign-out for this module, keeps the
     * returned flag in `refreshed`, then nulls the store's `userName` and `password`.
     */
    private final class ClearAccountTask extends BaseAsyncTask {
        private boolean refreshed;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            refreshed = context.forumAccountStore.signOut(moduleId);
            ForumAccountStore store = context.forumAccountStore;
            store.userName = null;
            store.password = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // Returns early when the fragment is no longer attached; no UI work follows in
                // either case.
                if (!isAdded()) {
                    return;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets `SearchView` perform its default close behavior.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // A submitted query opens the search screen with the module id and the query text. The
        // action view is collapsed, and returning true marks the submit as handled.
        Intent i = new Intent(context, ForumSearchActivity.class);
        i.putExtra("ARG_MODULE_ID", moduleId);
        i.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(i);
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // Returning false leaves text changes to `SearchView`'s default handling; nothing is
        // searched until submit.
        return false;
    }
}
