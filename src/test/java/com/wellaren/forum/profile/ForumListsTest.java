/*
 * Opens the list screens behind the forum and account card rows and compares their shown lines
 * with the members, messages and conversations in the data file. A user with no messages is
 * checked against the empty view.
 */
package com.wellaren.forum.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.MainActivity;
import com.daily.medical.information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumListsTest extends ForumTestSupport {
    /** Opens a card row's list screen and waits for its lines (none when the empty view shows). */
    @SuppressWarnings("unchecked")
    private static List<String> openList(MainActivity main, int card, String row) throws Exception {
        clickRow(main.findViewById(card), row);
        // Each call consumes the next started intent, so rows must be opened one at a time, each
        // followed by its read.
        android.content.Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        final Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        final ListView list = activity.findViewById(R.id.topic_list);
        // The tests treat a set adapter as the sign that the list's load has returned.
        waitUntil(() -> list.getAdapter() != null);
        if (list.getAdapter().isEmpty()) {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.topic_list_empty).getVisibility());
        }
        // texts reads what the ListView shows, so an empty adapter gives an empty list.
        return texts(list);
    }

    @Test
    public void peopleMessagesAndConversationsListTheForumsItems() throws Exception {
        keepCredentials("alice", "wonderland");
        MainActivity main = startMain();

        assertEquals(Arrays.asList("alice", "bob", "carol"), openList(main, R.id.card_forum, "People"));
        // Message lines read as sender, a colon, then the subject.
        assertEquals(Arrays.asList("bob: Thanks for the allergy tips", "carol: Shift swap next week?"),
                openList(main, R.id.card_account, "Messages"));
        assertEquals(Arrays.asList("Clinic volunteers", "Night shift rota"), openList(main, R.id.card_account, "Conversations"));
    }

    @Test
    public void aUserWithoutMessagesSeesTheEmptyView() throws Exception {
        // This user has no messages in the data file, so the list is expected to be empty.
        keepCredentials("carol", "nightshift");
        MainActivity main = startMain();

        assertEquals(Arrays.asList(), openList(main, R.id.card_account, "Messages"));
    }
}
