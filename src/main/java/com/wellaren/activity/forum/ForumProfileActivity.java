/*
 * Hosts ForumProfileTabFragment and adds nothing to its arguments, so the user and module to show
 * come only from the starting intent's extras.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.profile.ForumProfileTabFragment;

/** Shows a user's profile and topics. */
public class ForumProfileActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        return new ForumProfileTabFragment();
    }
}
