/*
 * Drives the chat tab of a signed-in app under Robolectric and checks both what the chat list and
 * dialogs show and which JSON commands the fixture server receives. Small helpers open the tab,
 * switch the channel spinner, read row texts, tap messages and dialog action rows, and post as
 * another player by sending a raw HTTP request to the fixture server. The tests click, then idle
 * or settle the main looper, and only then assert, so that queued UI work and server replies are
 * processed first.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import eu.obdalia.antdomination.actions.ShowUserDialogAction;
import eu.obdalia.antdomination.fragments.ChatFragment;
import eu.obdalia.antdomination.ui.ChatAddMessageDialog;
import eu.obdalia.antdomination.ui.MessageDialog;
import eu.obdalia.antdomination.ui.UserDialog;

public class ChatTest extends GameFixture {
	/**
	 * Signs in with the fixture's player key and switches to the chat tab through the bottom bar,
	 * then settles so the list holds the first fetched messages.
	 */
	void openChat() {
		startSignedIn(PLAYER_KEY);
		activity.findViewById(R.id.mainBottomChat).performClick();
		settle();
	}

	/**
	 * Selecting a spinner item does not run the chat's reaction at once, so the main looper is
	 * idled to run the queued work before rows or the title are read.
	 */
	void channel(int position) {
		((Spinner) activity.findViewById(R.id.chatFilters)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the chat list's rows, joined by "|". */
	String rows() {
		// Only the list's attached child views are read, so the text covers laid-out rows only,
		// and an empty list gives an empty string.
		ListView list = activity.findViewById(R.id.chatListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			sb.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.messageText)).getText());
		return sb.toString();
	}

	/** Taps the chat row at this position and returns the message dialog's action list. */
	ListView tapMessage(int position) {
		ListView list = activity.findViewById(R.id.chatListView);
		// Passes the row view, its position and 0 as the row id straight to the list's item click
		// listener, which opens the message dialog looked up next.
		list.performItemClick(list.getChildAt(position), position, 0);
		return shown(MessageDialog.class).getDialog().findViewById(R.id.messageActions);
	}

	/** Taps a row of a dialog's action list (rows carry their own click listeners). */
	void tapAction(ListView actions, int position) {
		// The rows carry their own click listeners, so the adapter builds a fresh row view and
		// that view is clicked; a performItemClick on the list would not reach those listeners.
		actions.getAdapter().getView(position, null, actions).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String addMessageText() {
		return ((TextView) shown(ChatAddMessageDialog.class).getDialog().findViewById(R.id.chatAddMessageText)).getText().toString();
	}

	/** Another player writes to the public chat from his own app. */
	void post(String key, String text) throws Exception {
		// setDoOutput turns the request into a POST, and the JSON body written below is the whole
		// request.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()).openConnection();
		c.setDoOutput(true);
		// Uses code 29 with the text under m.m, the same shape the add-message test reads back
		// from commands(29); "s" is 0 here, while that test sends 1 from the species channel at
		// spinner position 1.
		JSONObject command = new JSONObject().put("c", 29).put("s", 0).put("m", new JSONObject().put("m", text));
		c.getOutputStream().write(new JSONObject().put("u", new JSONObject().put("k", key))
				.put("c", new JSONArray().put(command)).toString().getBytes("UTF-8"));
		// getResponseCode sends the request and waits for the reply, so the message is on the
		// server before the polling checks start.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void channelsShowPublicSpeciesAndSystemMessages() {
		openChat();
		assertEquals("Public chat", ((TextView) activity.findViewById(R.id.chatTitle)).getText().toString());
		assertEquals("Hello Vienna", rows());
		// Spinner positions map to channels as the asserts show: 0 is public, 1 is the species
		// channel, 2 the system messages.
		channel(1);
		assertEquals("Chat: Red ants", ((TextView) activity.findViewById(R.id.chatTitle)).getText().toString());
		assertEquals("Reds, meet at Stephansplatz", rows());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chatAddMessage).getVisibility());
		channel(2);
		assertEquals("Server restarts at 02:00", rows());
		// Unlike the species channel, the system channel hides the add-message button.
		assertEquals(View.GONE, activity.findViewById(R.id.chatAddMessage).getVisibility());
	}

	@Test
	public void pollsEveryFiveSecondsWhileShownAndNewMessagesAppear() throws Exception {
		openChat();
		// Records how many code-30 commands the server has seen since the tab opened; the test
		// treats these as chat fetches and expects exactly one more after five seconds of
		// main-looper time.
		int fetches = commands(30).size();
		assertTrue(fetches > 0);
		post("key-bertil", "Anyone at the Prater?");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		assertEquals(fetches + 1, commands(30).size());
		assertEquals("Hello Vienna|Anyone at the Prater?", rows());

		// paused and resumed with the same view, as with the screen off and on again, it polls on
		controller.pause();
		controller.resume();
		fetches = commands(30).size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		assertTrue(commands(30).size() > fetches);

		// After switching to the map tab, ten seconds (two poll intervals) must pass without any
		// new code-30 command.
		activity.findViewById(R.id.mainBottomMap).performClick();
		settle();
		fetches = commands(30).size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		settle();
		assertEquals(fetches, commands(30).size());
	}

	@Test
	public void addMessageOnSpeciesChannelSendsItWithTheSpeciesAndShowsIt() throws Exception {
		openChat();
		channel(1);
		activity.findViewById(R.id.chatAddMessage).performClick();
		AlertDialog dialog = (AlertDialog) shown(ChatAddMessageDialog.class).getDialog();
		assertEquals("Message to your species", ((TextView) dialog.findViewById(R.id.chatAddMessageTitle)).getText().toString());
		((TextView) dialog.findViewById(R.id.chatAddMessageText)).setText("Reds to the nest");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The sent message carries the species channel as "s" 1, matching spinner position 1.
		JSONObject sent = commands(29).get(0).getJSONObject("m");
		assertEquals(1, sent.getInt("s"));
		assertEquals("Reds to the nest", sent.getString("m"));
		assertEquals("Reds, meet at Stephansplatz|Reds to the nest", rows());
		// the player's own message offers only copying
		assertEquals(1, tapMessage(1).getAdapter().getCount());
	}

	@Test
	public void messageDialogCopiesShowsUserAndTagsUser() {
		openChat();
		ListView actions = tapMessage(0);
		// Another player's message offers three actions: position 2 copies the text, 1 opens the
		// author's user dialog, and 0 opens the add-message dialog prefilled with a mention, as
		// the three steps below check.
		assertEquals(3, actions.getAdapter().getCount());
		tapAction(actions, 2);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello Vienna", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

		tapAction(tapMessage(0), 1);
		DialogFragment user = shown(UserDialog.class);
		assertEquals("Bertil", ((TextView) user.getDialog().findViewById(R.id.userName)).getText().toString());
		user.dismiss();

		tapAction(tapMessage(0), 0);
		assertEquals("@Bertil ", addMessageText());
	}

	@Test
	public void tagFromUserDialogOnAnotherTabOpensChatWithMention() {
		startSignedIn(PLAYER_KEY);
		activity.findViewById(R.id.mainBottomEvents).performClick();
		settle();
		// opened as a colony's "show owner" opens it
		activity.handleAction(new ShowUserDialogAction(1002, "Bertil", 2));
		settle();
		// Row 0 of the user dialog's actions is the mention; used from the events tab, it switches
		// the current fragment to the chat and prefills the add-message text.
		tapAction((ListView) shown(UserDialog.class).getDialog().findViewById(R.id.userActions), 0);
		assertTrue(activity.getCurrentFragment() instanceof ChatFragment);
		assertEquals("@Bertil ", addMessageText());
	}

	@Test
	public void messageTappedWhileTheDataReloadsShowsItsActionsOnceTheDataArrives() {
		openChat();
		// With the app's data cleared, the message dialog opens without its data and keeps the
		// action list hidden (GONE).
		app.clearData();
		ListView actions = tapMessage(0);
		assertEquals(View.GONE, actions.getVisibility());
		// Handling the activity's dummy load action reloads the data, and after settling the
		// already-open dialog shows its actions without being reopened.
		activity.handleAction(activity.getDummyLoadAction());
		settle();
		assertEquals(View.VISIBLE, actions.getVisibility());
	}
}
