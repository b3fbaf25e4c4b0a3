/*
 * Opens ForumStatisticsActivity from the Statistics row of the forum card and checks its stats
 * card. With the server running, the card lists the server's counts with large numbers shown in
 * grouped digits, and tapping a row toasts its value. With the server stopped, the empty view
 * appears and the stats card stays gone.
 */
package com.wellaren.forum.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.daily.medical.information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends ForumTestSupport {
    /**
     * Robolectric only records the intent from the row tap, so the activity is built from that
     * intent.
     */
    private static ForumStatisticsActivity openStatistics(MainActivity main) {
        clickRow(main.findViewById(R.id.card_forum), "Statistics");
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ForumStatisticsActivity.class, started).setup().get();
    }

    @Test
    public void statisticsListTheForumsCountsWithGroupedDigits() throws Exception {
        final ForumStatisticsActivity activity = openStatistics(startMain());
        waitUntil(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);

        // Values come from the server's statistics answer; guestOnline is parsed from config as an
        // integer, so 1250 is shown grouped as "1,250".
        assertEquals(Arrays.asList("Statistics", "Threads", "3", "Posts", "7", "Members", "3", "Active members", "3",
                "Online", "2", "Guests online", "1,250"), texts(activity.findViewById(R.id.card_statistics_stats)));
        // Tapping a row toasts the value as shown, grouping included.
        clickRow(activity.findViewById(R.id.card_statistics_stats), "Guests online");
        assertEquals("1,250", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableForumShowsTheEmptyView() throws Exception {
        MainActivity main = startMain();
        // The server stops only after the main screen has started, so only the statistics request
        // fails.
        stopServer();
        final ForumStatisticsActivity activity = openStatistics(main);

        waitUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }
}
