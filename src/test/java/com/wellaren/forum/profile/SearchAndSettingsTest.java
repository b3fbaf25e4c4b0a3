/*
 * Exercises the forum account screen under Robolectric against the local forum server held in the
 * inherited server field. A query submitted from the action-bar search must open
 * ForumSearchActivity listing the matching topic titles. The search item must stay hidden until a
 * menu refresh loads the forum config. A signature typed into the profile settings must be stored
 * in default shared preferences under FORUM_SETTINGS_SIGNATURE_1 and shown again when the settings
 * are reopened.
 */
package com.wellaren.forum.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.daily.medical.information.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchAndSettingsTest extends ForumTestSupport {
    @Test
    public void searchFromTheActionBarListsTheMatchingTopics() throws Exception {
        MainActivity main = startMain();
        ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Submitting with true as the second argument fires the view's query listener, which has
        // to start ForumSearchActivity, as the next lines check.
        fragment.searchItem.expandActionView();
        ((SearchView) fragment.searchItem.getActionView()).setQuery("sleep", true);

        // Robolectric records started activities instead of launching them, so the test takes the
        // recorded intent and builds the activity from it.
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class, started).setup().get();
        final ListView list = search.findViewById(R.id.topic_list);
        // The list gets its adapter only when the search answer arrives, so rows are read after
        // waiting for it.
        waitUntil(() -> list.getAdapter() != null);
        // The server compares lower-cased titles and query, so "sleep" matches "Sleep after night
        // shifts".
        assertEquals(Arrays.asList("Sleep after night shifts"), texts(list));
    }

    @Test
    public void theSearchItemShowsOnceARefreshLoadsTheConfig() throws Exception {
        // With the server down while the app starts, the config cannot load, so the search item
        // begins hidden.
        server.stop();
        MainActivity main = startMain();
        final ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertFalse(fragment.searchItem.isVisible());

        // The server restarts on the port and data file the app uses, and the field is reassigned
        // so it refers to the running instance.
        server = ForumServer.start(8765, Paths.get("stubs/forum-data.txt"));
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // Both conditions must hold, because the item becomes visible only after the refresh has
        // set the account's config.
        waitUntil(() -> account().config != null && fragment.searchItem.isVisible());
    }

    @Test
    public void theSignatureIsKeptUnderItsModulesKeyAndShownAgain() throws Exception {
        // Credentials are stored before the main activity starts, so they are in place when it
        // reads them.
        keepCredentials("alice", "wonderland");
        MainActivity main = startMain();
        // setText on an EditTextPreference persists the text under the preference's key, which the
        // next assertion reads back directly.
        openSettings(main).setText("Gwen, physio (Cardiff)");
        assertEquals("Gwen, physio (Cardiff)", PreferenceManager.getDefaultSharedPreferences(app()).getString("FORUM_SETTINGS_SIGNATURE_1", null));

        // A second call builds a new activity and fragment, so this text comes from stored
        // preferences, not from the first preference object.
        assertEquals("Gwen, physio (Cardiff)", openSettings(main).getText());
    }

    /**
     * Taps Settings on the account card and returns the signature preference of the new settings
     * screen; getNextStartedActivity consumes the recorded intent, so each call sees only its own
     * tap.
     */
    private static EditTextPreference openSettings(MainActivity main) {
        clickRow(main.findViewById(R.id.card_account), "Settings");
        ForumSettingsActivity settings = Robolectric.buildActivity(ForumSettingsActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        ForumProfileSettingsFragment fragment = (ForumProfileSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        return (EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_1");
    }
}
