/*
 * Opens ForumTopicListFragment with ARG_LIST "conversations"; the module id and other arguments
 * come from the starting intent's extras through BaseActivity.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.profile.ForumTopicListFragment;

/** Lists the signed-in user's conversations. */
public class ForumConversationActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        args.putString("ARG_LIST", "conversations");
        return new ForumTopicListFragment();
    }
}
