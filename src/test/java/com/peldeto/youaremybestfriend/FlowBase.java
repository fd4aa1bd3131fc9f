package com.peldeto.youaremybestfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import appserver.AppServer;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives the app's screens as a user would, each started from the intent the one before sent. */
@RunWith(RobolectricTestRunner.class)
public abstract class FlowBase {

	AppServer server;

	@Before
	public void startServer() throws IOException {
		// Each test gets a new server, so session ids start again at 1, and the bf.* properties
		// point at this server.
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		// ImageLoader and the active Session are process-wide and outlive the test's activities,
		// so they are reset here for the next test.
		server.stop();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().close();
		}
	}

	/** Runs the main looper, its clock on, until the condition holds; background work lands there. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds: 100 seconds of looper clock and about 10 seconds of real time. The
		// real sleep lets background threads and the HTTP server make progress.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	static LoginActivity launch() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The activity that the given one started next, created from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] intent = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so each started activity can be
		// read only once.
		idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		// Built from the sent intent, so its extras reach the new activity.
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** Taps the view that shows the given text. */
	static void tap(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one match is required, or the tap would be ambiguous.
		assertEquals(1, views.size());
		views.get(0).performClick();
	}

	static MainActivity signIn() throws InterruptedException {
		LoginActivity login = launch();
		login.findViewById(R.id.authButton).performClick();
		return next(login, MainActivity.class);
	}

	/** Picks the friends at the given positions once they are listed, and taps Start. */
	static void pick(MainActivity main, int... positions) throws InterruptedException {
		ListView list = main.findViewById(R.id.friendList);
		// The adapter is set only once the friends request has answered.
		idleUntil(() -> list.getAdapter() != null);
		for (int position : positions) {
			list.setItemChecked(position, true);
		}
		main.findViewById(R.id.startButton).performClick();
	}

	/** Picks and starts: the walk's screen. */
	static BestFriendsActivity startWalk(MainActivity main, int... positions) throws InterruptedException {
		pick(main, positions);
		return next(main, BestFriendsActivity.class);
	}

	static void awaitCandidates(BestFriendsActivity walk) throws InterruptedException {
		idleUntil(() -> walk.findViewById(R.id.btnYes).getVisibility() == View.VISIBLE);
	}

	/** Answers each candidate in turn, Yes for true: the results screen that follows. */
	static ResultsActivity answer(BestFriendsActivity walk, boolean... yes) throws InterruptedException {
		awaitCandidates(walk);
		for (boolean answer : yes) {
			walk.findViewById(answer ? R.id.btnYes : R.id.btnNo).performClick();
		}
		// After the last answer, the walk starts the results screen.
		return next(walk, ResultsActivity.class);
	}
}
