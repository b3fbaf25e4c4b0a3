/*
 * Covers forum sign-in with a user name and password and with a device Google account. A password
 * sign-in should keep the credentials and finish with RESULT_OK, which MainActivity turns into a
 * signed-in account card; empty fields and a wrong password should only toast. The Google path is
 * checked with an account already on the device, with the account chooser cancelled and then
 * completed, and with the server stopped and restarted so that a later tap retries.
 */
package com.wellaren.auth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.daily.medical.information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ForumTestSupport {
    private static ForumSignInActivity startSignIn() {
        // Started directly for tests that need no result delivered back to MainActivity.
        Intent intent = new Intent(app(), ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
        return Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
    }

    private static void login(Activity activity, String userName, String password) {
        ((EditText) activity.findViewById(R.id.login_username_input)).setText(userName);
        ((EditText) activity.findViewById(R.id.login_password_input)).setText(password);
        activity.findViewById(R.id.auth_login_button).performClick();
    }

    @Test
    public void signInFromTheAccountCardKeepsTheCredentialsAndShowsTheSignedInCard() throws Exception {
        final MainActivity main = startMain();
        clickRow(main.findViewById(R.id.card_account), "Sign in");
        // The account card starts sign-in for a result. Robolectric does not launch it, so the
        // test checks the request code and builds the sign-in activity from the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        final ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();

        login(signIn, "alice", "wonderland");
        // isFinishing becomes true once a successful sign-in has called finish.
        waitUntil(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The stored password shows that the credentials were kept, not just that the result code
        // was set.
        assertEquals("wonderland", app().credentialStore.getPassword(account()));

        // Robolectric does not return the result by itself, so it is handed to MainActivity here,
        // after which the card should reload and show the user name.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitUntil(() -> texts(main.findViewById(R.id.card_account)).contains("alice"));
    }

    @Test
    public void anEmptyFieldAndAWrongPasswordAreToasted() throws Exception {
        ForumSignInActivity signIn = startSignIn();
        login(signIn, "", "");
        // The user name is checked before the password, so two empty fields give the user name
        // message.
        assertEquals("Please enter your username", ShadowToast.getTextOfLatestToast());
        login(signIn, "alice", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());

        login(signIn, "alice", "rabbit");
        // A wrong password has to reach the server, so its toast is polled for.
        waitUntil(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed attempt the screen stays open and no user name is stored.
        assertFalse(signIn.isFinishing());
        assertNull(app().credentialStore.getUserName(account()));
    }

    @Test
    public void googleSignInWithTheDevicesAccountKeepsTheAuthToken() throws Exception {
        // With a com.google account on the shadow AccountManager, sign-in can use it without
        // opening the chooser.
        shadowOf(AccountManager.get(app())).addAccount(new Account("dana@example.com", "com.google"));
        final ForumSignInActivity signIn = startSignIn();

        signIn.findViewById(R.id.google_login).performClick();
        waitUntil(signIn::isFinishing);
        // The SUCCESS toast and a non-null session auth token together show that the login went
        // through.
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertNotNull(app().session.authToken);
    }

    @Test
    public void withoutAGoogleAccountTheChooserOpensOnEachTapAndItsAccountSignsIn() throws Exception {
        final ForumSignInActivity signIn = startSignIn();
        signIn.findViewById(R.id.google_login).performClick();
        // With no account on the device, the tap launches a chooser through an IntentSender, and
        // the shadow records that request.
        waitUntil(() -> shadowOf(signIn).getLastIntentSenderRequest() != null);
        final ShadowActivity.IntentSenderRequest cancelled = shadowOf(signIn).getLastIntentSenderRequest();
        // A cancelled chooser must start nothing new: after idling, the last request is still the
        // same object.
        shadowOf(signIn).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cancelled, shadowOf(signIn).getLastIntentSenderRequest());

        signIn.findViewById(R.id.google_login).performClick();
        // A second tap must start a new chooser request, which is compared by identity.
        waitUntil(() -> shadowOf(signIn).getLastIntentSenderRequest() != cancelled);
        assertFalse(signIn.isFinishing());

        // The account is added before the OK result, so the screen finds it when it continues.
        shadowOf(AccountManager.get(app())).addAccount(new Account("dana@example.com", "com.google"));
        shadowOf(signIn).callOnActivityResult(0, Activity.RESULT_OK, null);
        waitUntil(signIn::isFinishing);
        assertNotNull(app().session.authToken);
    }

    @Test
    public void googleSignInToastsFailedWhenTheSessionServerCannotBeReachedAndATapLaterRetries() throws Exception {
        shadowOf(AccountManager.get(app())).addAccount(new Account("dana@example.com", "com.google"));
        final ForumSignInActivity signIn = startSignIn();
        // The server is stopped after the screen has started, so only the login request finds it
        // unreachable.
        stopServer();

        signIn.findViewById(R.id.google_login).performClick();
        // The failure shows the toast "failed", and the screen stays open without a token.
        waitUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        assertNull(app().session.authToken);

        // Restarting the server and tapping again must succeed, which shows the failed attempt
        // left nothing that blocks a retry.
        startServer();
        signIn.findViewById(R.id.google_login).performClick();
        waitUntil(signIn::isFinishing);
        assertNotNull(app().session.authToken);
    }
}
