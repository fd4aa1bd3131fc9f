// Stand-in for the Appnext SDK (an ad service): see README.md. Its bubble is a plain dialog.
package com.appnext.appnextsdk;

import android.app.AlertDialog;
import android.content.Context;

public class Appnext {

	private final Context context;
	private String appID;

	public Appnext(Context context) {
		this.context = context;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void showBubble() {
		new AlertDialog.Builder(context).setTitle("Appnext").setMessage("Suggested apps for " + appID)
				.setPositiveButton("Close", null).show();
	}
}
