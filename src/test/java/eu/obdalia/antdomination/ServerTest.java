package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import eu.obdalia.antdomination.ui.SplashDialog;

public class ServerTest extends GameFixture {
	@Test
	public void signInLoadsThePlayerIntoTheTopBar() throws Exception {
		app.setStringUserPreference("key", PLAYER_KEY, true);
		controller = Robolectric.buildActivity(DominantActivity.class).setup();
		activity = controller.get();
		DialogFragment splash = shown(SplashDialog.class);
		((android.app.AlertDialog) splash.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answerPicker(Activity.RESULT_OK, pickedAccount("antonia@example.org"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getData() != null && app.getData().getUser() != null;
			}
		});
		assertFalse(commands(16).isEmpty());
		assertEquals("idtoken-antonia@example.org", server.requests().get(0).getJSONObject("u").optString("atoken"));
		assertTrue(((TextView) activity.findViewById(R.id.mainTopUserinfo)).getText().toString().contains("Antonia"));
		assertEquals("10", ((TextView) activity.findViewById(R.id.mainTopLevel)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.mainTopInventory)).getText().length() > 0);
	}

	@Test
	public void replyWithOtherStatusThan200IsNotUsed() throws IOException {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		failing.start();
		System.setProperty("server", "http://127.0.0.1:" + failing.getAddress().getPort());
		try {
			startSignedIn(PLAYER_KEY);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals("NETWORK Error code:503", ShadowToast.getTextOfLatestToast());
			assertNull(app.getData());
			assertFalse(app.getActionQueue().isEmpty());
		} finally {
			failing.stop(0);
		}
	}
}
