/*
 * Robolectric tests that drive the app's screens against the in-memory PokemapServer and check
 * toasts, started activities, server records, preferences and the database. The helpers combine:
 * start sets the shadow IMEI before building a screen, and login types a nickname, clicks, then
 * waits until the progress dialog closes. comments builds commentsActivity from hand-made extras,
 * post sends a comment and waits until the server holds it, and row renders one list row as text.
 * The server and its static stores are shared across tests. A test that calls serverDown relies on
 * the next @Before, or an explicit startServer, to bring it back.
 */
package syrivex.pokefind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import pokemap.PokemapServer;

@RunWith(RobolectricTestRunner.class)
public class PokefindTest {
	Application app = RuntimeEnvironment.getApplication();
	Intent launch = app.getPackageManager().getLaunchIntentForPackage("syrivex.pokefind");

	@Before
	public void startServer() throws Exception {
		// The server starts only if none is running. Its argument "666" is the one blocked IMEI,
		// which returningLoginOpensMapUnlessBlocked depends on.
		if (PokemapServer.server == null) PokemapServer.main(new String[] {"666"});
	}

	void serverDown() {
		PokemapServer.server.stop(0);
		PokemapServer.server = null;
	}

	/**
	 * Polls up to 1000 times, 10 ms apart (about 10 seconds), running queued main-looper work each
	 * time so results posted back to the UI thread get delivered. On timeout it returns quietly
	 * and leaves the failure to the assertions that follow.
	 */
	void idleUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	<T extends Activity> T start(Class<T> screen, String imei, Intent intent) {
		// Set before the screen is built, so a screen that reads the device ID while it is being
		// created gets this IMEI.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	MainActivity login(String imei, String nickname) throws Exception {
		MainActivity a = start(MainActivity.class, imei, launch);
		a.nicknameView.setText(nickname);
		a.loginButton.performClick();
		idleUntil(() -> !a.progressBar.isShowing());
		return a;
	}

	String opened(Activity a) {
		// Taking the intent consumes it, so a second call sees the next one or null.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	commentsActivity comments(String imei, double latitude, String... rows) {
		ArrayList<String> nicknames = new ArrayList<>(), comments = new ArrayList<>();
		// rows alternate nickname and comment. For example, ("Ash","hi","Gary","smell ya") gives
		// nicknames [Ash, Gary] and comments [hi, smell ya]. An odd count throws on rows[i + 1].
		for (int i = 0; i < rows.length; i += 2) {
			nicknames.add(rows[i]);
			comments.add(rows[i + 1]);
		}
		// Longitude is always 2.5, so the server's place key becomes the latitude plus ",2.5". For
		// example, latitude 3 becomes "3.0,2.5".
		return start(commentsActivity.class, imei, new Intent().putExtra("imei", imei).putExtra("latitude", latitude).putExtra("longitude", 2.5)
				.putStringArrayListExtra("nicknames", nicknames).putStringArrayListExtra("comments", comments));
	}

	void post(commentsActivity a, String text, String imei, String place) throws Exception {
		// Waits on the server's store rather than the UI. It then checks that the first record
		// added after the call is exactly IMEI, place key and text.
		int before = PokemapServer.comments.size();
		a.commentText.setText(text);
		a.sendComment(null);
		idleUntil(() -> PokemapServer.comments.size() > before);
		assertArrayEquals(new String[] {imei, place, text}, PokemapServer.comments.get(before));
	}

	String row(commentsActivity a, int position) {
		View row = a.customAdapter2.getView(position, null, a.listView);
		// Nothing is inserted between the two texts, so the " : " in the expected values must come
		// from the row's own views.
		return ((TextView) row.findViewById(R.id.nicknameListview)).getText() + "" + ((TextView) row.findViewById(R.id.commentListView)).getText();
	}

	@Test
	public void launcherOpensLoginThatAsksForNickname() throws Exception {
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity a = login("100", "");
		assertTrue(a.nicknameView.isShown());
		assertEquals("Please Enter a Nickname", ShadowToast.getTextOfLatestToast());
		assertNull(opened(a));
	}

	@Test
	public void firstLoginRegistersNicknameAndOpensMap() throws Exception {
		// With the server down, the first login must open nothing, and a fresh start must still
		// show the nickname field.
		serverDown();
		assertNull(opened(login("101", "Ash K")));
		assertTrue(start(MainActivity.class, "101", launch).nicknameView.isShown());
		startServer();
		assertEquals(mapActivity.class.getName(), opened(login("101", "Ash K")));
		assertEquals("Ash K", PokemapServer.nicknames.get("101"));
		// firstTime=1 in "pref" is what hides the nickname field later. The query only proves the
		// RATINGS table was created, because it throws if the table is missing.
		assertEquals(1, app.getSharedPreferences("pref", 0).getInt("firstTime", 0));
		app.openOrCreateDatabase("database_pokemap", 0, null).rawQuery("SELECT LATITUDE, LONGITUDE, RATING FROM RATINGS", null).close();
		assertFalse(start(MainActivity.class, "101", launch).nicknameView.isShown());
	}

	@Test
	public void returningLoginOpensMapUnlessBlocked() throws Exception {
		// Marks the device as already registered, so the nickname is not needed.
		app.getSharedPreferences("pref", 0).edit().putInt("firstTime", 1).commit();
		assertEquals(mapActivity.class.getName(), opened(login("102", "")));
		MainActivity blocked = login("666", "");
		assertNull(opened(blocked));
		assertEquals(View.INVISIBLE, blocked.loginButton.getVisibility());
		assertEquals("Your Account Has Been Blocked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkSendsNothing() throws Exception {
		// With no active network, login must only show a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity a = login("103", "Brock");
		assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
		assertNull(opened(a));
	}

	@Test
	public void mapOpensCommentsOfCurrentPlace() throws Exception {
		PokemapServer.nicknames.put("104", "Misty");
		PokemapServer.comments.add(new String[] {"104", "48.75,2.5", "Gyarados here"});
		// No intent and no simulated location yet, so the first click must only show a toast.
		mapActivity map = start(mapActivity.class, "105", null);
		map.commentsClick(null);
		assertEquals("Please Wait For Your Location", ShadowToast.getTextOfLatestToast());
		assertNull(opened(map));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.75);
		here.setLongitude(2.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		map.commentsClick(null);
		// Peeking leaves the intent in place so that the next line can take it and build the
		// comments screen from it.
		idleUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
		commentsActivity c = start(commentsActivity.class, "105", shadowOf(map).getNextStartedActivity());
		assertEquals(1, c.listView.getCount());
		assertEquals("Misty : Gyarados here", row(c, 0));
		// The post must store the same key the map query matched, "48.75,2.5".
		post(c, "Me", "105", "48.75,2.5");
	}

	@Test
	public void commentsScreenListsCommentsAndAsksOnceForChatApp() {
		commentsActivity a = comments("106", 1, "Ash", "hi", "Gary", "smell ya");
		assertNotNull(a.getActionBar());
		assertEquals("Ash : hi", row(a, 0));
		assertEquals("Gary : smell ya", row(a, 1));
		assertTrue(a.pikachatDialog.isShowing());
		a.thanksClick(null);
		assertFalse(a.pikachatDialog.isShowing());
		// A second screen for the same IMEI must not show the dialog again.
		assertFalse(comments("106", 1).pikachatDialog.isShowing());
	}

	@Test
	public void downloadOpensStorePageOrWebPage() {
		commentsActivity a = comments("107", 1);
		a.downloadClick(null);
		// Without activity checks, the market URI is started as is. After checkActivities(true),
		// an intent that nothing resolves fails to start, so registering a resolver only for the
		// web URL exercises the fallback.
		assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.chatapp"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		a.downloadClick(null);
		assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void postedCommentIsListedClearedAndSent() throws Exception {
		// Latitude 3 makes the place key "3.0,2.5".
		commentsActivity a = comments("108", 3);
		post(a, "Pikachu spotted", "108", "3.0,2.5");
		assertEquals("You : Pikachu spotted", row(a, 0));
		assertEquals("", a.commentText.getText().toString());
		serverDown();
		a.commentText.setText("Lost");
		a.sendComment(null);
		// The toast count includes every toast since the test began, so this relies on the first
		// post showing none.
		idleUntil(() -> ShadowToast.shownToastCount() > 0);
		// The comment that failed to send is not added, so the list keeps only the first one.
		assertEquals(1, a.listView.getCount());
		assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
	}
}
