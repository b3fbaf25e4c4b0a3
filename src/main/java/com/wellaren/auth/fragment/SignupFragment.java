/*
 * Shows a signup form prefilled with the username and password passed to newInstance. On tap it
 * checks the inputs in a fixed order and shows a toast for the first problem. If all pass, it
 * registers the user for the argument's module id through ForumRequestTask and hands the
 * credentials to the host's AuthSuccessListener. The email and name fields are optional in the
 * layout; with email login the username serves as the email and the email field is hidden.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthSuccessListener;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.task.ForumRequestTask;
import com.daily.medical.information.R;

public final class SignupFragment extends AuthBaseFragment implements
        View.OnClickListener {

    /**
     * Set in onCreateView: 6 unless AuthConfig gives a value, then used by the length check in
     * onClick.
     */
    private int minPasswordLength;

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createAccountButton;

    private AuthConfig authConfig;
    private AuthSuccessListener successListener;

    /**
     * The prefilled username and password travel in the arguments under two fixed keys that
     * onCreateView reads back.
     */
    public static SignupFragment newInstance(Bundle parameters,
                                             String username,
                                             String password) {
        SignupFragment fragment = new SignupFragment();
        // Copying into a new Bundle keeps the two extra keys out of the caller's parameters
        // Bundle.
        Bundle arguments = new Bundle(parameters);
        arguments.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
        arguments.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);
        fragment.setArguments(arguments);
        return fragment;
    }

    // public constructor is still required.
    public SignupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle state) {
        Bundle arguments = getArguments();
        authConfig = AuthConfig.fromArguments(arguments, getActivity());

        // The default applies only when the config value is null; a configured 8, for example,
        // replaces it.
        minPasswordLength = 6;
        if (authConfig.minPasswordLength != null) {
            minPasswordLength = authConfig.minPasswordLength;
        }

        String username = arguments.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String password = arguments.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

        View layout = inflater.inflate(R.layout.auth_signup_fragment, parent, false);
        ImageView appLogo = (ImageView) layout.findViewById(R.id.app_logo);
        usernameInput = (EditText) layout.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) layout.findViewById(R.id.signup_password_input);
        confirmInput = (EditText) layout.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) layout.findViewById(R.id.signup_email_input);
        nameInput = (EditText) layout.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) layout.findViewById(R.id.create_account);

        // These views have no null check, so the layout must contain them; emailInput and
        // nameInput are optional.
        usernameInput.setText(username);
        passwordInput.setText(password);

        if (appLogo != null && authConfig.logoResource != null) {
            appLogo.setImageResource(authConfig.logoResource);
        }
        if (authConfig.isEmailLogin()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // With email login the username field holds the email, so a separate email field would
            // be redundant.
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE);
            }
        }

        if (authConfig.createAccountText != null) {
            createAccountButton.setText(authConfig.createAccountText);
        }
        // This fragment handles the tap in onClick, which runs validation and then signUp.
        createAccountButton.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof AuthSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        this.successListener = (AuthSuccessListener) activity;
        if (!(activity instanceof AuthLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        this.loadingListener = (AuthLoadingListener) activity;
    }

    @Override
    public void onClick(View view) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordAgain = confirmInput.getText().toString();

        // With email login the username is the email. Otherwise, if there exists an email input,
        // use the input from that field.
        String email = null;
        if (authConfig.isEmailLogin()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }

        // Optional
        String name = null;
        // A missing name field leaves name null, and the empty-name check below skips it.
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }

        // The first failing check wins. Example with minimum 6: username "ann", password "abc"
        // gives the too-short toast before the confirm field is looked at. Password "abcdef" with
        // confirm "abcdeg" gives the mismatch toast and selects the confirm text for retyping.
        if (username.length() == 0) {
            if (authConfig.isEmailLogin()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // The quantity selects the plural form and the same number fills the message, e.g. 6
            // gives the text for six characters.
            showToast(getResources().getQuantityString(
                    R.plurals.auth_password_too_short_toast, minPasswordLength, minPasswordLength));
        } else if (passwordAgain.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(passwordAgain)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            confirmInput.selectAll();
            confirmInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        } else {
            signUp(username, password, email, name);
        }
    }

    /** Registers the user on the forum module; on success the host keeps the credentials. */
    private void signUp(final String username, final String password, final String email, final String name) {
        // Read at tap time from the arguments; Bundle.getLong gives 0 if the key is absent.
        final long moduleId = getArguments().getLong("ARG_MODULE_ID");
        new ForumRequestTask(getActivity(), loadingListener) {
            @Override
            protected ForumAccountStore.ServiceResult<?> send(ForumAccountStore store) throws Exception {
                // The email and name values can be null, depending on the layout and on email
                // login.
                return store.signUp(moduleId, username, password, email, name);
            }

            @Override
            protected void onSuccess() {
                // The same username and password the user typed go to the host, so it can log in
                // with them.
                successListener.onAuthSuccess(username, password);
            }
        }.execute();
    }

}
