package eu.obdalia.antdomination;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import gameserver.GameServer;

/** Runs the app as DominantActivity joins it against the game server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameFixture {
	/** A registered player of the stand-in's state: Antonia, species 1, near CENTER. */
	public static final String PLAYER_KEY = "key-antonia";
	public static final double LAT = 48.2082, LNG = 16.3738;

	protected GameServer server;
	private HttpServer other;
	protected DominantApplication app;
	protected ActivityController<DominantActivity> controller;
	protected DominantActivity activity;

	@Before
	public void startServer() throws Exception {
		serve("stubs/gameserver/state.json");
		app = (DominantApplication) RuntimeEnvironment.getApplication();
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() {
		// A request still running would go on into the next test, which shares AsyncTask's serial executor.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !app.actionRunning;
			}
		});
		server.stop();
		if (other != null)
			other.stop(0);
		System.clearProperty("server");
	}

	/** Starts the game server stand-in with this state and points the app at it. */
	protected void serve(String stateFile) throws Exception {
		server = GameServer.start(0, stateFile);
		System.setProperty("server", "http://127.0.0.1:" + server.getPort());
	}

	/** The stand-in's state as it ships. */
	protected static JSONObject state() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gameserver/state.json")), "UTF-8"));
	}

	/** Serves this state from now on, in place of the one served. */
	protected void serve(JSONObject state) throws Exception {
		File file = File.createTempFile("state", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), state.toString().getBytes("UTF-8"));
		server.stop();
		serve(file.getPath());
	}

	/** Answers the app's requests with this handler instead of the stand-in, until the test ends. */
	protected void serveInstead(HttpHandler handler) throws IOException {
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", handler);
		other.start();
		System.setProperty("server", "http://127.0.0.1:" + other.getAddress().getPort());
	}

	/** The answer of the account picker that the sign-in intent opens. */
	public static Intent pickedAccount(String email) {
		return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
	}

	/** Starts the activity as a player who signed in before, on the installation that has this key. */
	protected DominantActivity startSignedIn(String key) {
		app.setStringUserPreference("key", key, true);
		GoogleSignIn.getSignedInAccountFromIntent(pickedAccount("player@example.org"));
		controller = Robolectric.buildActivity(DominantActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	private int fixes;

	/** Gives the device a GPS fix, ten seconds after the last one (the location updates pass on at most one a second). */
	protected void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(++fixes * 10000000000L);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected boolean waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (condition.call())
					return true;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	/** Lets queued actions reach the server and their replies the screen. */
	protected void settle() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !app.actionRunning && app.getActionQueue().isEmpty();
			}
		});
		ShadowLooper.idleMainLooper();
	}

	/** Answers the sign-in request the way the account picker does, while the activity is covered by it. */
	protected void answerPicker(int resultCode, Intent result) {
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1005, picker.requestCode);
		controller.pause();
		shadowOf(activity).receiveResult(picker.intent, resultCode, result);
		controller.resume();
		ShadowLooper.idleMainLooper();
	}

	/** Every command the server received with this command number, oldest first. */
	protected List<JSONObject> commands(int c) {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject request : server.requests()) {
			JSONArray cs = request.optJSONArray("c");
			for (int i = 0; cs != null && i < cs.length(); i++)
				if (cs.optJSONObject(i).optInt("c") == c)
					result.add(cs.optJSONObject(i));
		}
		return result;
	}

	/** The AlertDialog of the dialog shown under its class name, or null. */
	protected AlertDialog alert(Class<? extends DialogFragment> type) {
		DialogFragment fragment = shown(type);
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	/** The text of the view with this id below root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The fragment or dialog shown under its class name, or null. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T shown(Class<T> type) {
		ShadowLooper.idleMainLooper();
		return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
	}
}
