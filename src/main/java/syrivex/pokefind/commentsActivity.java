/*
 * Shows the comments received for one map location and lets the user post a new one. The starting
 * intent supplies the comment and nickname lists, the device identifier and the coordinates. The
 * adapter is built over those same list objects, so sendComment edits them directly and then
 * refreshes the list. A posted comment appears at once under "You" and is removed again if the
 * server does not answer with status 200.
 */
package syrivex.pokefind;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class commentsActivity extends AppCompatActivity {
	ListView listView;
	CustomAdapter2 customAdapter2;
	Intent intent;
	ArrayList<String> comments = new ArrayList<String>(), nicknames = new ArrayList<String>(); //Received from previous Activity
	EditText commentText;
	ProgressDialog progressDialog;
	SharedPreferences sharedPref;
	SharedPreferences.Editor editor;
	Dialog pikachatDialog;
	Context con = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		intent = getIntent(); //Getting all data from previous activity
		// declarations reads the intent field, so the intent must be assigned first.
		declarations();
		
		listView.setAdapter(customAdapter2); //Displaying all received comments on list view
		
		// The dialog shows only on the first open, and the flag is saved right away in the same
		// "pref" file that MainActivity uses.
		if(sharedPref.getInt("pikachat",0)==0){ //Displaying Pikachat Dialog
			pikachatDialog.show();
			editor.putInt("pikachat",1);
			editor.commit();
		}
		
	}
	public void declarations(){ //initializing all variables
		AdView mAdView = findViewById(R.id.commentsadView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		comments = intent.getStringArrayListExtra("comments");
		nicknames = intent.getStringArrayListExtra("nicknames");
		listView = findViewById(R.id.listView);
		customAdapter2 =  new CustomAdapter2(con, nicknames, comments);
		progressDialog= new ProgressDialog(this);
		commentText= findViewById(R.id.commentText);
		sharedPref = getSharedPreferences("pref",MODE_PRIVATE);
		editor = sharedPref.edit();
		pikachatDialog = new Dialog(this);
		pikachatDialog.setContentView(R.layout.pikachat_dialog);
	}
		
	public void sendComment(View v){
		new sendComment().execute();
	}
	
	public class sendComment extends AsyncTask<String,Void,Void>{//On Post Comment Button
		/**
		 * comment holds the URL-encoded form for the request, and text holds the raw form used to
		 * find the row again.
		 */
		String comment = "", text;
		int code;
		@Override
		protected void onPreExecute(){
			try{
				// Runs on the UI thread before the request, so the field and the list can be
				// touched here; an empty entry is still posted.
				text = commentText.getText().toString();
				comment = URLEncoder.encode(text,"utf-8");
				// One entry goes into each list, so the two stay aligned by index for the adapter.
				nicknames.add("You");
				comments.add(text);//Adding comment text to list
				commentText.setText("");
				customAdapter2.notifyDataSetChanged();
			}catch (Exception e){
				
			}
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try{
				
		        // If a coordinate extra is missing, the request carries 0.0 for it.
		        String website = "http://pokemap.example/pokemap/setComment.php?imei=" + intent.getStringExtra("imei")+"&latitude="+intent.getDoubleExtra("latitude",0)+"&longitude="+intent.getDoubleExtra("longitude",0)+"&comment="+comment;
		        
		        URL url = new URL(website);
				HttpURLConnection httpConnect = (HttpURLConnection) url.openConnection();
				code = httpConnect.getResponseCode();
				httpConnect.disconnect();
			}catch (Exception e){		
			}					
			return null;
		}

		@Override
		protected void onPostExecute (Void result){
			// A failed request leaves code at 0, so it is handled like any non-200 status.
			if(code != HttpURLConnection.HTTP_OK){ //not sent: taken off the list
				// lastIndexOf finds the newest copy of the text, so a repeated comment loses its
				// latest row; for example, with comments [a, b, a] the row is 2.
				int row = comments.lastIndexOf(text);
				nicknames.remove(row);
				comments.remove(row);
				customAdapter2.notifyDataSetChanged();
				Toast.makeText(con, "Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void thanksClick(View v){
		pikachatDialog.dismiss();
	}
	
	public void downloadClick(View v){
		try{
			// Opens the store app's page for the package, and falls back to the web page when no
			// app can handle that link.
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.chatapp")));
		}catch (ActivityNotFoundException e){
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.example.chatapp")));
		}
	}
}
