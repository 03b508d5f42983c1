// Stand-in for appcompat-v7's AppCompatActivity (not servable to Maven): only what the app calls.
package android.support.v7.app;

import android.app.Activity;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {
	/**
	 * Sets framework bar, unlike appcompat.
	 */
	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
