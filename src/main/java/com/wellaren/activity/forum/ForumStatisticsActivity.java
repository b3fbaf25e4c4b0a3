/*
 * Hosts ForumStatisticsFragment with the starting intent's extras as its arguments and nothing
 * added, so the caller chooses the module.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.profile.ForumStatisticsFragment;

/** Shows the forum's statistics. */
public class ForumStatisticsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        return new ForumStatisticsFragment();
    }
}
