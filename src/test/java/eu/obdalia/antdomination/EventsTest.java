/*
 * Checks the events tab: its list, the filter, loading older events, the event dialogs that pop up
 * at sign in, and the actions those dialogs offer. Helpers scroll the list so a row has a child
 * view, gather EventDialog fragments in the fragment manager's order, and click an action row by
 * its text. Commands recorded by the fixture server confirm loading older events and marking
 * events read.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.ui.ColonyDialog;
import eu.obdalia.antdomination.ui.EventDialog;
import eu.obdalia.antdomination.ui.UserDialog;

public class EventsTest extends GameFixture {
	ListView openEvents() {
		activity.findViewById(R.id.mainBottomEvents).performClick();
		ShadowLooper.idleMainLooper();
		return (ListView) activity.findViewById(R.id.eventsListView);
	}

	/** Scrolls the row at this position into view and returns it. */
	View row(ListView list, int position) {
		// setSelection scrolls the row into view, and the child index is the position minus the
		// first visible position, since only visible rows have child views.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	String rowText(ListView list, int position) {
		return text(row(list, position), R.id.eventDescription);
	}

	/** The open event dialogs, oldest first. */
	List<AlertDialog> eventDialogs() {
		ShadowLooper.idleMainLooper();
		List<AlertDialog> dialogs = new ArrayList<>();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof EventDialog)
				dialogs.add((AlertDialog) ((EventDialog) f).getDialog());
		return dialogs;
	}

	List<String> titles(List<AlertDialog> dialogs) {
		List<String> titles = new ArrayList<>();
		for (AlertDialog dialog : dialogs)
			titles.add(text(dialog.getWindow().getDecorView(), R.id.eventTitle));
		return titles;
	}

	/** Opens the event in this row and picks its action with this text. */
	void pickAction(ListView list, int position, String action) {
		row(list, position).performClick();
		List<AlertDialog> dialogs = eventDialogs();
		// Works on the last dialog collected; every action row whose text matches is clicked,
		// because the loop does not stop at the first.
		ViewGroup actions = (ViewGroup) dialogs.get(dialogs.size() - 1).findViewById(R.id.eventActions);
		for (int i = 0; i < actions.getChildCount(); i++)
			if (text(actions.getChildAt(i), R.id.commandText1).equals(action))
				actions.getChildAt(i).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eventsTabListsFiltersAndLoadsOlderEvents() throws Exception {
		startSignedIn(PLAYER_KEY);
		ListView list = openEvents();
		// Six rows: the load-older row at position 0, then the events; filter 5 keeps the load row
		// and two events.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Load older events", rowText(list, 0));
		assertEquals("Welcome to the test server", rowText(list, 1));
		assertEquals("You reached level 10", rowText(list, 5));

		Spinner filter = (Spinner) activity.findViewById(R.id.eventsFilter);
		filter.setSelection(5);
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Load older events", rowText(list, 0));
		assertEquals("You received a badge", rowText(list, 1));
		filter.setSelection(0);
		ShadowLooper.idleMainLooper();

		// Clicking the load row sends code 40 with "e" 101, and the list grows to 8 rows with
		// older events inserted above, so the first event moves from row 1 to row 3.
		row(list, 0).performClick();
		settle();
		assertEquals(101, commands(40).get(0).getLong("e"));
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("You reached your first level", rowText(list, 0));
		assertEquals("You founded the colony Red Outpost", rowText(list, 2));
		assertEquals("Welcome to the test server", rowText(list, 3));

		// the same fragment with a new view lists the events again
		Fragment events = activity.getCurrentFragment();
		// Detaching and attaching the same fragment rebuilds its view, and commitNow applies each
		// transaction before the next line runs.
		activity.getSupportFragmentManager().beginTransaction().detach(events).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(events).commitNow();
		list = (ListView) activity.findViewById(R.id.eventsListView);
		assertEquals(8, list.getAdapter().getCount());
	}

	@Test
	public void olderEventsMergeIntoDataThatHoldsNoEvents() throws Exception {
		startSignedIn(PLAYER_KEY);
		// Data holding only "r" merges data with the "eo" array of the server state's first
		// player, and all three older events must end up in it.
		Data data = new Data(new JSONObject().put("r", 1));
		data.merge(new Data(new JSONObject().put("r", 1).put("eo", state().getJSONArray("players").getJSONObject(0).getJSONArray("eo"))));
		assertEquals(3, data.getEvents().size());
	}

	@Test
	public void eventDialogShowsTheEventAndItsActionsAndOkMarksItRead() throws Exception {
		startSignedIn(PLAYER_KEY);
		// Two unread events in the reply, one of them summarisable: a dialog each, none marked read.
		assertEquals(Arrays.asList("You reached level 10", "Animal at Red Outpost: Spider"), titles(eventDialogs()));
		// Right after sign in, no code-21 command has been sent, so no event has been marked read.
		assertTrue(commands(21).isEmpty());
		for (AlertDialog dialog : eventDialogs())
			dialog.dismiss();

		ListView list = openEvents();
		// The attack event's dialog has three action rows and hides its positive button.
		row(list, 2).performClick();
		AlertDialog dialog = eventDialogs().get(0);
		assertEquals("Bertil attacked Red Home", text(dialog.getWindow().getDecorView(), R.id.eventTitle));
		assertEquals("Warriors attacked the colony.", text(dialog.getWindow().getDecorView(), R.id.eventDescription));
		assertEquals(R.drawable.action_attack, shadowOf(((ImageView) dialog.findViewById(R.id.eventImage)).getDrawable()).getCreatedFromResId());
		assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.eventActions)).getChildCount());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.dismiss();

		pickAction(list, 2, "Show player");
		assertEquals(1002L, shown(UserDialog.class).getArguments().get("uid"));
		// Choosing an action closes the event dialog.
		assertTrue(eventDialogs().isEmpty());
		pickAction(list, 2, "Show colony");
		assertEquals(3001L, shown(ColonyDialog.class).getArguments().get("id"));
		pickAction(list, 2, "Show colony on map");
		// The map is fetched through its async callback, and idling the looper delivers it before
		// the camera target is compared with the colony's coordinates.
		final GoogleMap[] map = new GoogleMap[1];
		((MapView) activity.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		ShadowLooper.idleMainLooper();
		assertEquals(new LatLng(48.209, 16.3738), map[0].getCameraPosition().target);

		list = openEvents();
		row(list, 5).performClick();
		// This event's dialog shows its OK button, and pressing it sends code 21 with "e" 105.
		eventDialogs().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(105, commands(21).get(0).getLong("e"));
	}

	@Test
	public void moreThanTwoSummarisableUnreadEventsPopUpAsOneSummaryMarkedRead() throws Exception {
		// With this key, one message event pops up alone, the summarisable unread events arrive as
		// a single Summary dialog with counts, and all three are sent as read in order 201, 202,
		// 203.
		startSignedIn("key-chiara");
		List<AlertDialog> dialogs = eventDialogs();
		assertEquals(Arrays.asList("Message from the game", "Summary"), titles(dialogs));
		assertEquals("Blue ants, welcome", text(dialogs.get(0).getWindow().getDecorView(), R.id.eventDescription));
		assertEquals("2 attacks\n1 animals appeared\nOpen the events tab for details.",
				text(dialogs.get(1).getWindow().getDecorView(), R.id.eventDescription));
		settle();
		List<Long> read = new ArrayList<>();
		for (JSONObject command : commands(21))
			read.add(command.getLong("e"));
		assertEquals(Arrays.asList(201L, 202L, 203L), read);
	}
}
