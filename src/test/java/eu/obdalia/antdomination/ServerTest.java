package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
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
