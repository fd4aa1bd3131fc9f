/*
 * Entry screen that initialises the shared image loader and an ad, then moves on to MainActivity
 * once a Facebook user is known. A user that the application restores from preferences skips login
 * at once. Otherwise, when the login button's session opens, the activity fetches the user with a
 * me request, stores it in the application and in the user_info preference, and starts
 * MainActivity. A closed session clears both. Activity results go to the active session, except
 * request code 0, the code MainActivity is started with.
 */
package com.peldeto.youaremybestfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LoginActivity extends Activity {

	private Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChanged(session, state, exception);
		}
	};
	boolean loggedIn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		// ImageLoader is a process-wide singleton, and initialising it here lets later screens
		// call displayImage.
		ImageLoader.getInstance().init(config);
		// Ad
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		FriendPickerApplication application = (FriendPickerApplication) getApplication();
		// A stored user skips straight to MainActivity, but the login callback is still registered
		// below, so later session changes are still handled.
		if (application.getCurrentUser() != null) {
			loggedIn = true;
			startMainActivity();
		}

		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		authButton.setSessionStatusCallback(callback);
	}


	/**
	 * Opens an app store listing through a market URI, handled by whatever app resolves that
	 * scheme.
	 */
	public void openAppWonderBoy(View v) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.kifapps.wonderboy"));
		startActivity(intent);
	}

	private void onSessionStateChanged(Session session, SessionState state,
			Exception exception) {
		Log.i("LoginActivity", "OnSessionStateChanged");
		// The force-dialog toggle and its label are shown on every state change and hidden again
		// only when the session opens.
		findViewById(R.id.tgglBtnForceDialog).setVisibility(View.VISIBLE);
		findViewById(R.id.textView1).setVisibility(View.VISIBLE);
		if (state.isOpened()) {
			Log.i("LoginActivity", "isOpened");
			loggedIn = true;
			findViewById(R.id.tgglBtnForceDialog).setVisibility(View.INVISIBLE);
			findViewById(R.id.textView1).setVisibility(View.INVISIBLE);

			// The me request runs asynchronously; MainActivity starts only when a non-null user
			// comes back, and a null user leaves this screen as it is.
			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user,Response response) 
						{
							if (user != null) 
							{
								Log.i("UserInfo:",user.toString());
								((FriendPickerApplication) getApplication()).setCurrentUser(user);
								
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								// commit writes synchronously, so the user survives a process
								// restart and getCurrentUser can rebuild it.
								preferences.edit().putString("user_info", user.getInnerJSONObject().toString()).commit();
								
								startMainActivity();
							}
						}
					});

		} else if (state.isClosed()) {
			loggedIn = false;
			Log.d("onSSChanged", "Logged out...");
			((FriendPickerApplication) getApplication()).setCurrentUser(null);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Clearing the preference stops getCurrentUser from restoring the logged-out user.
			preferences.edit().putString("user_info", "").commit();
		}
		else
		{
			((FriendPickerApplication) getApplication()).setCurrentUser(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 is the one startMainActivity uses, so returning from MainActivity ticks
		// the toggle and switches the login button to the web dialog.
		case 0:
			// Special code to simulate the ForceDialog
			((ToggleButton) findViewById(R.id.tgglBtnForceDialog))
					.setChecked(true);
			forceDialogToggle(findViewById(R.id.tgglBtnForceDialog));
			break;
		default:
			// Pass the result on to the Facebook session
			Log.i("Data", String.valueOf(data));
			// Other codes are passed to the Facebook login flow, which requires an active session
			// to exist.
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			break;
		}

	}

	// Switches the login button between SSO and the web dialog
	public void forceDialogToggle(View view) {
		// When checked, single sign-on is suppressed so login goes through the web dialog; when
		// unchecked, null is passed to the button.
		boolean on = ((ToggleButton) view).isChecked();
		((LoginButton) findViewById(R.id.authButton))
				.setLoginBehavior(on ? SessionLoginBehavior.SUPPRESS_SSO : null);
	}

	void startMainActivity() {
		Log.i("LoginActivity", "Starting MainActivity");

		// Everything looks good, let's go to the next activity...
		Intent intent = new Intent(this, MainActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
