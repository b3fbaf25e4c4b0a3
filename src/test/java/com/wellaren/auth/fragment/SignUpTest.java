/*
 * Covers forum registration. From the account card, a valid form should store the credentials,
 * finish with RESULT_OK and, once that result is handed back, show the new user on the card. The
 * form's checks are tried one at a time, and a taken user name must toast the server's message
 * while the screen stays open.
 */
package com.wellaren.auth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.daily.medical.information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends ForumTestSupport {
    private static void signUp(Activity activity, String... fields) {
        // Input ids in the order of the fields argument: user name, password, confirmation, email,
        // name. Callers must pass at least five values, and a sixth is ignored.
        int[] inputs = {R.id.signup_username_input, R.id.signup_password_input, R.id.signup_confirm_password_input,
                R.id.signup_email_input, R.id.signup_name_input};
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) activity.findViewById(inputs[i])).setText(fields[i]);
        }
        // All five inputs are overwritten on every call, so one activity can be reused across
        // cases.
        activity.findViewById(R.id.create_account).performClick();
    }

    @Test
    public void signUpFromTheAccountCardRegistersKeepsTheCredentialsAndShowsTheSignedInCard() throws Exception {
        final MainActivity main = startMain();
        clickRow(main.findViewById(R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Checks the request code that the Sign up row starts the screen with.
        assertEquals(7, started.requestCode);
        // Robolectric does not launch the started activity, so the test builds it from the
        // captured intent.
        final ForumSignUpActivity activity = Robolectric.buildActivity(ForumSignUpActivity.class, started.intent).setup().get();

        signUp(activity, "dana", "secret99", "secret99", "dana@example.com", "Dana");
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The stored user name shows that the sign-up kept the credentials.
        assertEquals("dana", app().credentialStore.getUserName(account()));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitUntil(() -> texts(main.findViewById(R.id.card_account)).contains("dana"));
    }

    @Test
    public void eachCheckToastsInItsOrderAndATakenNameToastsTheServersMessage() throws Exception {
        Intent intent = new Intent(app(), ForumSignUpActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumSignUpActivity activity = Robolectric.buildActivity(ForumSignUpActivity.class, intent).setup().get();
        // Each row fills one more field than the row before, so the expected toast names the next
        // check in order. The three-character password fails the six-character minimum, and
        // secret98 fails the match.
        String[][] cases = {
                {"", "", "", "", "", "Please enter your username"},
                {"dana", "", "", "", "", "Please enter your password"},
                {"dana", "abc", "", "", "", "The password must be at least 6 characters long"},
                {"dana", "secret99", "", "", "", "Please re-enter your password"},
                {"dana", "secret99", "secret98", "", "", "Your passwords don't match"},
                {"dana", "secret99", "secret99", "", "", "Please enter your email"},
                {"dana", "secret99", "secret99", "dana@example.com", "", "Please enter your name"},
        };
        for (String[] fields : cases) {
            signUp(activity, fields);
            // These checks toast without any request, so the loop asserts each one at once.
            assertEquals(fields[5], ShadowToast.getTextOfLatestToast());
        }

        // This form passes every local check, so it reaches the server. The name is already
        // registered in the data file, so the reply is a toast and the activity stays open.
        signUp(activity, "alice", "secret99", "secret99", "alice2@example.com", "Alice");
        waitUntil(() -> "The user name alice is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
