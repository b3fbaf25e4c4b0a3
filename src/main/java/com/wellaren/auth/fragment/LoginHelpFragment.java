/*
 * Shows the login help screen, where the user enters an email and taps submit to send a help
 * request for the module id in the arguments. The request runs through a ForumRequestTask that
 * calls the forum account store with the loading listener. On success the instructions and button
 * text change, and the same button then tells the host through LoginHelpSuccessListener to return
 * to login. The host must implement both listener interfaces, or attaching throws.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.task.ForumRequestTask;
import com.daily.medical.information.R;

public final class LoginHelpFragment extends AuthBaseFragment implements
        View.OnClickListener {

    /**
     * Changes what the submit button does: false sends a request, true hands control back to the
     * host. It is set only in the task's onSuccess.
     */
    private boolean emailSent = false;

    private TextView instructionsText;
    private EditText emailInput;
    private Button submitButton;

    private AuthConfig authConfig;
    private LoginHelpSuccessListener successListener;

    public static LoginHelpFragment newInstance(Bundle parameters) {
        LoginHelpFragment fragment = new LoginHelpFragment();
        fragment.setArguments(parameters);
        return fragment;
    }

    // public constructor is still required.
    public LoginHelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle state) {
        Bundle arguments = getArguments();
        authConfig = AuthConfig.fromArguments(arguments, getActivity());
        View layout = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);
        ImageView appLogo = (ImageView) layout.findViewById(R.id.app_logo);
        instructionsText = (TextView) layout.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) layout.findViewById(R.id.login_help_email_input);
        submitButton = (Button) layout.findViewById(R.id.login_help_submit);

        if (appLogo != null && authConfig.logoResource != null) {
            appLogo.setImageResource(authConfig.logoResource);
        }
        // One listener serves both of the button's roles; which one runs depends on emailSent.
        submitButton.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both listener checks run at attach time, so a host missing either interface fails before
        // the view is built.
        if (!(activity instanceof AuthLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        this.loadingListener = (AuthLoadingListener) activity;
        if (!(activity instanceof LoginHelpSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginHelpSuccessListener");
        }
        this.successListener = (LoginHelpSuccessListener) activity;
    }

    @Override
    public void onClick(View view) {
        if (!emailSent) {
            String email = emailInput.getText().toString();
            // An empty email only shows a toast and sends nothing; any non-empty text is sent as
            // typed.
            if (email.length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {
                sendLoginHelpRequest();
            }
        } else {
            successListener.onLoginHelpSuccess();
        }
    }

    /** Sends the login help request; once sent, the button returns to the login screen. */
    private void sendLoginHelpRequest() {
        final String email = emailInput.getText().toString();
        // Bundle.getLong returns 0 when the key is missing, so without "ARG_MODULE_ID" the request
        // goes out for module 0.
        final long moduleId = getArguments().getLong("ARG_MODULE_ID");
        // send supplies the store call and onSuccess the screen update; ForumRequestTask calls
        // onSuccess after a successful send, and nothing here changes on failure, so the user can
        // submit again.
        new ForumRequestTask(getActivity(), loadingListener) {
            @Override
            protected ForumAccountStore.ServiceResult<?> send(ForumAccountStore store) throws Exception {
                return store.sendLoginHelp(moduleId, email);
            }

            @Override
            protected void onSuccess() {
                // Set before the text changes, so the next tap goes to the host listener instead
                // of sending again.
                emailSent = true;
                instructionsText.setText(R.string.auth_login_help_email_sent);
                submitButton.setText(R.string.auth_login_help_login_again);
            }
        }.execute();
    }

    public interface LoginHelpSuccessListener {
        void onLoginHelpSuccess();
    }
}
