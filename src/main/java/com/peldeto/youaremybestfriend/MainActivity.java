/*
 * Fetches the signed-in user's friends through the Facebook Graph and shows their names as a
 * multiple-choice list. On the start button it turns the checked rows into a list of users and a
 * comma-joined id string, and stores the users in the FriendPickerApplication. It then has
 * StartTask request a ranking session from the backend. The list's positions index `friends` only
 * because showFriends fills both from the same list. A tap before the friends arrive finds
 * `friends` empty and sends an empty fuids. StartTask does the HTTP call off the main thread, then
 * on the main thread keeps the returned sid and opens BestFriendsActivity.
 */
package com.peldeto.youaremybestfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's friends for picking; the start button has the server rank the picks.
 */
public class MainActivity extends Activity {

	// The friends in list order
	List<GraphUser> friends = new ArrayList<GraphUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The callback receives the friend list once the request completes; a null list leaves the
		// ListView without an adapter and `friends` empty.
		Request.executeMyFriendsRequestAsync(Session.getActiveSession(),
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						if (users != null) {
							showFriends(users);
						}
					}
				});
	}

	void showFriends(List<GraphUser> users) {
		// The field is replaced with the list that builds the adapter, so row i and friends.get(i)
		// are the same user.
		friends = users;
		List<String> names = new ArrayList<String>();
		for (GraphUser user : users) {
			names.add(user.getName());
		}
		((ListView) findViewById(R.id.friendList)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
	}

	public void startBestFriends(View v) {
		// Keep the picked users for the walk, which names the candidates from them
		SparseBooleanArray checked = ((ListView) findViewById(R.id.friendList)).getCheckedItemPositions();
		List<GraphUser> picked = new ArrayList<GraphUser>();
		StringBuilder fuids = new StringBuilder();
		// Walks `friends` rather than the sparse array and takes each position whose checked value
		// is true. For example, checks at 0 and 2 of three friends give picked [first, third] and
		// fuids "id0,id2".
		for (int i = 0; i < friends.size(); i++) {
			if (checked.get(i)) {
				picked.add(friends.get(i));
				// A comma goes before every id but the first, so the string never starts or ends
				// with one.
				fuids.append(fuids.length() > 0 ? "," : "").append(friends.get(i).getId());
			}
		}
		FriendPickerApplication application = (FriendPickerApplication) getApplication();
		// The users are stored before the server call, and the walk screen opens only after a sid
		// comes back, so it always finds them set.
		application.setSelectedUsers(picked);

		// Start ranking them on the server
		new StartTask().execute(System.getProperty("bf.backend", "https://www.app-backend.example")
				+ "/bf/start.php?kakey=YOUR_API_KEY&uid=" + application.getCurrentUser().getId() + "&fuids=" + fuids);
	}

	// Starts a session on the server and, with its id kept, the walk through the candidates
	class StartTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... uri) {
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(uri[0]));
				// The body must be a JSON object with an integer "sid"; a non-JSON body or a
				// missing key throws JSONException and gives null.
				return new JSONObject(EntityUtils.toString(response.getEntity())).getInt("sid");
			} catch (IOException | JSONException e) {
				Log.e("MainActivity", "No session started", e);
				// Null tells onPostExecute not to move on; the user then stays on this screen with
				// only the log entry.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Integer sid) {
			if (sid != null) {
				((FriendPickerApplication) getApplication()).setSessionID(sid);
				startActivity(new Intent(MainActivity.this, BestFriendsActivity.class));
			}
		}
	}
}
