// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
// Asks the Graph stand-in in the background and hands its answer to the request's callback.
package com.facebook;

import android.os.AsyncTask;
import android.util.Log;

public class RequestAsyncTask extends AsyncTask<Void, Void, Object> {

	private final Request request;

	RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Object doInBackground(Void... none) {
		try {
			return request.answer();
		} catch (Exception e) {
			Log.e("Graph", "no answer", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object answer) {
		request.deliver(answer);
	}
}
