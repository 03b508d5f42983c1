/*
 * Controls entry to the map screen. On first launch it shows a nickname field and registers the
 * device identifier with that nickname on a server. On later launches it asks the server whether
 * the device is blocked. Each path runs an AsyncTask that shows the shared progress dialog, sends
 * its request off the UI thread, and dismisses the dialog before starting mapActivity as a new
 * task that clears this one. The "firstTime" preference, written only after a successful
 * registration, decides which path runs.
 */
package syrivex.pokefind;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends AppCompatActivity {
	ProgressDialog progressBar;
	TextView nicknameView;
	Intent intent;
	Button loginButton;
	String imei, nickname;
	TelephonyManager manager;
	SharedPreferences sharedPref;
	Context con = this;
	SQLiteDatabase mydatabase;
	SharedPreferences.Editor editor;
	String website;
	InterstitialAd mInterstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		// Must run before the preference check below, because it assigns sharedPref.
		declarations();	
		// The default of 0 means no registration has succeeded yet. The visibility set here is
		// what loginClick later tests to choose between registration and the block check.
		if(sharedPref.getInt("firstTime", 0)==0){
			nicknameView.setVisibility(View.VISIBLE); //Get Users Nickname
		}
	}
		
	public void declarations(){
		Context con = this;
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Read once and reused in both request URLs.
		imei = manager.getDeviceId();
		sharedPref = getSharedPreferences("pref",MODE_PRIVATE);
		editor = sharedPref.edit();
		mydatabase = openOrCreateDatabase("database_pokemap",MODE_PRIVATE,null);
		loginButton=findViewById(R.id.loginButton);
		nicknameView= findViewById(R.id.nicknameText);
		// One dialog is shared by both tasks: each shows it in onPreExecute, and every
		// onPostExecute branch dismisses it.
		progressBar = new ProgressDialog(con);
	}
	
	public void loginClick(View v){
		try{
			if(isNetworkAvailable()){
				if(nicknameView.isShown()){
					// An empty entry only shows a toast and sends nothing, but whitespace-only
					// text passes this check.
					if(nicknameView.getText().toString().equalsIgnoreCase("")){ //Check if user has entered any nickname or not
						nicknameView.setText("");
						Toast.makeText(con, "Please Enter a Nickname", Toast.LENGTH_LONG).show();
					}else{
						// Encoded so that spaces and symbols survive as a query parameter; for
						// example, "Ash K" becomes "Ash+K".
						nickname = URLEncoder.encode(nicknameView.getText().toString(),"utf-8"); 
						new firstLogin().execute();
					}
				}else{
					new loginCheck().execute();	//Check if user is blocked from comments or not
				}			
			}else{
				Toast.makeText(con, "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
				Log.d("pokefind_log","here");
			}
		}catch (Exception e){
			Toast.makeText(con, "Error..Please Restart the app", Toast.LENGTH_LONG).show();
		}	
	}
	
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // False when no network is active; being connected does not prove the server is reachable.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	
	public class firstLogin extends AsyncTask<String,Void,Void>{ //updating nickname for first login
		/**
		 * Stays 0 if the request throws, and onPostExecute treats that like any non-200 reply.
		 */
		int code;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progressBar.setTitle("Please Wait");
			progressBar.show(); // display progress bar
		}
		
		@Override
		protected Void doInBackground(String... arg0) {
			try{
				
		        website = "http://pokemap.example/pokemap/newUserlogin.php?imei=" + imei+"&nickName="+nickname;
		        
		        URL url = new URL(website);
				HttpURLConnection httpConnect = (HttpURLConnection) url.openConnection();
				// getResponseCode sends the request; only the status is used and the body is never
				// read.
				code = httpConnect.getResponseCode();
				httpConnect.disconnect();
			}catch (Exception e){		
			}					
			return null;
		}
				
		@Override
		protected void onPostExecute (Void result){
			super.onPostExecute(result);
			// Any non-200 status, or 0 from a failed request, leaves firstTime at 0, so the
			// nickname field appears again on the next launch.
			if(code != HttpURLConnection.HTTP_OK){ //not registered: asked for again
				progressBar.dismiss();
				Toast.makeText(con, "Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
				return;
			}
			editor.putInt("firstTime", 1); //change the value of first time to one, so that the nickname isn't asked for again
			editor.commit();
			// The local RATINGS table is created only on this first-login path, and IF NOT EXISTS
			// makes a repeat run harmless.
			mydatabase.execSQL("CREATE TABLE IF NOT EXISTS RATINGS (LATITUDE DOUBLE,LONGITUDE DOUBLE,RATING INT);");
			progressBar.dismiss();
			intent = new Intent(con,mapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);//start Map Activity
			startActivity(intent);
		}
	}
	
	
	public class loginCheck extends AsyncTask<String,Void,Void>{//If user is blocked from comments
		/**
		 * Stays null when the request fails; the null then throws in onPostExecute and falls into
		 * its catch branch, which shows the connection toast.
		 */
		String status;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progressBar.setTitle("Please Wait");
			progressBar.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try{
				
		        website = "http://pokemap.example/pokemap/loginCheck.php?imei=" + imei;
		
				HttpClient httpClient = new DefaultHttpClient();
		        HttpGet request = new HttpGet(website);
		
		        HttpResponse response = httpClient.execute(request);
		        ResponseHandler<String> responseHandler = new BasicResponseHandler();
		        // BasicResponseHandler returns the body as text for a 2xx status and throws
		        // otherwise, which leaves status null.
		        status = responseHandler.handleResponse(response);
		
			}catch (Exception e){
		        	
			}				
			return null;
		}
			
		@Override
		protected void onPostExecute (Void result){
			super.onPostExecute(result);
			try{
				// Only a body equal to "1" blocks the user; any other text, including an empty
				// body, opens the map.
				if(status.equalsIgnoreCase("1")){ //If User blocked
					progressBar.dismiss();
					// Hiding the button stops further attempts for the rest of this session.
					loginButton.setVisibility(View.INVISIBLE);
					Toast.makeText(con, "Your Account Has Been Blocked",Toast.LENGTH_LONG).show();
				}else{
					progressBar.dismiss();
					intent = new Intent(con,mapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}catch (Exception e){
				progressBar.dismiss();
				Toast.makeText(con, "Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
				Log.d("pokefind_log", String.valueOf(e.getMessage()) );
			}		
		}
	}
}
