/*
 * Inflates a list with its empty view, then fetches the lines off the main thread through
 * BaseAsyncTask. ARG_DISPLAY_MODE selects a user's topics; otherwise ARG_LIST names the forum call
 * and ARG_SEARCH_QUERY supplies its query. Any exception or unsuccessful result shows an empty
 * list, so the empty view appears.
 */
package com.wellaren.forum.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ErrorLogger;
import com.daily.medical.information.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a forum list one line an item, with an empty view when there are none: the topics a user
 * started or replied to (ARG_DISPLAY_MODE and ARG_USER_NAME), else ARG_LIST ("topics" matching
 * ARG_SEARCH_QUERY, "people", "messages" or "conversations").
 */
public final class ForumTopicListFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = (ListView) view.findViewById(R.id.topic_list);
        // ListView shows this view whenever the adapter has no items, including after a failed
        // load.
        listView.setEmptyView(view.findViewById(R.id.topic_list_empty));
        final Bundle args = getArguments();
        // Read here on the main thread; the background work uses only the captured store and
        // arguments.
        final ForumAccountStore store = ((ApplicationContext) getActivity().getApplicationContext()).forumAccountStore;
        new BaseAsyncTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // Returns 0 when the key is absent.
                    long moduleId = args.getLong("ARG_MODULE_ID");
                    if (args.containsKey("ARG_DISPLAY_MODE")) {
                        // The filter name is the value's toString, so ProfileDisplayMode.StartedBy
                        // sends "StartedBy" with the user name as its value.
                        return store.getList(moduleId, "topics", args.getSerializable("ARG_DISPLAY_MODE").toString(), args.getString("ARG_USER_NAME"));
                    }
                    // For "people", "messages" or "conversations" without a search query, the null
                    // value drops out and only the session is posted.
                    return store.getList(moduleId, args.getString("ARG_LIST"), "query", args.getString("ARG_SEARCH_QUERY"));
                } catch (Exception ex) {
                    // Logged and turned into null so that onPostExecute shows an empty list
                    // instead of failing.
                    ErrorLogger.log(ex);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                @SuppressWarnings("unchecked") ForumAccountStore.ServiceResult<List<String>> lines = (ForumAccountStore.ServiceResult<List<String>>) result;
                // The task can finish after the fragment is detached, when getActivity() would
                // return null.
                if (isAdded()) {
                    // A result with success false shows no lines even if data came back.
                    listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                            lines != null && lines.success ? lines.data : new ArrayList<String>()));
                }
            }
        }.execute();
    }
}
