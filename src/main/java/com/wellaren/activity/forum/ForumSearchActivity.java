/*
 * Shows ForumTopicListFragment with ARG_LIST "topics". The caller's extras carry ARG_SEARCH_QUERY,
 * which is sent as the "query" value, and a missing query is dropped from the request.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.profile.ForumTopicListFragment;

/** Lists the forum's topics that match ARG_SEARCH_QUERY. */
public class ForumSearchActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        args.putString("ARG_LIST", "topics");
        return new ForumTopicListFragment();
    }
}
