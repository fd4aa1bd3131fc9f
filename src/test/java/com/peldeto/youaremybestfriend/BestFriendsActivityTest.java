package com.peldeto.youaremybestfriend;

import static com.peldeto.youaremybestfriend.LoginTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BestFriendsActivityTest extends FlowBase {

	@Test
	public void progressFollowsTheServerSessionsSteps() throws Exception {
		BestFriendsActivity walk = startWalk(signIn(), 0, 1);
		awaitCandidates(walk);
		List<String> steps = new ArrayList<String>();
		ShadowLog.getLogsForTag("get_step_result").forEach(item -> steps.add(item.msg));
		assertEquals(List.of("33", "66", "99"), steps);
		assertEquals(99, ((ProgressBar) walk.findViewById(R.id.loadingBar)).getProgress());
		// Positions 0 and 1 are the friends with ids 100002 and 100003, in pick order.
		assertEquals(List.of("100002", "100003"), walk.friendCanidates);
	}

	@Test
	public void walkAsksAboutEachCandidateAndKeepsTheAnswers() throws Exception {
		BestFriendsActivity walk = startWalk(signIn(), 0, 1);
		awaitCandidates(walk);
		TextView prompt = walk.findViewById(R.id.txtLoading);
		ImageView image = walk.findViewById(R.id.imgFriend);
		assertEquals("Is Blanca Ruiz one of your best friends?", prompt.getText().toString());
		idleUntil(() -> image.getDrawable() != null);
		walk.findViewById(R.id.btnYes).performClick();
		// Waits for the Graph post of the Yes answer, then also requires the logged call carrying
		// user 100001, candidate 100002 and p=1.
		idleUntil(() -> logged("Graph", "POST me/bfriendapp:discover best_friend="));
		assertTrue(logged("Graph", "?id=100001&fuid=100002&p=1&m="));
		assertEquals("Is Carlos Vidal one of your best friends?", prompt.getText().toString());
		// A No to the second candidate ends the walk; the Yes id and the No id must land in
		// separate lists.
		ResultsActivity results = answer(walk, false);
		FriendPickerApplication app = (FriendPickerApplication) results.getApplication();
		assertEquals(List.of("100002"), app.getBestFriends());
		assertEquals(List.of("100003"), app.getNoBestFriends());
	}

	@Test
	public void noCandidatesGoStraightToTheResults() throws Exception {
		// With no positions picked, the server gets an empty fuids and answers with an empty fans
		// array, so the results come with no answers given.
		FriendPickerApplication app = (FriendPickerApplication) answer(startWalk(signIn())).getApplication();
		assertTrue(app.getBestFriends().isEmpty());
		assertTrue(app.getNoBestFriends().isEmpty());
	}

	@Test
	public void candidatesAreReadFromKeyOneOnUpToTheFirstGapAndTwenty() throws Exception {
		BestFriendsActivity walk = startWalk(signIn(), 0);
		awaitCandidates(walk);
		// Keys 1, 2 and 4: reading stops at the missing key 3, so only 7 and 8 are taken.
		walk.get_result_result("{\"fans\": {\"1\": \"7\", \"2\": \"8\", \"4\": \"9\"}}");
		assertEquals(List.of("7", "8"), walk.friendCanidates);
		JSONObject fans = new JSONObject();
		// Keys 1 to 21 with no gap, so the test expects reading to stop at the twentieth.
		for (int key = 1; key <= 21; key++) {
			fans.put(String.valueOf(key), String.valueOf(key));
		}
		walk.get_result_result(new JSONObject().put("fans", fans).toString());
		assertEquals(20, walk.friendCanidates.size());
	}

	@Test
	public void aFailedPollEndsTheWalk() throws Exception {
		((FriendPickerApplication) signIn().getApplication()).setSessionID(999); // not a server session
		// The AppServer answers get_step for an unknown sid with 404; the walk must toast and
		// finish.
		BestFriendsActivity walk = Robolectric.buildActivity(BestFriendsActivity.class).setup().get();
		idleUntil(walk::isFinishing);
		assertEquals("The server could not be reached.", ShadowToast.getTextOfLatestToast());
	}
}
