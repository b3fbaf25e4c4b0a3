/*
 * Opens the signed-in user's profile from the account card and checks its three tabs. The stats
 * card should list the user's rows, and a tap on a cut value should toast it in full. The search
 * menu should start ForumSearchActivity with the query, and the topic tabs should list what the
 * user started and replied to. topics reads a tab's adapter items once loaded, and find returns
 * the first view of a type.
 */
package com.wellaren.forum.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.Constants;
import com.daily.medical.information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ForumTestSupport {
    private static ForumProfileActivity openProfile() throws Exception {
        // Every profile test signs the same user in through stored credentials first.
        keepCredentials("alice", "wonderland");
        MainActivity main = startMain();
        clickRow(main.findViewById(R.id.card_account), "Profile");
        // The profile screen is built from the intent that the Profile row started.
        return Robolectric.buildActivity(ForumProfileActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The lines of the topic list tab that shows the mode, once loaded. */
    private static List<String> topics(ForumProfileActivity activity, Constants.ProfileDisplayMode mode) throws Exception {
        final List<String> lines = new ArrayList<>();
        // The tab pages are child fragments of the fragment in the container, not of the activity.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            // Pages are matched by their ARG_DISPLAY_MODE argument instead of by position, so
            // every page must carry arguments.
            if (mode.equals(page.getArguments().getSerializable("ARG_DISPLAY_MODE"))) {
                // Only pages the pager has created have a view, which is why the test moves to a
                // later tab before reading.
                final ListView list = page.getView().findViewById(R.id.topic_list);
                waitUntil(() -> list.getAdapter() != null);
                // Items are read from the adapter, so every line counts, whether or not it is laid
                // out on screen.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    lines.add((String) list.getAdapter().getItem(i));
                }
            }
        }
        return lines;
    }

    @Test
    public void profileTabListsTheUsersRowsAndATapShowsACutValueWhole() throws Exception {
        final ForumProfileActivity activity = openProfile();
        final View card = activity.findViewById(R.id.card_profile_stats);
        // The stats card turns visible once the profile has loaded.
        waitUntil(() -> card.getVisibility() == View.VISIBLE);

        List<String> texts = texts(card);
        // Indexes 4 and 6, the values that follow the two date labels, are left out of the
        // comparison.
        assertEquals(Arrays.asList("alice", "Online", "Yes", "Last activity"), texts.subList(0, 4));
        assertEquals(Arrays.asList("Registered on"), texts.subList(5, 6));
        // The long custom field value is shown cut short with an ellipsis.
        assertEquals(Arrays.asList("Posts", "3", "Following", "1", "Followers", "2", "Location", "Lisbon",
                "Specialty", "Paediatric cardiolo..."), texts.subList(7, texts.size()));

        // Tapping the cut row toasts its whole value.
        clickRow(card, "Specialty");
        assertEquals("Paediatric cardiology and neonatal care", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFromTheProfileMenuOpensTheMatchingTopics() throws Exception {
        ForumProfileActivity activity = openProfile();
        // The search item is clicked as a view; the SearchView is then found in the window and
        // given the query.
        activity.findViewById(R.id.menu_search).performClick();
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, which starts the search screen.
        searchView.setQuery("blood", true);

        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("blood", started.getStringExtra("ARG_SEARCH_QUERY"));
    }

    private static <T> T find(View view, Class<T> type) {
        // Searches depth-first and checks the view itself before its children, returning the first
        // match or null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void topicTabsListTheTopicsTheUserStartedAndRepliedTo() throws Exception {
        ForumProfileActivity activity = openProfile();
        // The tab strip's texts are the three tab titles.
        assertEquals(Arrays.asList("Profile", "Started by", "Replies"), texts(activity.findViewById(R.id.tabs)));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Moving to the third page ensures both topic pages exist. Each is then read by its mode,
        // whatever order the pager holds them in.
        assertEquals(Arrays.asList("Managing seasonal allergies"), topics(activity, Constants.ProfileDisplayMode.StartedBy));
        assertEquals(Arrays.asList("Sleep after night shifts", "Questions about blood pressure readings"),
                topics(activity, Constants.ProfileDisplayMode.RepliedBy));
    }
}
