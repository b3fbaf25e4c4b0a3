/*
 * Shows a forum user's pages as three swipeable tabs: the profile, topics the user started, and
 * topics the user replied to. onViewCreated reads the module id and the optional user name and id
 * from the arguments. It styles the tab strip from the theme's action bar colour and attaches a
 * ProfilePagerAdapter to the pager. For each position the adapter creates either a
 * ForumProfileFragment or a ForumTopicListFragment and passes down the same module and user
 * arguments, adding a display mode for the two topic lists.
 */
package com.wellaren.forum.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.data.model.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Constants;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.daily.medical.information.R;

public final class ForumProfileTabFragment extends BaseFragment {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private ProfilePagerAdapter pagerAdapter;

	private String userName;
	private String userId;
	protected long moduleId;
	private ForumAccount module;
	protected ApplicationContext context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Failures while reading the arguments or looking up the account are only logged; the
		// fields keep their defaults and the tab strip is still set up.
		try {
			Bundle args = getArguments();
			moduleId = args.getLong("ARG_MODULE_ID");
			userName = args.getString("ARG_USER_NAME");
			userId = args.getString("ARG_USER_ID");
			module = context.forumAccountStore.getAccount(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabStrip.setBackgroundColor(Color.parseColor(context.config.theme.ActionBarBgColor));
		tabStrip.setIndicatorColor(0xFF96AA39);

		tabStrip.setIndicatorHeight(8);
		// Tab text uses the contrast colour of the action bar background so it stays readable
		// against it.
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(context.config.theme.ActionBarBgColor)));
		// The underline and dividers are hidden, so only the indicator marks the selected tab.
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight(0);

		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setDividerPadding(0);

		tabStrip.setAllCaps(true);

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
		pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);

		// A 4dp gap between pages is converted to pixels for the device density; for example, 4dp
		// is 8px at a density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// The strip is bound only after the adapter is set, because it reads the page titles from
		// the adapter.
		tabStrip.setViewPager(pager);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Adapter for the pager
	 */
	public final class ProfilePagerAdapter extends FragmentPagerAdapter {
		/**
		 * The titles fix both the tab labels and the page count at three; they are read through
		 * getString when the adapter is created, so the fragment must be attached by then.
		 */
		private final String[] titles = { getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies) };

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 1 lists the topics the user started, position 2 the topics the user replied
			// to, and any other position yields the profile; a null user name and id are passed on
			// as is, which makes the profile tab show the signed-in user.
			BaseFragment fragment = null;
			if (position == 1) {
				ForumTopicListFragment f = new ForumTopicListFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE", Constants.ProfileDisplayMode.StartedBy);
				f.setArguments(args);
				// Each child fragment retains its instance across configuration changes.
				f.setRetainInstance(true);
				fragment = f;
			} else if (position == 2) {
				ForumTopicListFragment f = new ForumTopicListFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE", Constants.ProfileDisplayMode.RepliedBy);
				f.setArguments(args);
				f.setRetainInstance(true);
				fragment = f;
			} else {
				ForumProfileFragment f = new ForumProfileFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				f.setArguments(args);
				f.setRetainInstance(true);
				fragment = f;
			}
			return fragment;
		}
	}

}
