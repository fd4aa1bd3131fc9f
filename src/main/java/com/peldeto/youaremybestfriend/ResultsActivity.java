/*
 * Shows the friend-picking results. onCreate joins the application's best-friend and
 * non-best-friend ID lists into comma-separated strings. If any best friends exist, it loads a
 * results image from a URL built with the best-friend IDs. If either list has entries, it opens a
 * Facebook requests dialog addressed to every collected ID; otherwise it shows a no-results
 * message and hides the share button. postImage later sends that same image URL to the current
 * user's photos, so it depends on urlRequest being set in onCreate.
 */
package com.peldeto.youaremybestfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ResultsActivity extends Activity {

    /**
     * Results image address, assigned in onCreate only when the best-friend list is non-empty;
     * postImage reuses it.
     */
    String urlRequest;
    Appnext appnext;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Finishes any activity this one started with request code 1.
        finishActivity(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.adViewRes1);
        adView.loadAd(new AdRequest());

        appnext = new Appnext(this);
        appnext.setAppID("YOUR_APPNEXT_APP_ID");

        final FriendPickerApplication app = (FriendPickerApplication) getApplication();
        StringBuilder best_ids = new StringBuilder();
        if(app.getBestFriends().size() > 0) {
            for(String id : app.getBestFriends()) {
                best_ids.append(id + ",");
            }
            // Drops the trailing comma; for IDs "11" and "22" the builder holds "11,22," and
            // becomes "11,22". This runs only for a non-empty list, so at least one character
            // exists.
            best_ids.deleteCharAt(best_ids.length() - 1);

            // The base address comes from the "bf.results" system property when it is set,
            // otherwise from the fixed default.
            urlRequest = System.getProperty("bf.results", "https://bestfriends.example") + "/bf/bestfriends.php?sid=" + app.getSessionID() + "&k=YOUR_API_KEY&uids=" + best_ids.toString();
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(urlRequest,(ImageView) findViewById(R.id.imgResults));
        }

        StringBuilder nobest_ids = new StringBuilder();
        String list_ids = "";
        if(app.getNoBestFriends().size() > 0) {
            for(String id : app.getNoBestFriends()) {
                nobest_ids.append(id + ",");
            }
            // Same trailing-comma trim as the best-friend list, again only when the list is
            // non-empty.
            nobest_ids.deleteCharAt(nobest_ids.length() - 1);
        }

        if(app.getBestFriends().size() > 0 || app.getNoBestFriends().size() > 0){

        // Adds the joining comma only when both lists have IDs, so a single list never gets a
        // stray leading or trailing comma; "11,22" plus "33" gives "11,22,33".
        if(app.getBestFriends().size() > 0 && app.getNoBestFriends().size() > 0)
            list_ids = best_ids.toString() + "," + nobest_ids.toString();
        else if(app.getBestFriends().size() > 0)
            list_ids = best_ids.toString();
        else if(app.getNoBestFriends().size() > 0)
            list_ids = nobest_ids.toString();

        Bundle params = new Bundle();
        params.putString("title", "YouAreMyBestFriend");
        params.putString("message", "Find your best friends");
        params.putString("to", list_ids);
        params.putString("data", "somedata");

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
                Session.getActiveSession(),
                params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    // The dialog's result and any error are ignored.
                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                    }

                })
                .build();
        requestsDialog.show();

        } else {
            // Neither list has IDs, so no dialog is shown and sharing is disabled.
            TextView txtResult = (TextView) findViewById(R.id.txtResult);
            txtResult.setText("No best friends found.");
            Button btnShare = (Button) findViewById(R.id.button1);
            btnShare.setVisibility(Button.GONE);

        }
    }

    public void openAppWonderBoy(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.kifapps.wonderboy"));
        startActivity(intent);
    }

    public void postImage(View v) {
        FriendPickerApplication app = (FriendPickerApplication) getApplication();

        Bundle params = new Bundle();
        params.putString("url", urlRequest);

        /* make the API call */
        Request request = new Request(Session.getActiveSession(),
                app.getCurrentUser().getId() + "/photos",
                params,
                HttpMethod.POST);

        // executeAsync returns at once, so the log records the running task rather than the server
        // reply, and the toast appears before the upload finishes.
        Log.i("Response post", request.executeAsync().toString());
        Toast toast = Toast.makeText(this,"Image upload, complete",Toast.LENGTH_SHORT);
        toast.show();
    }

    public void skipImage(View v) {
        // Shows the Appnext bubble set up in onCreate.
        appnext.showBubble();
    }
}
