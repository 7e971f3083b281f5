/*
 * Drives the Score tab against served game state. Two spinners choose which list of species and
 * player rows the score list shows, and the choice is kept across pause, resume and tab changes.
 * Tapping a row opens a species or user dialog, and per-area species data is requested only when
 * an area is picked. The helpers read a spinner's selected item, flatten the list adapter into a
 * "name score;" string that is compared whole, and tap a row and settle. A Robolectric system
 * property is set before each test and cleared after it, so spinner selection reaches its listener
 * at layout as on a device.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.design.widget.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import eu.obdalia.antdomination.actions.ShowScoreAction;
import eu.obdalia.antdomination.data.ScoreItem;
import eu.obdalia.antdomination.fragments.ChatFragment;
import eu.obdalia.antdomination.ui.BadgeDialog;
import eu.obdalia.antdomination.ui.ChatAddMessageDialog;
import eu.obdalia.antdomination.ui.SpeciesDialog;
import eu.obdalia.antdomination.ui.UserDialog;

public class ScoreTest extends GameFixture {
	/** Spinner.setSelection then tells its listener at layout, as on a device, not at once. */
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void plainSpinners() {
		// Clearing the property keeps real spinner selection from carrying over into later test
		// classes in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	void openScore() {
		activity.findViewById(R.id.mainBottomScore).performClick();
		settle();
	}

	void select(int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		// settle lets the layout pass deliver the selection to its listener and lets any load it
		// starts finish.
		settle();
	}

	String selected(int spinner) {
		return String.valueOf(((Spinner) activity.findViewById(spinner)).getSelectedItem());
	}

	/** The score list's rows (name and score). */
	String rows() {
		ListView list = (ListView) activity.findViewById(R.id.scoreListView);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ScoreItem item = (ScoreItem) list.getAdapter().getItem(i);
			// Each row becomes getNameWithOrder, a space, getScore and a semicolon, so species
			// rows read like "Red ants 90,000;" and player rows carry a "1. " style rank before
			// the name.
			b.append(item.getNameWithOrder()).append(' ').append(item.getScore()).append(';');
		}
		return b.toString();
	}

	void tapRow(int row) {
		((ListView) activity.findViewById(R.id.scoreListView)).getChildAt(row).performClick();
		settle();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Serves a score made now, which opening the tab again shows without loading it anew. */
	void serveScoreOfNow() throws Exception {
		JSONObject state = state();
		// Only the "t" field of the "s" object changes, set to the current time in whole seconds;
		// the rest of the served state stays as state() returns it.
		state.getJSONObject("s").put("t", System.currentTimeMillis() / 1000);
		serve(state);
	}

	@Test
	public void tabLoadsScoreAndSpinnersPickRememberedLists() throws Exception {
		startSignedIn(PLAYER_KEY);
		// Sign-in sends no score request; the first opening of the tab sends exactly one command
		// 17.
		assertTrue(commands(17).isEmpty());
		openScore();
		assertEquals(1, commands(17).size());
		assertTrue(((TextView) activity.findViewById(R.id.scoreTitle)).getText().toString().startsWith("Score of 2025-06-15"));
		assertEquals("World", selected(R.id.scoreSelector1));
		// The World list mixes the top species rows with ranked players.
		assertEquals("Red ants 90,000;Green ants 40,000;Blue ants 20,000;1. Antonia 52,000;2. Bertil 31,000;", rows());
		select(R.id.scoreSelector1, 1);
		assertEquals("Red ants 5,000;1. Antonia 800;", rows());
		select(R.id.scoreSelector1, 3);
		// Position 3 of the first spinner is Players, which lists ranked players only.
		assertEquals("Players", selected(R.id.scoreSelector1));
		assertEquals("1. Antonia 52,000;2. Bertil 31,000;3. Chiara 9,000;", rows());
		select(R.id.scoreSelector1, 2);
		// Picking the country at position 2 fills the second spinner with its areas, starting at
		// All; entry 1 narrows the rows to that area.
		assertEquals("Austria", selected(R.id.scoreSelector1));
		assertEquals("All", selected(R.id.scoreSelector2));
		assertEquals("Red ants 90,000;Green ants 40,000;1. Antonia 52,000;", rows());
		select(R.id.scoreSelector2, 1);
		assertEquals("Red ants 70,000;1. Antonia 52,000;", rows());

		serveScoreOfNow();
		controller.pause();
		controller.resume();
		settle();
		activity.findViewById(R.id.mainBottomMap).performClick();
		settle();
		// After a fresh score is served, a pause and resume, and leaving and reopening the tab,
		// both spinners must come back on the remembered country and area with the same rows.
		openScore();
		assertEquals("Austria", selected(R.id.scoreSelector1));
		assertEquals("Vienna", selected(R.id.scoreSelector2));
		assertEquals("Red ants 70,000;1. Antonia 52,000;", rows());
	}

	@Test
	public void reloadedScoreShowsItsNewRowsInTheChosenLists() throws Exception {
		startSignedIn(PLAYER_KEY);
		openScore();
		select(R.id.scoreSelector1, 2);
		select(R.id.scoreSelector2, 1);
		JSONObject state = state();
		// Raising the w value of the first a1 entry to 75000 makes the reload visible as 75,000 in
		// the area list the spinners still point at.
		state.getJSONObject("s").getJSONArray("a1").getJSONObject(0).put("w", 75000);
		serve(state);
		controller.pause();
		controller.resume();
		settle();
		assertEquals("Vienna", selected(R.id.scoreSelector2));
		assertEquals("Red ants 75,000;1. Antonia 52,000;", rows());
	}

	@Test
	public void speciesRowOpensSpeciesDialogForItsArea() {
		startSignedIn(PLAYER_KEY);
		openScore();
		tapRow(0);
		Dialog dialog = shown(SpeciesDialog.class).getDialog();
		assertEquals("Red ants", text(dialog, R.id.speciesName));
		assertEquals("90000 ants in 40 colonies", text(dialog, R.id.speciesNests));
		assertEquals("100% in Austria (40 colonies)\n", text(dialog, R.id.speciesNestsLocation));
		assertEquals("5 active players, average level 4.5", text(dialog, R.id.speciesActiveUsers));
		// In the World list the species dialog is filled from data already loaded, so no command
		// 38 is sent.
		assertTrue(commands(38).isEmpty());
		dialog.dismiss();

		select(R.id.scoreSelector1, 2);
		select(R.id.scoreSelector2, 1);
		tapRow(0);
		// With a country and an area picked, the same tap sends command 38 whose ss, al and ai
		// fields must be 1, 1 and 4309, and the dialog fills only after settle.
		JSONObject load = commands(38).get(0);
		assertEquals(1, load.optInt("ss"));
		assertEquals(1, load.optInt("al"));
		assertEquals(4309, load.optInt("ai"));
		settle();
		dialog = shown(SpeciesDialog.class).getDialog();
		assertEquals("Red ants", text(dialog, R.id.speciesName));
		assertEquals("70000 ants in 30 colonies", text(dialog, R.id.speciesNests));
		// Each share is on its own line ending in a newline, the last one included.
		assertEquals("71% in Innere Stadt (25 colonies)\n29% in Rest of Vienna (5 colonies)\n", text(dialog, R.id.speciesNestsLocation));
		assertEquals("4 active players, average level 5.0", text(dialog, R.id.speciesActiveUsers));
	}

	@Test
	public void playerRowOpensUserDialogWithBadgesAndTag() {
		startSignedIn(PLAYER_KEY);
		openScore();
		select(R.id.scoreSelector1, 3);
		tapRow(0);
		// Tapping the first player row sends command 31 carrying 1001 in uu before the UserDialog
		// is shown.
		assertEquals(1001, commands(31).get(0).optLong("uu"));
		settle();
		assertEquals("Antonia", text(shown(UserDialog.class).getDialog(), R.id.userName));
		shown(UserDialog.class).dismiss();

		tapRow(1);
		Dialog dialog = shown(UserDialog.class).getDialog();
		assertEquals("Bertil", text(dialog, R.id.userName));
		assertEquals("Level 2 (3000 experience)", text(dialog, R.id.userLevel));
		assertEquals("Austria", text(dialog, R.id.userCountry));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.userSupporter).getVisibility());
		assertTrue(text(dialog, R.id.userSupporter).endsWith("Supporter"));
		TabLayout tabs = (TabLayout) dialog.findViewById(R.id.userTabs);
		// Tab 1 shows the description and tab 2 the badges; child 1 of the badges view opens a
		// BadgeDialog whose current value shows two numbers on two lines.
		tabs.getTabAt(1).select();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.userContentDescription).getVisibility());
		assertEquals("Green", text(dialog, R.id.userDescription));
		tabs.getTabAt(2).select();
		ViewGroup badges = (ViewGroup) dialog.findViewById(R.id.userContentBadges);
		assertEquals(View.VISIBLE, badges.getVisibility());
		badges.getChildAt(1).performClick();
		Dialog badge = shown(BadgeDialog.class).getDialog();
		assertEquals("Warrior", text(badge, R.id.badgeTitle));
		assertEquals("12\n(10)", text(badge, R.id.badgeCurrent));
		badge.dismiss();

		((ListView) dialog.findViewById(R.id.userActions)).getChildAt(0).performClick();
		settle();
		// The first user action switches to the chat fragment and opens the add-message dialog
		// prefilled with an at-sign, the user's name and a space.
		assertTrue(activity.getCurrentFragment() instanceof ChatFragment);
		assertEquals("@Bertil ", text(shown(ChatAddMessageDialog.class).getDialog(), R.id.chatAddMessageText));
	}

	@Test
	public void dominationAreaShowsItsCountryOrAreaList() throws Exception {
		serveScoreOfNow();
		startSignedIn(PLAYER_KEY);
		// The fresh score is served before sign-in; a ShowScoreAction for the dominateCountry
		// entry under key 43 selects that country with All in the second spinner.
		activity.handleAction(new ShowScoreAction(app.getData().dominate.dominateCountry.get(43)));
		settle();
		assertEquals("Austria", selected(R.id.scoreSelector1));
		assertEquals("All", selected(R.id.scoreSelector2));
		assertEquals("Red ants 90,000;Green ants 40,000;1. Antonia 52,000;", rows());

		// For a dominateArea1 entry the first spinner takes its country and the second the area,
		// giving the same rows as picking them by hand.
		activity.handleAction(new ShowScoreAction(app.getData().dominate.dominateArea1.get(4309)));
		settle();
		assertEquals("Austria", selected(R.id.scoreSelector1));
		assertEquals("Vienna", selected(R.id.scoreSelector2));
		assertEquals("Red ants 70,000;1. Antonia 52,000;", rows());
	}
}
