// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
// The Graph answers "me" and "me/friends" from the JSON file of users that the facebook.users
// setting names ({"me": user, "friends": [user, ...]}, a user being {"id": "...", "name": "..."});
// every request, posts included, is written to the log with its parameters.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private GraphUserCallback userCallback;
	private GraphUserListCallback userListCallback;

	/**
	 * The session is ignored here, whereas the Facebook SDK sends the session's access token with
	 * the request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET);
		request.userCallback = callback;
		return request.executeAsync();
	}

	public static RequestAsyncTask executeMyFriendsRequestAsync(Session session, GraphUserListCallback callback) {
		Request request = new Request(session, "me/friends", null, HttpMethod.GET);
		request.userListCallback = callback;
		return request.executeAsync();
	}

	public RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	Object answer() throws Exception {
		Log.i("Graph", httpMethod + " " + graphPath + describe(parameters));
		if (httpMethod == HttpMethod.POST) {
			return null;
		}
		JSONObject users = new JSONObject(new String(
				Files.readAllBytes(Paths.get(System.getProperty("facebook.users"))), StandardCharsets.UTF_8));
		if (graphPath.equals("me")) {
			return GraphObject.Factory.create(users.getJSONObject("me"), GraphUser.class);
		}
		JSONArray friends = users.getJSONArray("friends");
		List<GraphUser> list = new ArrayList<GraphUser>();
		for (int i = 0; i < friends.length(); i++) {
			list.add(GraphObject.Factory.create(friends.getJSONObject(i), GraphUser.class));
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	void deliver(Object answer) {
		if (userCallback != null) {
			userCallback.onCompleted((GraphUser) answer, new Response());
		}
		if (userListCallback != null) {
			userListCallback.onCompleted((List<GraphUser>) answer, new Response());
		}
	}

	// " key=value" for each parameter, in key order.
	public static String describe(Bundle parameters) {
		StringBuilder text = new StringBuilder();
		if (parameters != null) {
			for (String key : new TreeSet<String>(parameters.keySet())) {
				text.append(' ').append(key).append('=').append(parameters.get(key));
			}
		}
		return text.toString();
	}
}
