/*
 * Holds process-wide state shared by the activities: the Facebook users picked for the walk, the
 * Yes and No ID lists handed to the results screen, the backend session ID and the logged-in user.
 * The current user is cached in memory and, when absent, rebuilt lazily from the JSON that
 * LoginActivity saves under the user_info preference.
 */
package com.peldeto.youaremybestfriend;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendPickerApplication extends Application {

	// Currently selected users from picker.
	private Collection<GraphUser> selectedUsers;

	public Collection<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(Collection<GraphUser> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}
	
	// Best friends and rejected candidates
	private ArrayList<String> bestFriends = new ArrayList<String>();
	/**
	 * Empty until the best-friend walk finishes; the getters return whatever reference was last
	 * stored.
	 */
	private ArrayList<String>nobestFriends = new ArrayList<String>();
	public ArrayList<String> getBestFriends() {
		return bestFriends;
	}
	public ArrayList<String> getNoBestFriends() {
		return nobestFriends;
	}

	public void setBestFriends(ArrayList<String> bestFriends) {
		// Stores the caller's list itself, so later changes to that list show through
		// getBestFriends.
		this.bestFriends = bestFriends;
	}

	public void setNoBestFriends(ArrayList<String> nobestFriends){
		this.nobestFriends = nobestFriends;
	}
	
	// Current User
	private GraphUser	currentUser;	
	public GraphUser getCurrentUser() {
		if(currentUser==null)
		{
			// Restores the user from the user_info preference after a process restart; unreadable
			// JSON is only logged, and null is returned.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String userInfo = preferences.getString("user_info", "");
			if(userInfo!="")
			{
				try {
					currentUser = GraphObject.Factory.create(new JSONObject(userInfo), GraphUser.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		return currentUser;
	}
	public void setCurrentUser(GraphUser current) {
		currentUser = current;
	}	
	
	// Current session ID for this app to communicate with servers with
	private int	sessionID;

	public int getSessionID() {
		// Stays 0 until setSessionID is called.
		return sessionID;
	}
	
	public void setSessionID(int _SID) {
		sessionID = _SID;
	}

}
