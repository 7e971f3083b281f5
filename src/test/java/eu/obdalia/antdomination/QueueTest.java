/*
 * Tests the action queue against the local game server. Actions made while offline stay queued
 * until a connectivity broadcast arrives. Actions the stopped server never answers end in the
 * blocked-actions dialog, where they are dropped or retried. A reply that is not readable data
 * opens the crash dialog, and after it queued actions are no longer sent. The helpers read
 * NetworkChangeReceiver's enabled state, wait for a toast with a given localized text, and drive
 * the Score tab into the blocked state both blocking steps start from.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.ChatFetchAction;
import eu.obdalia.antdomination.actions.LoadAction;
import eu.obdalia.antdomination.actions.LoadScoreAction;
import eu.obdalia.antdomination.network.NetworkChangeReceiver;
import eu.obdalia.antdomination.ui.BlockedActionsDialog;
import eu.obdalia.antdomination.ui.CrashDialog;
import gameserver.GameServer;

public class QueueTest extends GameFixture {
	int receiverState() {
		// The offline test expects this setting to be enabled while there is no network and
		// disabled again once the network is back.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NetworkChangeReceiver.class));
	}

	boolean toastShown(final int text) {
		// The toast can come from a background step, so the match is checked through waitFor
		// rather than read once, and it is compared with the app's localized string for the
		// resource.
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getLocalizedString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void offlineActionsAreKeptUntilTheNetworkComesBack() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is saved before being cleared so it can be restored later; with it
		// null, start-up runs with no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.setStringUserPreference("key", PLAYER_KEY, true);
		GoogleSignIn.getSignedInAccountFromIntent(pickedAccount("player@example.org"));
		// The key preference and a picked account are set by hand and the activity is built with
		// setup(), so the whole start-up happens offline.
		controller = Robolectric.buildActivity(DominantActivity.class).setup();
		activity = controller.get();
		assertTrue(toastShown(R.string.networkDisabled));
		// The start-up load stays queued, the receiver is switched on to wait for connectivity,
		// and the server has seen no request.
		assertTrue(app.getActionQueue().get(0) instanceof LoadAction);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		assertTrue(server.requests().isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Restoring the network alone changes nothing; the connectivity broadcast is what lets the
		// receiver react, after which it is disabled and exactly one command 16 request reaches
		// the server.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(toastShown(R.string.networkEnabled));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
		settle();
		assertEquals(1, commands(16).size());
		assertNotNull(app.getData().getUser());
	}

	/** Taps the Score tab, which asks for the score, with the server stopped; returns the blocked-actions dialog. */
	AlertDialog scoreBlocked() {
		activity.findViewById(R.id.mainBottomMap).performClick();
		activity.findViewById(R.id.mainBottomScore).performClick();
		// The stopped server never answers the score request, so the dialog appears only later and
		// is polled for; its list must hold exactly one LoadScoreAction.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(BlockedActionsDialog.class) != null;
			}
		}));
		AlertDialog dialog = (AlertDialog) shown(BlockedActionsDialog.class).getDialog();
		ListView list = (ListView) dialog.findViewById(R.id.blockedActionActions);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0) instanceof LoadScoreAction);
		return dialog;
	}

	@Test
	public void actionsWithoutAnswerAreBlockedThenCancelledOrRetried() throws Exception {
		startSignedIn(PLAYER_KEY);
		// The port is kept so a new server can be started for the retry at the same address.
		int port = server.getPort();
		server.stop();
		// The negative button drops the blocked action: afterwards the queue is empty and the
		// dialog is gone.
		scoreBlocked().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(app.getActionQueue().isEmpty());
		assertNull(shown(BlockedActionsDialog.class));

		AlertDialog dialog = scoreBlocked();
		// The server is restarted before the positive button retries, so the retried action is
		// answered with one command 17 request and score data.
		server = GameServer.start(port, "stubs/gameserver/state.json");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, commands(17).size());
		assertNotNull(app.getData().getScore());
	}

	@Test
	public void unreadableReplyOpensTheCrashDialog() throws Exception {
		startSignedIn(PLAYER_KEY);
		final StringBuilder page = new StringBuilder("<html><body>Service down");
		// " down" is appended until the page reaches at least 300 characters, so the crash
		// message, which is expected to hold only the first 200 characters followed by a newline,
		// shows that the reply was cut.
		while (page.length() < 300)
			page.append(" down");
		// Request bodies are added from the server thread while the test thread reads them, hence
		// the concurrent list; its size later shows that no further request was sent.
		final List<String> bodies = new CopyOnWriteArrayList<>();
		serveInstead(new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// With the \A delimiter, Scanner returns the whole request body as a single token.
				bodies.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
				byte[] reply = page.toString().getBytes("UTF-8");
				// Status 200 with the exact byte length means the failure comes from the content,
				// not the transport.
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		activity.findViewById(R.id.mainBottomScore).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for actionRunning to drop as well as for the dialog keeps the next steps
				// from overlapping the failed action.
				return shown(CrashDialog.class) != null && !app.actionRunning;
			}
		}));
		AlertDialog dialog = (AlertDialog) shown(CrashDialog.class).getDialog();
		String message = ((TextView) dialog.findViewById(R.id.crashMessage)).getText().toString();
		assertTrue(message.contains("Error Parsing: Antonia got data from server: " + page.substring(0, 200) + "\n"));

		int sent = bodies.size();
		activity.findViewById(R.id.mainBottomChat).performClick();
		ShadowLooper.idleMainLooper();
		boolean chatKept = false;
		// After the crash, tapping Chat still queues a ChatFetchAction, but nothing runs and the
		// server receives no new body.
		for (Action action : app.getActionQueue())
			chatKept |= action instanceof ChatFetchAction;
		assertTrue(chatKept);
		assertFalse(app.actionRunning);
		assertEquals(sent, bodies.size());

		// Copy must put exactly the shown message on the clipboard.
		dialog.findViewById(R.id.crashCopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The neutral button clears the crashed flag, drops the game data and finishes the
		// activity.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(app.crashed);
		assertNull(app.getData());
		assertTrue(activity.isFinishing());
	}
}
