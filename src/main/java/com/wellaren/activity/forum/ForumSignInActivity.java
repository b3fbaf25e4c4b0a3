/*
 * Hosts LoginFragment with login and Google on, and acts as its listener. A user name and password
 * go through a ForumRequestTask that sets the shared store's credentials and signs in to
 * ARG_MODULE_ID. On success the credentials are written to CredentialStore and the activity
 * finishes with RESULT_OK. Sign-up runs as a child activity whose RESULT_OK is passed on, and
 * login help is a back-stacked fragment over the form.
 */
package com.wellaren.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.wellaren.activity.BaseActivity;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthSuccessListener;
import com.wellaren.auth.fragment.LoginFragment;
import com.wellaren.auth.fragment.LoginHelpFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.AuthEvent;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.task.ForumRequestTask;
import com.daily.medical.information.R;

import de.greenrobot.event.EventBus;

/**
 * Signs in to a forum module: user name and password or Google. A sign-in keeps the credentials
 * and finishes with RESULT_OK.
 */
public class ForumSignInActivity extends BaseActivity implements LoginFragment.LoginFragmentListener,
        AuthSuccessListener, AuthLoadingListener, LoginHelpFragment.LoginHelpSuccessListener {

    @Override
    protected Fragment createFragment(Bundle args) {
        // These keys match the field names that AuthConfig.fromArguments reads.
        args.putBoolean("loginEnabled", true);
        args.putBoolean("googleEnabled", true);
        args.putBoolean("facebookEnabled", false);
        args.putBoolean("twitterEnabled", false);
        return new LoginFragment();
    }

    @Override
    public void onLogin(final String username, final String password) {
        new ForumRequestTask(this, this) {
            @Override
            protected ForumAccountStore.ServiceResult<?> send(ForumAccountStore store) throws Exception {
                // The credentials are set first because signIn reads the store's userName and
                // password fields rather than taking parameters.
                store.setCredentials(username, password);
                // A missing ARG_MODULE_ID yields module 0.
                return store.signIn(getIntent().getLongExtra("ARG_MODULE_ID", 0));
            }

            @Override
            protected void onSuccess() {
                onAuthSuccess(username, password);
            }
        }.execute();
    }

    @Override
    public void onAuthSuccess(String userName, String password) {
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        // Uses the same module id as the request, so the credentials land under that module's keys
        // in CredentialStore.
        ForumAccount account = context.forumAccountStore.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        context.credentialStore.setUserName(account, userName);
        context.credentialStore.setPassword(account, password);
        // The caller sees RESULT_OK; leaving with Back gives it RESULT_CANCELED instead.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSignupRequested() {
        // putExtras(getIntent()) copies this intent's extras, so the sign-up screen gets the same
        // ARG_MODULE_ID; code 7 is matched in onActivityResult.
        startActivityForResult(new Intent(this, ForumSignUpActivity.class).putExtras(getIntent()), 7);
    }

    @Override
    public void onLoginHelpRequested() {
        // addToBackStack lets Back or onLoginHelpSuccess return to the form; the help fragment
        // receives this activity's extras.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LoginHelpFragment.newInstance(getIntent().getExtras()))
                .addToBackStack(null).commit();
    }

    @Override
    public void onLoginHelpSuccess() {
        // Undoes the back-stacked help transaction, showing LoginFragment again.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoadingStart() {
        // Both loading callbacks toggle the one progress view in the activity_fragment layout.
        findViewById(R.id.activity_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFinish() {
        findViewById(R.id.activity_progress).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished sign-up ends sign-in too, so the original caller gets RESULT_OK; a cancelled
        // sign-up leaves this screen open.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 0) {
            // LoginFragment's sign-in resolution (Google's account chooser) has returned.
            EventBus.getDefault().post(new AuthEvent(0, resultCode));
        }
    }
}
