/*
 * Opens ForumTopicListFragment with ARG_LIST "messages"; without ARG_MODULE_ID in the intent's
 * extras, the list asks for module 0.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.profile.ForumTopicListFragment;

/** Lists the signed-in user's messages. */
public class ForumMessageActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        args.putString("ARG_LIST", "messages");
        return new ForumTopicListFragment();
    }
}
