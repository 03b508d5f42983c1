/*
 * When the comments button is clicked, this screen takes the cached GPS fix and fetches the
 * comments stored for that exact latitude and longitude from the pokemap web service on a
 * background thread. It then opens commentsActivity with the nicknames, the comments, the device
 * IMEI and the coordinates as extras. onCreate must run declarations first, because commentsClick
 * uses locationManager and the inner task reads the shared imei and location fields.
 */
package syrivex.pokefind;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class mapActivity extends AppCompatActivity {
	Intent intent;
	String imei;
	TelephonyManager manager;
	LocationManager locationManager;
	/**
	 * Written by commentsClick and then read by getComments in both its background step and its UI
	 * step.
	 */
	Location location;
	Context con = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		declarations();
	}

	public void declarations(){
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = manager.getDeviceId();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	public void commentsClick(View v){
		// Only the cached GPS fix is used, and it is null when no fix has arrived yet. In that
		// case a click only shows a toast and starts nothing.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location == null){
			Toast.makeText(con, "Please Wait For Your Location", Toast.LENGTH_LONG).show();
		}else{
			new getComments().execute();
		}
	}

	public class getComments extends AsyncTask<String,Void,Void>{ //comments of the current place
		/**
		 * Raw response body; it stays null when the request throws.
		 */
		String status;

		@Override
		protected Void doInBackground(String... arg0) {
			try{
				String website = "http://pokemap.example/pokemap/getComments.php?latitude=" + location.getLatitude()+"&longitude="+location.getLongitude();
				// Any failure leaves status null. new JSONArray then throws in onPostExecute, and
				// the catch there turns that into the connection toast.
				status = new BasicResponseHandler().handleResponse(new DefaultHttpClient().execute(new HttpGet(website)));
			}catch (Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute (Void result){
			try{
				// Expects an array of objects that each hold nickname and comment. For example,
				// [{"nickname":"Misty","comment":"Gyarados here"}] puts Misty and Gyarados here at
				// index 0 of the two lists. A missing key throws and ends in the toast instead.
				JSONArray array = new JSONArray(status);
				ArrayList<String> comments = new ArrayList<String>(), nicknames = new ArrayList<String>();
				for(int i = 0; i < array.length(); i++){
					nicknames.add(array.getJSONObject(i).getString("nickname"));
					comments.add(array.getJSONObject(i).getString("comment"));
				}
				intent = new Intent(con,commentsActivity.class);
				intent.putStringArrayListExtra("comments", comments);
				intent.putStringArrayListExtra("nicknames", nicknames);
				// The coordinates travel with the comments so the next screen can post under the
				// same place.
				intent.putExtra("imei", imei);
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra("longitude", location.getLongitude());
				startActivity(intent);
			}catch (Exception e){
				Toast.makeText(con, "Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
