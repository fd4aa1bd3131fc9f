/*
 * Not a check but a runner: it builds the sign-in screen as visible and prints its view tree, one
 * line per view with its class, its "#" resource name and its quoted text, each level indented two
 * more spaces.
 */
package com.peldeto.youaremybestfriend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start command: launches the app at its sign-in screen and prints what the screen shows. */
public class Launch extends FlowBase {

	@Test
	public void start() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		print(login.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id print no name, so no resource lookup is made for NO_ID.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
