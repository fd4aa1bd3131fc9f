/*
 * Tests the results screen reached by answering the walk. It covers the result image fetched from
 * the server's bestfriends endpoint with the Yes ids, the request dialog sent to every candidate,
 * the empty state, the photo share and the skip bubble. requestTo reads the last WebDialog log
 * entry to see whom the dialog addresses.
 */
package com.peldeto.youaremybestfriend;

import static com.peldeto.youaremybestfriend.LoginTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ResultsActivityTest extends FlowBase {

	@Test
	public void answersShowTheResultImageAndTheRequestDialog() throws Exception {
		ResultsActivity results = answer(startWalk(signIn(), 0, 1), true, false);
		ImageView image = results.findViewById(R.id.imgResults);
		idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		// Only the Yes answer, 100002, goes into uids; sid 1 is the first session the server,
		// started fresh for each test, issues.
		assertTrue(results.urlRequest.endsWith("/bf/bestfriends.php?sid=1&k=YOUR_API_KEY&uids=100002"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The request still addresses both candidates, with the Yes id first.
		assertEquals(" to=100002,100003", requestTo());
	}

	@Test
	public void noAnswersSayNoneFoundAndHideShare() throws Exception {
		ResultsActivity results = answer(startWalk(signIn()));
		assertEquals("No best friends found.", ((TextView) results.findViewById(R.id.txtResult)).getText().toString());
		// With no best friends the share button is GONE, which takes it out of the layout
		// altogether.
		assertEquals(View.GONE, results.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void listsNeverStoredShowNoneFound() {
		// Started with no walk before it, so no answer lists were ever stored; the screen must
		// still show the empty text.
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
		assertEquals("No best friends found.", ((TextView) results.findViewById(R.id.txtResult)).getText().toString());
	}

	@Test
	public void requestGoesToTheYesIdsThenTheNoIds() throws Exception {
		MainActivity main = signIn();
		// Three walks under one sign-in, each with a new session. Yes-Yes and No-No keep pick
		// order, while No then Yes puts 100003 first, which shows the Yes ids lead.
		answer(startWalk(main, 0, 1), true, true);
		assertEquals(" to=100002,100003", requestTo());
		answer(startWalk(main, 0, 1), false, false);
		assertEquals(" to=100002,100003", requestTo());
		answer(startWalk(main, 0, 1), false, true);
		assertEquals(" to=100003,100002", requestTo());
	}

	static String requestTo() {
		List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("WebDialog");
		String request = requests.get(requests.size() - 1).msg;
		// Everything from " to=" on, e.g. " to=100002,100003"; a message without it makes indexOf
		// return -1 and substring throw.
		return request.substring(request.indexOf(" to="));
	}

	@Test
	public void sharePostsTheResultImageToThePhotos() throws Exception {
		ResultsActivity results = answer(startWalk(signIn(), 0), true);
		results.findViewById(R.id.button1).performClick();
		idleUntil(() -> logged("Graph", "POST 100001/photos url=" + results.urlRequest));
		assertEquals("Image upload, complete", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skipShowsTheAppnextBubble() throws Exception {
		ResultsActivity results = answer(startWalk(signIn()));
		tap(results, results.getString(R.string.skip));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
