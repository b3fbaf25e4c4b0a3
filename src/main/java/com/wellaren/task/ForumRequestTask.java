/*
 * Sends one request to the application's ForumAccountStore off the UI thread and turns the
 * returned ServiceResult into either the subclass's onSuccess or a long toast. The loading
 * listener brackets the work on the UI thread: onPreExecute starts it, and onPostExecute ends it
 * before the result is checked.
 */
package com.wellaren.task;

import android.content.Context;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.util.ErrorLogger;
import com.daily.medical.information.R;

/**
 * A forum request that the user waits for: it runs between onLoadingStart and onLoadingFinish,
 * and a failure toasts the forum's message.
 */
public abstract class ForumRequestTask extends BaseAsyncTask {
    private final Context context;
    private final AuthLoadingListener loadingListener;

    protected ForumRequestTask(Context context, AuthLoadingListener loadingListener) {
        this.context = context;
        this.loadingListener = loadingListener;
    }

    protected abstract ForumAccountStore.ServiceResult<?> send(ForumAccountStore store) throws Exception;

    protected abstract void onSuccess();

    @Override
    protected void onPreExecute() {
        loadingListener.onLoadingStart();
    }

    @Override
    protected Object doInBackground() {
        try {
            // The store comes from the application context, so that context must be an
            // ApplicationContext. A failed cast is caught and logged here like any other failure.
            return send(((ApplicationContext) context.getApplicationContext()).forumAccountStore);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            // A null result means an exception was thrown, and onPostExecute reports that case
            // with the unreachable-forum string.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        loadingListener.onLoadingFinish();
        ForumAccountStore.ServiceResult<?> serviceResult = (ForumAccountStore.ServiceResult<?>) result;
        if (serviceResult != null && serviceResult.success) {
            onSuccess();
        } else {
            // A missing result shows forum_unreachable. A result that arrived but did not succeed
            // shows that result's own message.
            Toast.makeText(context, serviceResult == null ? context.getString(R.string.forum_unreachable) : serviceResult.message,
                    Toast.LENGTH_LONG).show();
        }
    }
}
