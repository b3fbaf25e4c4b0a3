/*
 * Checks what the account and forum cards list when signed out, when signed in from stored
 * credentials, after a menu refresh and after signing out. Because the lists come from texts, each
 * row label is followed by an empty shown string.
 */
package com.wellaren.forum.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.MainActivity;
import com.daily.medical.information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends ForumTestSupport {
    @Test
    public void signedOutAccountScreenOffersSignInAndTheForumCard() throws Exception {
        MainActivity main = startMain();

        assertEquals(Arrays.asList("Account", "Sign in", "", "Sign up", ""), texts(main.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "", "Statistics", ""), texts(main.findViewById(R.id.card_forum)));
    }

    @Test
    public void storedCredentialsSignInAndListTheMembersActions() throws Exception {
        // The credentials are kept before startMain, so the first load signs in.
        keepCredentials("alice", "wonderland");
        MainActivity main = startMain();

        // When signed in, the card's first text is the user name instead of the Account title.
        assertEquals(Arrays.asList("alice", "Messages", "", "Conversations", "", "Profile", "", "Settings", "", "Sign out", ""),
                texts(main.findViewById(R.id.card_account)));
    }

    @Test
    public void refreshLoadsTheScreenAgain() throws Exception {
        final MainActivity main = startMain();
        // Kept after the first load, so only the refresh can make the card show the new user.
        keepCredentials("bob", "builder42");

        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> texts(main.findViewById(R.id.card_account)).contains("bob"));
    }

    @Test
    public void signOutClearsTheCredentialsAndShowsTheSignedOutCard() throws Exception {
        keepCredentials("alice", "wonderland");
        final MainActivity main = startMain();

        clickRow(main.findViewById(R.id.card_account), "Sign out");
        // Sign out asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the card and the account's session id, since they may change at different
        // times.
        waitUntil(() -> texts(main.findViewById(R.id.card_account)).contains("Sign in") && account().sessionId == null);

        // Signing out must clear the stored user name and the store's own user name, not just the
        // view.
        assertNull(app().credentialStore.getUserName(account()));
        assertNull(app().forumAccountStore.userName);
    }
}
