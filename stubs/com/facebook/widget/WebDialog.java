// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
// A plain dialog showing the request's message and recipients; showing it writes its title and
// parameters to the log, and closing it completes the request.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Bundle parameters;

	WebDialog(Context context, Bundle parameters) {
		super(context);
		this.parameters = parameters;
		setTitle(parameters.getString("title"));
		TextView text = new TextView(context);
		text.setText(parameters.getString("message") + "\nTo: " + parameters.getString("to"));
		setContentView(text);
	}

	@Override
	public void show() {
		Log.i("WebDialog", "apprequests" + Request.describe(parameters));
		super.show();
	}

	public static class RequestsDialogBuilder {

		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			WebDialog dialog = new WebDialog(context, parameters);
			if (listener != null) {
				// Any dismissal succeeds and echoes the sent parameters; the SDK reports a cancel
				// as an error.
				dialog.setOnDismissListener(d -> listener.onComplete(parameters, null));
			}
			return dialog;
		}
	}
}
