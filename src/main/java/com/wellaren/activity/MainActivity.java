/*
 * The launcher shows ForumAccountFragment for the first module listed in the app's settings. It
 * rebuilds that screen when an activity started for request code 3 or 7 returns, whatever that
 * activity's result code is.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.profile.ForumAccountFragment;

/** The launcher: the configured forum module's account screen. */
public class MainActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        // This overwrites any module id in the extras, so the launcher always shows
        // config.forumModuleId.
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).config.forumModuleId);
        return new ForumAccountFragment();
    }

    /** Builds the account screen again, e.g. after signing in, up or out. */
    public void refreshNavigation() {
        // Goes through BaseActivity.showFragment, which re-reads the extras and replaces the
        // fragment in R.id.container.
        showFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 || requestCode == 7) {
            refreshNavigation();
        }
    }
}
