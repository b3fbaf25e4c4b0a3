/*
 * Hosts ForumProfileSettingsFragment with the starting intent's extras as its arguments,
 * unchanged, so the caller decides which module's settings appear.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.profile.ForumProfileSettingsFragment;

/** Shows the module's profile settings. */
public class ForumSettingsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        return new ForumProfileSettingsFragment();
    }
}
