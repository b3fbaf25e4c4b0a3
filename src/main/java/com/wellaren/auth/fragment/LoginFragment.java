/*
 * Builds the login screen from the AuthConfig in the fragment's arguments and sends
 * username/password login, signup and help taps to the host activity. Google sign-in goes through
 * a GoogleApiClient with the Plus API. A Google tap marks a login as pending and reconnects the
 * client. onConnected then runs GoogleLoginTask, which fetches the profile and an ID token, posts
 * a LoginRequest to the session service, and on "SUCCESS" stores the token and finishes the
 * activity. Connection failures open a resolution screen, whose outcome returns as an AuthEvent on
 * EventBus that clears the flags and reconnects.
 */
package com.wellaren.auth.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.AuthEvent;
import com.wellaren.data.model.LoginRequest;
import com.wellaren.data.model.LoginResponse;
import com.wellaren.task.BaseAsyncTask;
import com.daily.medical.information.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.UUID;

public final class LoginFragment extends AuthBaseFragment implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<Result> {

	/**
	 * Package-private so the click listener reads them at tap time; both are null until
	 * onCreateView has run.
	 */
	EditText usernameInput;
	EditText passwordInput;
	private View authLoginContainer;

	private TextView loginHelpButton;
	private Button loginButton;
	private Button signupButton;
	private Button facebookButton;
	private Button twitterButton;
	private Button googleButton;

	/**
	 * Rebuilt from the arguments on every onCreateView; the login click listener reads
	 * isEmailLogin from it when tapped.
	 */
	AuthConfig authConfig;
	private AuthSuccessListener authSuccessListener;
	/**
	 * Set in onAttach to the host activity; the login, signup and help click handlers call it
	 * directly.
	 */
	LoginFragmentListener fragmentListener;

	private ApplicationContext applicationContext;

	/**
	 * True while a resolution screen started from onConnectionFailed is open; cleared by
	 * onEventMainThread or when the intent cannot be sent.
	 */
	private boolean resolving;

	/**
	 * Created in onCreate but not connected there; connections start from the Google tap,
	 * onConnectionSuspended, a failed resolution send, or onEventMainThread, and it is
	 * disconnected in onDestroy.
	 */
	GoogleApiClient googleApiClient;

	/**
	 * Set true by each Google tap and set false only when a resolution comes back without
	 * RESULT_OK; onConnectionFailed opens a resolution only while it is true.
	 */
	boolean authPending;

	/**
	 * Parameters go into the fragment arguments so onCreateView can rebuild AuthConfig from them,
	 * including after the system recreates the fragment.
	 */
	public static LoginFragment newInstance(Bundle parameters) {
		LoginFragment fragment = new LoginFragment();
		fragment.setArguments(parameters);
		return fragment;
	}

	// public constructor is still required.
	public LoginFragment() {
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// GoogleLoginTask later uses this cast object's session service to log in and stores the
		// returned token on its session.
		applicationContext = (ApplicationContext) getActivity().getApplicationContext();
		// The callbacks are this fragment, so connection results arrive at onConnected and
		// onConnectionFailed.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
		
		// EventBus throws if the same subscriber registers twice, hence the check before
		// registering.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle state) {
		Bundle arguments = getArguments();
		authConfig = AuthConfig.fromArguments(arguments, getActivity());
		
		// These run before the flags below are read, so whatever the arguments set, the username
		// and password login is on, with a username rather than an email.
		authConfig.setEmailLogin(false);
		authConfig.setLoginEnabled(true);

		View layout = inflater.inflate(R.layout.auth_login_fragment, parent,
				false);
		ImageView appLogo = (ImageView) layout.findViewById(R.id.app_logo);
		authLoginContainer = layout.findViewById(R.id.auth_login);
		usernameInput = (EditText) layout
				.findViewById(R.id.login_username_input);
		passwordInput = (EditText) layout
				.findViewById(R.id.login_password_input);
		loginHelpButton = (Button) layout.findViewById(R.id.auth_login_help);
		loginButton = (Button) layout.findViewById(R.id.auth_login_button);
		signupButton = (Button) layout.findViewById(R.id.auth_signup_button);
		facebookButton = (Button) layout.findViewById(R.id.facebook_login);
		twitterButton = (Button) layout.findViewById(R.id.twitter_login);
		googleButton = (Button) layout.findViewById(R.id.google_login);

		if (appLogo != null && authConfig.logoResource != null) {
			appLogo.setImageResource(authConfig.logoResource);
		}

		// Enable or disable the custom login option
		boolean customLoginEnabled = authConfig.loginEnabled != null
				&& authConfig.loginEnabled;
		// The custom login stays hidden unless the flag is true and the layout has all five views;
		// a layout without the help button, for example, leaves the container at its layout
		// visibility with no listeners set.
		customLoginEnabled = customLoginEnabled
				&& verifyCustomLoginViews(usernameInput, passwordInput,
						loginButton, signupButton, loginHelpButton);
		if (customLoginEnabled) {
			authLoginContainer.setVisibility(View.VISIBLE);
			if (authConfig.isEmailLogin()) {
				usernameInput
						.setHint(R.string.auth_email_input_hint);
				usernameInput
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			if (authConfig.loginButtonText != null) {
				loginButton.setText(authConfig.loginButtonText);
			}
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text is read at tap time, so edits made after the view was built are
					// included.
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();

					// Checks run in order: an empty username shows a toast before the password is
					// looked at, so "" and "secret" gives the username toast; onLogin is only
					// reached with both strings non-empty.
					if (username.length() == 0) {
						if (authConfig.isEmailLogin()) {
							showToast(R.string.auth_no_email_toast);
						} else {
							showToast(R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						showToast(R.string.auth_no_password_toast);
					} else {
						fragmentListener.onLogin(username, password);
					}
				}
			});

			if (authConfig.signupButtonText != null) {
				signupButton.setText(authConfig.signupButtonText);
			}
			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentListener.onSignupRequested();
				}
			});

			if (authConfig.loginHelpText != null) {
				loginHelpButton.setText(authConfig.loginHelpText);
			}
			loginHelpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentListener.onLoginHelpRequested();
				}
			});
		}

		// Enable or disable the Facebook sign up / login
		boolean facebookEnabled = authConfig.facebookEnabled != null
				&& authConfig.facebookEnabled;
		// A null Boolean counts as off, and the button must exist in the layout before it is made
		// visible.
		facebookEnabled = facebookEnabled
				&& verifyFacebookButton(facebookButton);
		if (facebookEnabled) {
			facebookButton.setVisibility(View.VISIBLE);
			if (authConfig.facebookText != null) {
				facebookButton.setText(authConfig.facebookText);
			}
			facebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
				}
			});

		}

		// Enable or disable the Twitter sign up / login
		boolean twitterEnabled = authConfig.twitterEnabled != null
				&& authConfig.twitterEnabled;
		// Same rule as Facebook: the flag must be true and the button present.
		twitterEnabled = twitterEnabled && verifyTwitterButton(twitterButton);
		if (twitterEnabled) {
			twitterButton.setVisibility(View.VISIBLE);
			if (authConfig.twitterText != null) {
				twitterButton.setText(authConfig.twitterText);
			}
			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});

		}
		
		// Enable or disable the Google sign up / login
		boolean googleEnabled = authConfig.googleEnabled != null
				&& authConfig.googleEnabled;
		// Same rule again for Google; the button is what starts the connection flow below.
		googleEnabled = googleEnabled && verifyGoogleButton(googleButton);
		if (googleEnabled) {
			googleButton.setVisibility(View.VISIBLE);
			if (authConfig.googleText != null) {
				googleButton.setText(authConfig.googleText);
			}
			googleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This only starts the connection, afresh, so a tap after a failed login tries
					// again. Sign-in continues in onConnected, or in onConnectionFailed when the
					// user has to resolve something first.
					authPending = true;
					googleApiClient.reconnect();
				}
			});

		}

		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		// All three interfaces are checked before any screen is built, so a host missing one fails
		// here with IllegalArgumentException rather than later on a click.
		super.onAttach(activity);
		if (!(activity instanceof LoginFragmentListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoginFragmentListener");
		}
		this.fragmentListener = (LoginFragmentListener) activity;

		if (!(activity instanceof AuthSuccessListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginSuccessListener");
		}
		this.authSuccessListener = (AuthSuccessListener) activity;

		if (!(activity instanceof AuthLoadingListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		// loadingListener is not declared in this class, so it comes from AuthBaseFragment;
		// GoogleLoginTask uses it to start and stop the loading state.
		this.loadingListener = (AuthLoadingListener) activity;
	}

	/*
	 * This callback is called when our Activity has successfully connected to
	 * Google Play services --- and we can now start to make API requests.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// Every successful connection starts a new login task, including those after a resolution
		// or a suspension, and the loading state starts before the task runs.
		Plus.PeopleApi.loadVisible(googleApiClient, null)
				.setResultCallback(this);
		loadingListener.onLoadingStart();
		new GoogleLoginTask().execute();
	}

	/**
	 * The LoginResponse is kept in the result field, and onPostExecute reads that field rather
	 * than the token returned by performGoogleLogin.
	 */
	private final class GoogleLoginTask extends BaseAsyncTask {

		private LoginResponse result;
		private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";

		@Override
		protected Object doInBackground() {

			return performGoogleLogin();
		}

		private String performGoogleLogin() {

			// get user info
			String verifyToken = null;
			// With no current person the method returns before any request, so the result field
			// stays null; onPostExecute then throws on this.result.status, catches it and shows
			// "failed".
			Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			if (person == null) {
				return verifyToken;
			}

			String displayName = person.getDisplayName();
			person.getImage();
			String profileUrl = person.getUrl();

			// get ID token
			String accountName = Plus.AccountApi.getAccountName(googleApiClient);
			String emailAddress = Plus.AccountApi.getAccountName(googleApiClient);
			Account account = new Account(emailAddress, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
			// With GoogleAuthUtil, an audience scope of this form asks for an ID token issued for
			// the given server client id, which the service can verify.
			String audience = "audience:server:client_id:" + serverClientId;
			verifyToken = "";
			// Any exception from getToken or from the service call is logged and leaves the result
			// field unset, which sends onPostExecute down the "failed" path.
			try {
				verifyToken = GoogleAuthUtil.getToken(getActivity(), account, audience);
				
				// log in to the app's service with the ID token
				LoginRequest loginRequest = new LoginRequest();
				loginRequest.requestId = UUID.fromString("00000000-0000-0000-0000-000000000000");
				loginRequest.provider = "GOOGLE";
				loginRequest.idToken = verifyToken;
				loginRequest.displayName = displayName;
				loginRequest.accountName = accountName;
				loginRequest.clientId = clientId;
				// The service call returns the response directly, and the task stores it for
				// onPostExecute.
				result = applicationContext.session.service.login(loginRequest);				
				
			} catch (IOException e) {
				Log.e("AppLog",
						"Error retrieving ID token.", e);
			} catch (GoogleAuthException e) {
				Log.e("AppLog",
						"Error retrieving ID token.", e);
			} catch (Exception e) {

				Log.e("AppLog",
						"Error retrieving ID token.", e);
			}

			return verifyToken;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs first so the loading state ends whatever the outcome.
			loadingListener.onLoadingFinish();
			try {
			Toast.makeText(getActivity(), this.result.status,
					Toast.LENGTH_LONG).show();
			// Only the exact, case-sensitive status "SUCCESS" stores the token on the shared
			// session and finishes the activity; any other status shows "failed" after the status
			// toast.
			if (this.result.status.equals("SUCCESS"))
			{
				applicationContext.session.authToken = this.result.token;
				getActivity().finish();
			}
			else
			{
				Toast.makeText(getActivity(), "failed",
						Toast.LENGTH_LONG).show();
			}
			}
			catch(Exception ex)
			{
				Toast.makeText(getActivity(), "failed",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is reconnected at once, and a new connection runs onConnected and
		// a new login task again.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The resolving flag lets only one resolution screen open at a time, and none opens once the
		// user has cancelled one, until Google is tapped again. If the intent cannot be sent, the
		// flag is cleared and the connection is tried again.
		if (!resolving && authPending && result.hasResolution()) {
			try {
				resolving = true;
				// The activity starts the resolution, so its result reaches the activity; this
				// fragment learns the outcome through the AuthEvent handled in onEventMainThread.
				getActivity().startIntentSenderForResult(
						result.getResolution().getIntentSender(), 0, null, 0,
						0, 0);
			} catch (IntentSender.SendIntentException e) {
				resolving = false;
				googleApiClient.connect();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering stops the bus from calling a destroyed fragment, and disconnecting
		// releases the client made in onCreate.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		googleApiClient.disconnect();
		super.onDestroy();
	}	

	@Override
	public void onResult(Result result) {
		
	}

	/**
	 * EventBus calls this on the main thread because of its name. Only status 0 is handled. A
	 * cancelled resolution clears authPending, so the reconnect that follows can fail silently
	 * instead of reopening the screen. An OK result keeps the login pending, so onConnected or
	 * another resolution follows.
	 */
	public void onEventMainThread(AuthEvent event) {
		if (event.status == 0) {
			if (event.resultCode != Activity.RESULT_OK) {
				authPending = false;
			}

			resolving = false;
			
			if (!googleApiClient.isConnected()) {
				googleApiClient.reconnect();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// Validation
	// ///////////////////////////////////////////////////////////////////////////////////////////
	private boolean verifyCustomLoginViews(EditText username,
			EditText password, Button loginButton, Button signupButton,
			TextView loginHelpText) {
		// Returns true only when all five views are non-null; onCreateView uses this to decide
		// whether the custom login is shown.
		if (username == null) {
			String warning = getString(R.string.auth_login_warning_layout_missing_username_field);
			
		}
		if (password == null) {
			String warning = getString(R.string.auth_login_warning_layout_missing_password_field);
			
		}
		if (loginButton == null) {
			String warning = getString(R.string.auth_login_warning_layout_missing_login_button);
			
		}
		if (signupButton == null) {
			String warning = getString(R.string.auth_login_warning_layout_missing_signup_button);
			
		}
		if (loginHelpText == null) {
			String warning = getString(R.string.auth_login_warning_layout_missing_login_help_button);
			
		}

		boolean valid = (username != null) && (password != null)
				&& (loginButton != null) && (signupButton != null)
				&& (loginHelpText != null);
		if (valid) {
			return valid;
		} else {
			String warning = getString(R.string.auth_login_warning_disabled_username_password_login);
			
			return valid;
		}
	}

	/**
	 * True when the layout has the button; the same null check is repeated for Twitter and Google
	 * below.
	 */
	private boolean  verifyFacebookButton(Button button) {
		boolean valid = (button != null);
		if (valid) {
			return valid;
		} else {
			String warning = getString(R.string.auth_login_warning_disabled_facebook_login);
			return valid;
		}
	}

	private boolean verifyTwitterButton(Button button) {
		boolean valid = (button != null);
		if (valid) {
			return valid;
		} else {
			String warning = getString(R.string.auth_login_warning_disabled_twitter_login);
			return valid;
		}
	}
	
	private boolean verifyGoogleButton(Button button) {
		boolean valid = (button != null);
		if (valid) {
			return valid;
		} else {
			String warning = getString(R.string.auth_login_warning_disabled_google_login);
			return valid;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// Listeners
	// ///////////////////////////////////////////////////////////////////////////////////////////

	public interface LoginFragmentListener {
		/**
		 * Called by the signup button with no data; the host decides what to show next.
		 */
		void onSignupRequested();
		
		/**
		 * Called only with a non-empty username and password taken from the inputs at tap time.
		 */
		void onLogin(String username, String password);

		/**
		 * onLoginHelpRequested is called from the login help button.
		 */
		void onLoginHelpRequested();
	}

}
