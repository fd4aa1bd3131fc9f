/*
 * Runs the best-friend walk. It polls a backend once a second for a progress step shown on the
 * progress bar. When the step reaches 99 it fetches up to 20 candidate friend IDs. It then offers
 * the candidates one at a time with Yes and No buttons, showing a monthly image and the name found
 * among the application's selected users. A Yes also posts a discover story to the Graph API. When
 * the candidates run out, or the result holds an array instead of candidates, both answer lists go
 * to the application object and ResultsActivity replaces this screen.
 */
package com.peldeto.youaremybestfriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are read and written on the UI thread only, since network responses come back through
 * RequestTask.onPostExecute.
 */
public class BestFriendsActivity extends Activity  {
	

	
	// State of the current friend index
	int							currentFriend;
	// The array of friends to look at
	ArrayList<String>			friendCanidates;
	// The array of best friends that have been chosen
	ArrayList<String>			bestFriends =new ArrayList<String>() ;
	/**
	 * Candidates answered No; each answered candidate is added to exactly one of bestFriends and
	 * nobestFriends.
	 */
	ArrayList<String>			nobestFriends =new ArrayList<String>() ;	
	/**
	 * Zero-based indexes into friendCanidates of the Yes answers, in answer order; used to log
	 * names at the end and to build the invite recipient list.
	 */
	ArrayList<Integer>			bestFriendPositions;
	// Progress UI
	ProgressBar					mProgressBar;
			
	// Session ID
		int sid;
		
		/**
		 * Year and month as yyyyMM, refreshed each time a candidate is shown; it names the image
		 * and is sent as the m parameter by pressYes, so it is null until the first
		 * showCurrentFriend call.
		 */
		String dateString;
		
		// Users ID
		long userID;
	
	/**
	 * Requires the application to hold a current user whose ID parses as a long; the session ID is
	 * read once here and reused in every backend URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.best_friends);
	    
	    // Initialize indexes
	    bestFriendPositions = new ArrayList<Integer>();
	    
	    // grab a reference to the horizontal progress bar
	    mProgressBar = (ProgressBar) findViewById(R.id.loadingBar);    
	 
	    FriendPickerApplication application = (FriendPickerApplication)getApplication();
		sid = application.getSessionID();
		
		// Ad request
		AdView adView = (AdView)findViewById(R.id.adViewBF); 
		adView.loadAd(new AdRequest( ));
		
	    // Get the user's ID
		userID = Long.parseLong( application.getCurrentUser().getId() );
		// Start updating progress...
	    updateProgress();
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// 
	// Progress and images
	//
	///////////////////////////////////////////////////////////////////////////////////
	
	// Called from "Update Progress"
	public void get_step_result(String result)
	{
	    // Expects a JSON object with a step key; an empty step counts as 0, so polling goes on.
	    // Example: {"step":"42"} sets the bar to 42 and schedules another poll, while 99 or more
	    // triggers the result fetch.
	    JSONObject jsonResponse;
	    
	    try 
	    {
	        jsonResponse = new JSONObject(result);
	        
	        String rStep = jsonResponse.get("step").toString();
	        Log.i("get_step_result",rStep );
	        if (!rStep.equals(""))
	        {
	        	// Convert rStep to an int from string
	        	int step = Integer.parseInt(rStep);
	        	updateProgressUI(step);
	        }
	        else
	        {
	        	updateProgressUI(0);
	        }
	    }
	    catch (JSONException e) 
	    {
	        // A malformed response is only logged and no further poll is scheduled, so progress
	        // stops here.
	        e.printStackTrace();
	    }
	}
	// Get results from Results call
	public void get_result_result(String result)
	{
	    // Rebuilds friendCanidates from the fans object, reading keys "1", "2", ... in order and
	    // stopping at the first missing key or after 20. Example:
	    // {"fans":{"1":"111","2":"222","4":"444"}} yields [111, 222], and key 4 is never reached.
	    JSONObject jsonResponse;
	    JSONObject fans;
	    
	    friendCanidates= new ArrayList<String>();
	    try 
	    {
	        jsonResponse = new JSONObject(result);
	        
	        // Check if there are any fans, if not, we are done here
	        Object json = jsonResponse.get("fans");
	        if (json instanceof JSONObject) 
	        {
	        	fans = jsonResponse.getJSONObject("fans");
		        
		        // Does the object contain "1,2,3,4,5" as indexes go
		        for (int fan = 1 ; fan <= 20; fan++)
		        {
		        	// Get the key
		        	if (fans.has( fan + ""))
		        	{
		        		friendCanidates.add( fans.get(fan + "").toString());
		        	}
		        	else
		        	{
		        		// break out, no more
		        		break;
		        	}
		        }
		        selectBestFriends();
	        }
	        else if (json instanceof JSONArray) 
	        {
				// An array under fans means there are no candidates, so the walk skips straight to
				// the results screen with the lists as they are.
				emptyBestFriends();
			}
	    }
	    catch (JSONException e) 
	    {
	        // On bad JSON or a missing fans key nothing further happens, and the screen stays on
	        // the progress bar.
	        e.printStackTrace();
	    }
	}

    // Update the progress
    void updateProgress() 
    {
    	// Sends one asynchronous GET for the current step, with the base address taken from the
    	// bf.backend system property or a built-in default; the body reaches get_step_result
    	// through RequestTask.
    	new RequestTask(RequestTask.GET_STEP).execute(System.getProperty("bf.backend", "https://www.app-backend.example") + "/bf/get_step.php?kakey=YOUR_API_KEY&sid=" + sid);
    }

    // update the UI based on progress
    void updateProgressUI(int step) 
    {
    	mProgressBar.setProgress(step);
        // Steps below 99 keep polling, and 99 or more counts as done. Example: step 98 schedules
        // another poll a second later, while step 99 fetches the results once.
        if (step < 99) 
        {
        	// Check again in 1 second, without holding up the UI thread
        	mProgressBar.postDelayed(new Runnable() {
        		// postDelayed runs this on the UI thread after 1000 ms, so each step response
        		// schedules exactly one next request and polls never overlap.
        		public void run() {
        			updateProgress();
        		}
        	}, 1000);
        } 
        else
        {
            // The result request is sent once, and its response is handled by get_result_result.
            Log.i("Progress:","Complete");
            // Get results!
            new RequestTask(RequestTask.GET_RESULT).execute(System.getProperty("bf.backend", "https://www.app-backend.example") + "/bf/get_result.php?kakey=YOUR_API_KEY&sid=" + sid);
        }
    }
    	
    // Empty list of best friends
    void emptyBestFriends()
    {
    	// Hands the current, possibly empty, answer lists to the application object so
    	// ResultsActivity can read them, then replaces this screen with that activity.
    	Log.i("BestFriends","empty");
    	// 	Set state to initial
		currentFriend = 0;	
		
		// Display UI for buttons
		findViewById(R.id.btnNo).setVisibility(View.VISIBLE);
		findViewById(R.id.btnYes).setVisibility(View.VISIBLE);
		
		// Set information
		FriendPickerApplication application = (FriendPickerApplication)getApplication();
		// The application stores these list references themselves, so it sees the same lists this
		// activity filled.
		application.setBestFriends(bestFriends);
		application.setNoBestFriends(nobestFriends);
    	// Results
        Intent intent = new Intent(this, ResultsActivity.class);
        startActivityForResult(intent, 1);	
        // Finishing removes the walk from the back stack, so Back from the results does not return
        // here.
        finish();
    }
    
    // Show the list of best friends
    void selectBestFriends() 
    {
    	// Starts the walk at index 0 once friendCanidates has been filled from the result.
    	Log.i("Selecting",friendCanidates.toString());
    	// Hide Progress
		mProgressBar.setVisibility(View.GONE);
		
    	// Initialize list
		currentFriend = 0;	
		
		// Display UI for buttons
		findViewById(R.id.btnNo).setVisibility(View.VISIBLE);
		findViewById(R.id.btnYes).setVisibility(View.VISIBLE);
		
		// Show the starting best friend
		showCurrentFriend();
    }
    
    /**
     * Records a Yes and asynchronously posts a discover action for the active session, carrying
     * the candidate ID, the one-based rank and the month stamp set by showCurrentFriend.
     */
    public void pressYes(View v) 
    {
    	bestFriends.add(friendCanidates.get(currentFriend));
    	
    	if (currentFriend < friendCanidates.size())
    	{
    		// Remember the position and publish the story
    		bestFriendPositions.add(currentFriend);
    	    Bundle parameters = new Bundle();
    	    // Example: the third candidate (index 2) is sent with p=3.
    	    parameters.putString("best_friend", "https://www.app-backend.example/bf/og_best_friend.php?id=" + userID + "&fuid="  +friendCanidates.get(currentFriend) + "&p=" + (currentFriend + 1) + "&m=" + dateString + "&lang=en");
    	    
    	    /* make the API call */
    	    Request request = new Request(
    	        Session.getActiveSession(),
    	        "me/bfriendapp:discover",
    	        parameters, 
    	        HttpMethod.POST 
    	    );
    	
    		// executeAsync returns at once, so only the task handle is logged, not the Graph
    		// response.
    		Log.i("Response",request.executeAsync().toString());
    	}
    	// Advancing and then calling showCurrentFriend either shows the next candidate or, past
    	// the last one, ends the walk.
    	currentFriend++;
    	showCurrentFriend();
    }
    
    /**
     * Records a No and moves on without posting any story.
     */
    public void pressNo(View v) 
    {
    	nobestFriends.add(friendCanidates.get(currentFriend));
    	currentFriend++;
    	showCurrentFriend();
    }
    
 
    // Show the curent friend...
    void showCurrentFriend()
    {
    	// Check if where are at the end
        if (currentFriend >= friendCanidates.size())
    	{
        	// Logs the name of every Yes pick; IDs not found among the selected users are skipped.
        	for ( Integer i : bestFriendPositions )
        	{
        		String name = nameForSelectedUserId( friendCanidates.get(i) );
        		if (name != null)
        		{
        			Log.i("Your best friend is:", name );
        		}
        	}
        	
    		FriendPickerApplication application = (FriendPickerApplication)getApplication();
    		application.setBestFriends(bestFriends);
    		application.setNoBestFriends(nobestFriends);
        	// Results
            Intent intent = new Intent(this, ResultsActivity.class);
            startActivityForResult(intent, 1);
            finish();
    	}
    	else
    	{ 
	    	// Start showing
	        // Lazy loading...
        	// Calculate the image url
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        	// The month stamp is recomputed for every candidate, so a walk that crosses a month
        	// boundary uses the new month from then on.
        	dateString = dateFormat.format(new java.util.Date());  

         	// Start showing best friends
        	String imageURI = System.getProperty("bf.images", "https://s3.amazonaws.com") + "/bf_images/" + dateString + "_" + friendCanidates.get(currentFriend) + "_" + (currentFriend+1);
	        // The image key is yyyyMM, candidate ID and one-based rank joined by underscores under
	        // /bf_images/; for example, the second candidate with ID 222 ends in _222_2.
	        Log.i("Getting image from URL:",imageURI);
	        
	        // Set the UI element
	        String name = nameForSelectedUserId(friendCanidates.get(currentFriend));
	        // When the ID is not among the selected users, the label is not updated and keeps its
	        // previous text.
	        if (name != null)
	        {
	        	// Add some color...
	        	String imgName = "<font color='#FFFFFF'>" + name + "</font>";
	        	
	        	((TextView) findViewById( R.id.txtLoading) ).setText( Html.fromHtml("Is " + imgName + " one of your best friends?"));
	        }
	        
	    	((ImageView) findViewById(R.id.imgFriend)).setImageDrawable( null );
	    	// The shared ImageLoader must already be initialised, which LoginActivity.onCreate
	    	// does; the picture was cleared just above so the previous one doesn't linger while
	    	// this one loads.
	    	ImageLoader imageLoader = ImageLoader.getInstance();
			// The listener only toggles the small activity indicator: it is shown when loading
			// starts, hidden on success or failure, and left as is on cancel.
			imageLoader.displayImage(imageURI, (ImageView) findViewById(R.id.imgFriend), new ImageLoadingListener(){
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					ProgressBar activityIndicator = (ProgressBar) findViewById(R.id.ctrlActivityIndicator);
					activityIndicator.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					ProgressBar activityIndicator = (ProgressBar) findViewById(R.id.ctrlActivityIndicator);
					activityIndicator.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingStarted(String imageUri,
						View view) {
					ProgressBar activityIndicator = (ProgressBar) findViewById(R.id.ctrlActivityIndicator);
					activityIndicator.setVisibility(View.VISIBLE);
				}
			});            

    	}
    }
   
    // Get name for pict
    String nameForSelectedUserId(String pictId)
    {
    	// Searches the users picked in the application one by one, matching IDs
    	// case-insensitively, and returns null when none match; getSelectedUsers must not return
    	// null here.
    	Iterator<GraphUser> selectedUsers;
    	// Get application instance
		FriendPickerApplication application = (FriendPickerApplication)getApplication(); 
		// Selected users
		Collection<GraphUser> users = application.getSelectedUsers();
    	selectedUsers = users.iterator();
    	while (selectedUsers.hasNext()) 
    	{
        	  GraphUser user = selectedUsers.next();
        	  if (user.getId().equalsIgnoreCase(pictId))
        	  {
        		  return user.getName();
        	  }
        }       
    	return null;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////
	// 
	// AsyncTask for HTTP calls
	//
	///////////////////////////////////////////////////////////////////////////////////

    public class RequestTask extends AsyncTask<String, String, String>
    {
        // Posting types
    	private final static int GET_STEP = 0;
    	private final static int GET_RESULT = 1;
    	/**
    	 * Selects which handler onPostExecute calls; the private constants are still reachable
    	 * from the enclosing activity because this is a nested class.
    	 */
    	int callback;
    	
    	// Constructor
    	public RequestTask( int _callback)
    	{
    		callback = _callback;
    	}
    	
        @Override
        protected String doInBackground(String... uri) 
        {
            // Runs off the UI thread and performs a single GET of uri[0]. It returns the body only
            // for status 200; any other status or network error gives null.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try 
            {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK)
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // toString decodes the bytes with the platform default charset.
                    responseString = out.toString();
                } 
                else
                {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // Throwing here sends a non-200 status into the IOException catch below, so it
                    // yields null just like a network failure.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
            catch (ClientProtocolException e) 
            {
                // A failed request yields a null result
            }
            catch (IOException e) 
            {
                // A failed request yields a null result
            }
            finally
            {
                // A new client is created for each request, so its connection manager is shut down
                // every time, whether the request succeeded or not.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) 
        {
            super.onPostExecute(result);
            
        	// A failed request gives a null result: say so and end the walk.
        	if (result == null)
        	{
        		Toast.makeText(BestFriendsActivity.this, "The server could not be reached.", Toast.LENGTH_LONG).show();
        		finish();
        		return;
        	}
        	Log.i("Post res:",result);
            // Hands the body, on the UI thread, to the handler chosen at construction; unknown
            // callback values are ignored.
            switch (callback) {
            case GET_STEP:
            	get_step_result(result);
                break;
            case GET_RESULT:
            	get_result_result(result);
                break;
            default: 
                break;
            }
            
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////
  	// 
  	// Facebook Request Dialog
  	//
  	///////////////////////////////////////////////////////////////////////////////////
	  	
    // Invite all chosen best friends with a single request dialog
    void sendAppRequest ()
    {   
    	// Joins the Yes candidates' IDs in answer order with commas. Example: positions [0, 2]
    	// over [111, 222, 333] give "111,333" once the trailing comma is cut. At least one Yes
    	// answer is required, because the cut needs a non-empty string.
    	String 		best = "";
    
    	for ( Integer i : bestFriendPositions )
    	{
    		best = best + friendCanidates.get(i) + ",";
    	}
    	
    	// Remove the last comma
    	best = best.substring(0, best.length()-1);
    	
	    Bundle params = new Bundle();
	    params.putString("title", "Invite Friends");
	    params.putString("message", "invites you to Discover your true friends");
	    // Add all the best friend id's
	    params.putString("to", best );
	    // Text associated with this invite
	    params.putString("data", "bf_android_app");
	    
		// The dialog is tied to the active Facebook session, and its completion listener ignores
		// both the result and any error.
		WebDialog requestsDialog = (
	            new WebDialog.RequestsDialogBuilder(this,
	            		Session.getActiveSession(),
	                    params))
	                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	                    @Override
	                    public void onComplete(Bundle values,
	                        FacebookException error) {
	                    }
	    
	                })
	                .build();
		requestsDialog.show();
    }
	  	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // finishActivity closes any activity this screen started with request code 2.
        finishActivity(2);
    } 
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity(-1);
    }
    
    
}
