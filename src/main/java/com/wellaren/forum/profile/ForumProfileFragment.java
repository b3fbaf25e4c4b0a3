/*
 * Shows one forum user's profile as a card of label and value rows, loaded off the UI thread. The
 * fragment reads the module id and an optional user name or id from its arguments, then starts a
 * ProfileLoadTask. Its loadProfile loads the module config if it is missing; when no user is
 * given, it signs in and asks for the signed-in user's own profile. onPostExecute turns the
 * non-null fields and non-empty custom fields of the result into rows and hands them to a
 * ProfileCard, then shows either the card or the empty view before fading out the progress bar.
 * The refresh menu item and a result for request code 111 rerun the load, and a submitted search
 * query opens ForumSearchActivity for the same module.
 */
package com.wellaren.forum.profile;

import android.content.Context;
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
import android.widget.Toast;

import com.wellaren.data.ProfileInfoRow;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumAccountStore.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.daily.medical.information.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class ForumProfileFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Last successfully loaded profile; ProfileCard's header reads its user name and avatar URL,
	 * so it is assigned before the card is built.
	 */
	private UserProfile profile;

	private CardViewNative statsCard;
	private TextView emptyView;

	/**
	 * Most recent load task; the refresh item checks its status so that a second load does not
	 * start while one is running.
	 */
	private ProfileLoadTask loadTask;

	/**
	 * Optional target user; when both userName and userId stay null, the signed-in user's own
	 * profile is loaded instead.
	 */
	private String userName;
	private String userId;
	protected long moduleId;
	/**
	 * Account looked up by moduleId in onActivityCreated; loadProfile reads its config, user and
	 * sign-in state.
	 */
	private ForumAccount module;
	protected ApplicationContext context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// The theme string picks the layout; any value other than exactly "DARK" gets the light
		// one.
		if (context.config.theme.PrimaryBgColor.equals("DARK")) {
			v = inflater.inflate(R.layout.forum_profile_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_profile_light, null);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// getArguments must be non-null here; a missing ARG_MODULE_ID reads as 0.
		moduleId = args.getLong("ARG_MODULE_ID");
		if (args.containsKey("ARG_USER_NAME")) {
			userName = args.getString("ARG_USER_NAME");
		}
		if (args.containsKey("ARG_USER_ID")) {
			userId = args.getString("ARG_USER_ID");
		}
		module = context.forumAccountStore.getAccount(moduleId);
		// Views are looked up through the activity rather than this fragment's view, and both stay
		// hidden until the first load finishes.
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
		statsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// Loading starts only after statsCard and emptyView are found, because onPostExecute uses
		// both.
		loadTask = new ProfileLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_profile_option_menu, menu);
		// A failure while wiring the search view or choosing the icon is only logged, so the rest
		// of the menu still shows.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
			// The refresh icon follows the contrast colour of the action bar background: a white
			// contrast gets the white icon, and anything else gets the black one.
			if (ColorUtils.getContrastColor(Color.parseColor(context.config.theme.ActionBarBgColor)) == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only if none exists or the previous one has finished, so repeated
			// taps during a load are ignored.
			if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
				loadTask = new ProfileLoadTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 reloads the profile on return, whatever the result code or data.
		if (requestCode == 111) {
			loadTask = new ProfileLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets the search view carry out its own close handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submitted query opens search within the same module; returning true marks the submit
		// as handled.
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Runs loadProfile in the background and renders its ServiceResult on the UI thread;
	 * onPreExecute shows the progress bar that onPostExecute later fades out.
	 */
	private final class ProfileLoadTask extends BaseAsyncTask {
		@Override
		protected void onPreExecute() {
			try {
				// getView may be null or lack the progress view; the exception is only logged and
				// the load goes ahead.
				getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			return loadProfile();
		}

		// runs on UI
		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<UserProfile> serviceResult = (ServiceResult) result;
			// Results that arrive after the fragment is detached are dropped, because getString
			// and the views need an attached fragment.
			if (ForumProfileFragment.this.isAdded()) {
				// A null result, a failed result, or a result without data all take the empty-view
				// branch below.
				if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
					profile = serviceResult.data;
					List<ProfileInfoRow> items = new ArrayList<ProfileInfoRow>();
					// Each standard field adds a row only when it is non-null, in a fixed order:
					// online, last activity, registration, posts, following, followers.
					if (profile.isOnline != null) {
						ProfileInfoRow row = new ProfileInfoRow();
						row.label = getString(R.string.online);
						row.value = profile.isOnline ? getString(R.string.yes) : getString(R.string.no);
						items.add(row);
					}
					if (profile.lastActivity != null) {
						ProfileInfoRow row = new ProfileInfoRow();
						row.label = getString(R.string.last_activity);
						// Dates are formatted in the device's default time zone.
						row.value = DateUtils.formatDateTime(context, profile.lastActivity, TimeZone.getDefault());
						items.add(row);
					}
					if (profile.registerDate != null) {
						ProfileInfoRow row = new ProfileInfoRow();
						row.label = getString(R.string.register_on);
						row.value = DateUtils.formatDateTime(context, profile.registerDate, TimeZone.getDefault());
						items.add(row);
					}
					if (profile.postCount != null) {
						ProfileInfoRow row = new ProfileInfoRow();
						row.label = getString(R.string.post_count);
						row.value = profile.postCount.toString();
						items.add(row);
					}
					if (profile.followingCount != null) {
						ProfileInfoRow row = new ProfileInfoRow();
						row.label = getString(R.string.following_count);
						row.value = profile.followingCount.toString();
						items.add(row);
					}
					if (profile.followerCount != null) {
						ProfileInfoRow row = new ProfileInfoRow();
						row.label = getString(R.string.follower_count);
						row.value = profile.followerCount.toString();
						items.add(row);
					}

					// Custom fields are copied into new rows and kept only when both label and
					// value are non-empty, so a field with a blank value is skipped.
					if (profile.customFields != null) {
						for (ProfileInfoRow info : profile.customFields) {

							if (!TextUtils.isEmpty(info.label) && !TextUtils.isEmpty(info.value)) {
								ProfileInfoRow row = new ProfileInfoRow();
								row.label = info.label;
								row.value = info.value;
								items.add(row);
							}
						}
					}

					// For example, a profile with only postCount set yields one row and shows the
					// card; a successful result whose fields are all null shows the empty view
					// instead.
					if (items.size() > 0) {
						ProfileCard profileCard = new ProfileCard(context);
						profileCard.items = items;
						profileCard.init();
						// The first load sets the card; later loads, such as a refresh, replace it
						// in the existing view.
						if (statsCard.getCard() == null) {
							statsCard.setCard(profileCard);
						} else {
							statsCard.replaceCard(profileCard);
						}
						statsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					// A toast appears only when the result carries a non-empty message; a null
					// result shows just the empty view.
					if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
						String message = serviceResult.message;
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				}
				try {
					// The progress bar fades out, and ProgressHideListener sets it to GONE once
					// the animation ends.
					if (getView() != null) {
						final ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new ProgressHideListener(pb));
						pb.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected void onCancelled() {

		}

		/**
		 * Returns null when any step throws, or when no user is given and the module is still not
		 * signed in after sign-in.
		 */
		private ServiceResult<UserProfile> loadProfile() {
			ServiceResult<UserProfile> result = null;
			try {
				// The module config is loaded on demand before any profile request.
				if (module.config == null) {
					context.forumAccountStore.loadConfig(moduleId);
				}

				// A user name or a user id is enough on its own and is passed straight through;
				// the other may be null.
				if (userName != null || userId != null) {
					result = context.forumAccountStore.getUserProfile(moduleId, userName, userId);
				} else {
					// With no target user, the module's own user is used; if the module has none,
					// it signs in first.
					if (module.user == null) {
						// Stored credentials are restored only if the store holds none, so sign-in can
						// use them.
						if (!context.forumAccountStore.hasCredentials()) {
							String storedUserName = context.credentialStore.getUserName(module);
							String storedPassword = context.credentialStore.getPassword(module);
							context.forumAccountStore.setCredentials(storedUserName, storedPassword);
						}

						context.forumAccountStore.signIn(moduleId);
					}
					// Sign-in is judged by the module's state rather than by the signIn call, so
					// while the module is not signed in the result stays null.
					if (module.isSignedIn()) {
						result = context.forumAccountStore.getUserProfile(moduleId, module.user.userName, module.user.userId);
					}
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return result;
		}
	}

	/**
	 * Hides the given progress bar when its fade-out animation ends; the start and repeat
	 * callbacks do nothing.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar pb) {
			progressBar = pb;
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
	 * Card that lists the rows in items under a header with the user's name and avatar; items must
	 * be assigned before init, since initChildren iterates over it.
	 */
	public final class ProfileCard extends CardWithList {
		List<ProfileInfoRow> items;
		private List<CardWithList.ListObject> rows;

		public ProfileCard(Context context) {
			super(context);
		}

		/**
		 * Falls back to the generic info title when there is no profile or user name, and to a
		 * null avatar URL, which makes the header load the theme's default avatar.
		 */
		@Override
		protected CardHeader initCardHeader() {
			ProfileHeaderCard header = new ProfileHeaderCard(mContext);
			if (profile != null && !TextUtils.isEmpty(profile.userName)) {
				header.mTitle = profile.userName;
			} else {
				header.mTitle = getString(R.string.info);
			}
			if (profile != null && !TextUtils.isEmpty(profile.avatarUrl)) {
				header.avatarUrl = profile.avatarUrl;
			} else {
				header.avatarUrl = null;
			}

			return header;
		}

		@Override
		protected void initCard() {
			// The card's own empty view is turned off; the fragment shows its separate empty view
			// and builds the card only when there are rows.
			setUseEmptyView(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			// Each info row becomes a ProfileRowCard with the same list icon.
			rows = new ArrayList<CardWithList.ListObject>();
			for (ProfileInfoRow info : items) {
				ProfileRowCard row = new ProfileRowCard(this);
				row.label = info.label;
				row.value = info.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public View setupChildView(CardWithList.ListObject item, View v) {
			TextView txtLabel = (TextView) v.findViewById(R.id.row_label);
			TextView txtValue = (TextView) v.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) v.findViewById(R.id.icon);

			ProfileRowCard row = (ProfileRowCard) item;
			txtLabel.setText(row.label);
			// Values longer than 20 characters are cut to their first 19 plus an ellipsis; for
			// example, a 25-character value shows 19 characters and "...".
			if (row.value.length() > 20) {
				txtValue.setText(row.value.substring(0, 19) + "...");
			} else {
				txtValue.setText(row.value);
			}
			iconView.setImageResource(row.iconRes);
			// Icons get a fixed tint with alpha 200 out of 255, whatever the theme.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return v;
		}

		@Override
		public int getChildLayoutId() {
			int resource = R.layout.forum_profile_cardwithlist_item_light;
			// The row layout follows the same DARK or light rule as the fragment's layout.
			if (context.config.theme.PrimaryBgColor.equals("DARK")) {
				resource = R.layout.forum_profile_cardwithlist_item_dark;
			}
			return resource;
		}

		/**
		 * Row holding one label and value pair; tapping it shows the full value in a long toast,
		 * which reveals values that setupChildView cut short.
		 */
		public final class ProfileRowCard extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public ProfileRowCard(Card parent) {
				super(parent);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void onItemClick(CardWithList.ListObject listObject) {
						ProfileRowCard rowCard = (ProfileRowCard) listObject;
						Toast.makeText(context, rowCard.value, Toast.LENGTH_LONG).show();
					}

				});
			}
		}

		/**
		 * Header that loads the avatar through Fresco and colours the title for the theme.
		 */
		public final class ProfileHeaderCard extends CardHeader {
			public String avatarUrl;

			public ProfileHeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						try {
							// Without an avatar URL, a bundled default avatar matching the theme
							// is loaded; passing the old controller lets Fresco reuse it.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (context.config.theme.PrimaryBgColor.equals("DARK")) {
									imageView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
								} else {
									imageView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
								}
							} else {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setUri(Uri.parse(avatarUrl)).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
					TextView txtView = (TextView) view.findViewById(R.id.card_header_title);
					if (txtView != null) {
						txtView.setText(mTitle);
						// The title colour follows the same DARK or light rule.
						if (context.config.theme.PrimaryBgColor.equals("DARK")) {
							txtView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							txtView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}

		}
	}
}
