package com.peldeto.youaremybestfriend;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's friends for picking; the start button hands the picks on.
 */
public class MainActivity extends Activity {

	// The friends in list order
	List<GraphUser> friends = new ArrayList<GraphUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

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
		for (int i = 0; i < friends.size(); i++) {
			if (checked.get(i)) {
				picked.add(friends.get(i));
			}
		}
		((FriendPickerApplication) getApplication()).setSelectedUsers(picked);
	}
}
