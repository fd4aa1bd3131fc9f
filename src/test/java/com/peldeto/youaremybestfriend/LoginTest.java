package com.peldeto.youaremybestfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends FlowBase {

	@Test
	public void signInKeepsAndSavesTheUserThenGoesOn() throws Exception {
		LoginActivity login = launch();
		login.findViewById(R.id.authButton).performClick();
		MainActivity main = next(login, MainActivity.class);
		FriendPickerApplication app = (FriendPickerApplication) main.getApplication();
		assertEquals("Alex Moreno", app.getCurrentUser().getName());
		// Only the id has to appear, so the test holds whatever form the saved user text takes.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("user_info", "").contains("100001"));
		// After sign-in the toggle and its label are INVISIBLE, which hides them but keeps their
		// layout space.
		assertEquals(View.INVISIBLE, login.findViewById(R.id.tgglBtnForceDialog).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void returningUserGoesStraightOn() throws Exception {
		FriendPickerApplication app = (FriendPickerApplication) signIn().getApplication();
		app.setCurrentUser(null); // as in a new process: only the preferences remain
		LoginActivity login = launch();
		// launch() runs onCreate, and from the saved preferences alone it must restore the user
		// and start MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("100001", app.getCurrentUser().getId());
	}

	@Test
	public void signOutClearsTheSavedUser() throws Exception {
		LoginActivity login = launch();
		login.findViewById(R.id.authButton).performClick();
		next(login, MainActivity.class);
		login.findViewById(R.id.authButton).performClick();
		FriendPickerApplication app = (FriendPickerApplication) login.getApplication();
		// Sign-out stores an empty string rather than removing the key, so the null default must
		// not come back.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("user_info", null));
		assertNull(app.getCurrentUser());
		// With the saved user cleared, a fresh launch stays on the sign-in screen.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void forceDialogToggleSignsInWithoutSso() throws Exception {
		LoginActivity login = launch();
		login.findViewById(R.id.tgglBtnForceDialog).performClick();
		login.findViewById(R.id.authButton).performClick();
		assertTrue(logged("Session", "opened with SUPPRESS_SSO"));
	}

	@Test
	public void comingBackFromMainSwitchesTheToggleOn() throws Exception {
		LoginActivity login = launch();
		login.findViewById(R.id.authButton).performClick();
		next(login, MainActivity.class);
		// Hands the sign-in screen a cancelled result for the MainActivity it started.
		shadowOf(login).receiveResult(new Intent(login, MainActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(((ToggleButton) login.findViewById(R.id.tgglBtnForceDialog)).isChecked());
	}

	@Test
	public void loginResultWithoutDataReachesTheSession() {
		LoginActivity login = launch();
		login.findViewById(R.id.authButton).performClick();
		// This test has no assertion: it fails only if onActivityResult throws on null data.
		login.onActivityResult(64206, Activity.RESULT_CANCELED, null); // a cancelled login dialog
	}

	@Test
	public void otherAppLinkOpensItsMarketPage() {
		LoginActivity login = launch();
		tap(login, login.getString(R.string.other_app));
		assertEquals("market://details?id=com.kifapps.wonderboy", shadowOf(login).getNextStartedActivity().getDataString());
	}

	static boolean logged(String tag, String text) {
		// True when any log entry under the tag has the text anywhere in its message.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}
}
