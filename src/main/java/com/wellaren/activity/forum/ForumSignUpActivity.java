/*
 * Inherits every sign-in callback, so a successful sign-up stores the credentials and finishes
 * with RESULT_OK the same way. Only the fragment differs, and its arguments get none of the login
 * flags.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.auth.fragment.SignupFragment;

/** Signs up to a forum module; a sign-up keeps the credentials and finishes with RESULT_OK. */
public class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        return new SignupFragment();
    }
}
