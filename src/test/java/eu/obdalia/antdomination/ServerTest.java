/*
 * Checks first contact with the game server: after sign-in a command 16 request reaches it and the
 * reply fills the top bar. When every request is answered with status 503 and no body, the app
 * keeps no data, leaves the action queued and shows a toast with the status code.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

public class ServerTest extends GameFixture {
	@Test
	public void firstLoadReachesTheServerAndItsReplyTheTopBar() {
		startSignedIn(PLAYER_KEY);
		assertFalse(commands(16).isEmpty());
		assertTrue(((TextView) activity.findViewById(R.id.mainTopUserinfo)).getText().toString().contains("Antonia"));
		assertEquals("10", ((TextView) activity.findViewById(R.id.mainTopLevel)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.mainTopInventory)).getText().length() > 0);
	}

	@Test
	public void replyWithOtherStatusThan200IsNotUsed() throws IOException {
		serveInstead(new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A length of -1 makes the HTTP server send the headers with no response body.
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		startSignedIn(PLAYER_KEY);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The toast is polled for before its exact text is checked, because the failed reply
		// arrives after startSignedIn returns.
		assertEquals("NETWORK Error code:503", ShadowToast.getTextOfLatestToast());
		assertNull(app.getData());
		assertFalse(app.getActionQueue().isEmpty());
	}
}
