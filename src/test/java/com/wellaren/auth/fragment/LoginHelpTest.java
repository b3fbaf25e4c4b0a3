/*
 * Drives the login help form on the sign-in screen. A known email should change the instructions
 * and turn the submit button into a way back to login. An empty or unknown email should only raise
 * a toast.
 */
package com.wellaren.auth.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.daily.medical.information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginHelpTest extends ForumTestSupport {
    private static ForumSignInActivity openLoginHelp() throws Exception {
        // Opened directly with 1L as ARG_MODULE_ID, the same value the sign-in tests use.
        Intent intent = new Intent(app(), ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
        final ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        activity.findViewById(R.id.auth_login_help).performClick();
        // The submit view exists only once the help form is showing, so the test waits for it
        // instead of asserting at once.
        waitUntil(() -> activity.findViewById(R.id.login_help_submit) != null);
        return activity;
    }

    private static void submit(ForumSignInActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.login_help_email_input)).setText(email);
        activity.findViewById(R.id.login_help_submit).performClick();
    }

    @Test
    public void aKnownEmailSendsTheRequestAndTheButtonReturnsToLogin() throws Exception {
        final ForumSignInActivity activity = openLoginHelp();

        submit(activity, "bob@example.com");
        final TextView instructions = activity.findViewById(R.id.login_help_instructions);
        // The new instructions show that the request came back; the button label is checked only
        // after that.
        waitUntil(() -> instructions.getText().toString().equals("Check your email for further instructions."));
        assertEquals("Back to login", ((TextView) activity.findViewById(R.id.login_help_submit)).getText().toString());

        // The same button now leads back. Once it no longer exists the help form is gone, and the
        // login view must be visible again.
        activity.findViewById(R.id.login_help_submit).performClick();
        waitUntil(() -> activity.findViewById(R.id.login_help_submit) == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
    }

    @Test
    public void anEmptyOrUnknownEmailIsToasted() throws Exception {
        ForumSignInActivity activity = openLoginHelp();

        submit(activity, "");
        // An empty email is rejected without any request, so the toast can be asserted at once.
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        submit(activity, "zed@example.com");
        // An unknown email needs a round trip, so the toast is polled for; its expected text
        // quotes the submitted email.
        waitUntil(() -> "No member has the email zed@example.com.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
