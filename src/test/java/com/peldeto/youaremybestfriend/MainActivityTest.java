package com.peldeto.youaremybestfriend;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends FlowBase {

	@Test
	public void listsTheFriendsAndKeepsThePicks() throws Exception {
		MainActivity main = signIn();
		// Positions 0 and 2 are picked. The kept users follow list order and skip position 1.
		pick(main, 0, 2);
		ListView list = main.findViewById(R.id.friendList);
		// The users file lists three friends.
		assertEquals(3, list.getCount());
		assertEquals("Carlos Vidal", list.getItemAtPosition(1));
		List<String> picked = new ArrayList<String>();
		for (GraphUser user : ((FriendPickerApplication) main.getApplication()).getSelectedUsers()) {
			picked.add(user.getName());
		}
		assertEquals(List.of("Blanca Ruiz", "Dana Ortiz"), picked);
	}
}
