/*
 * Exercises the colonies tab: its list of controlled colonies, the sort spinner with its reverse
 * toggle, filters built through a chain of dialogs, and the command center dialog that sends
 * orders for colonies. Helpers sign in next to a colony, force a fixed layout on the list so its
 * rows exist as child views, and find, type into or tap views inside alert dialogs looked up by
 * their fragment type. Results are checked from row texts, view states, toasts and the JSON
 * commands the fixture server recorded.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.obdalia.antdomination.ui.ColoniesFilterAddDialog;
import eu.obdalia.antdomination.ui.ColoniesFilterDialog;
import eu.obdalia.antdomination.ui.ColoniesFilterEditAbsoluteDialog;
import eu.obdalia.antdomination.ui.ColoniesFilterEditOptionsDialog;
import eu.obdalia.antdomination.ui.ColoniesFilterEditRelativeDialog;
import eu.obdalia.antdomination.ui.ColonyDialog;
import eu.obdalia.antdomination.ui.CommandCenterDialog;

public class ColoniesTabTest extends GameFixture {
	/**
	 * The only two orders the player's two colonies can appear in, used as expected sort results.
	 */
	static final List<String> HOME_FIRST = Arrays.asList("Red Home", "Red Outpost"), OUTPOST_FIRST = Arrays.asList("Red Outpost", "Red Home");

	/** Signs in beside Red Outpost, waits for the colonies and opens the colonies tab. */
	void openTab() {
		startSignedIn(PLAYER_KEY);
		fix(48.2078, 16.3752);
		// The tab is opened only after the data holds colony data and the user, so the rows read
		// afterwards are built from complete data.
		waitFor(() -> app.getData() != null && app.getData().hasColonyData() && app.getData().getUser() != null);
		activity.findViewById(R.id.mainBottomColonies).performClick();
		ShadowLooper.idleMainLooper();
	}

	ListView list() {
		ShadowLooper.idleMainLooper();
		// A ListView creates row views only during layout, so the list is measured and laid out at
		// a fixed 480 by 2000 pixels before its children are read; without this, getChildCount can
		// be zero.
		ListView list = activity.findViewById(R.id.nestsListView);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	List<String> rows() {
		ListView list = list();
		List<String> names = new ArrayList<>();
		// Collects the first text of each laid-out row, which the tests compare with colony names.
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(text(list.getChildAt(i), R.id.colonyText1));
		return names;
	}

	void click(Class<? extends DialogFragment> type, int id) {
		alert(type).findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	void press(Class<? extends DialogFragment> type, int button) {
		alert(type).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row of a dialog's list whose text ends with the given text. */
	void tapRow(Class<? extends DialogFragment> type, int listId, String end) {
		ViewGroup rows = alert(type).findViewById(listId);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// A row is either a plain TextView or a group whose first child holds the text; trim
			// drops padding before the suffix match, the first match is clicked and the search
			// stops, and a missing row fails the test.
			TextView text = (TextView) (row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(0) : row);
			if (text.getText().toString().trim().endsWith(end)) {
				text.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no row " + end);
	}

	/**
	 * Opens the filter dialog from the tab's filter label and picks a filter kind in the add
	 * dialog, which leaves that kind's edit dialog open for the caller to fill.
	 */
	void addFilter(String name) {
		activity.findViewById(R.id.nestsFilter).performClick();
		click(ColoniesFilterDialog.class, R.id.coloniesFiltersAdd);
		tapRow(ColoniesFilterAddDialog.class, R.id.coloniesFiltersAddList, name);
	}

	void type(Class<? extends DialogFragment> type, int id, String text) {
		((EditText) alert(type).findViewById(id)).setText(text);
	}

	String filterLabel() {
		return ((TextView) activity.findViewById(R.id.nestsFilter)).getText().toString();
	}

	@Test
	public void tabListsControlledColoniesAndOpensTheColonyDialog() {
		openTab();
		assertEquals(HOME_FIRST, rows());
		View outpost = list().getChildAt(1);
		assertTrue(text(outpost, R.id.colonyText2).startsWith("300"));
		assertTrue(text(outpost, R.id.colonyWarning).contains("Animals"));
		assertTrue(text(activity.findViewById(R.id.nestsSubtitle), R.id.nestsSubtitle).matches("2\\W+1,200\\W*"));
		outpost.performClick();
		assertEquals("Red Outpost", text(shown(ColonyDialog.class).getDialog().getWindow().getDecorView(), R.id.nestName));
	}

	@Test
	public void sortOrdersReverseAndAreRemembered() {
		openTab();
		Spinner sort = activity.findViewById(R.id.nestsSort);
		View rev = activity.findViewById(R.id.nestsSortRev);
		// Expected order for each of the seven sort positions. Position 2 is null: no order is
		// fixed there, the copy is not reversed, and the reverse toggle must leave the rows
		// unchanged.
		List<List<String>> expected = Arrays.asList(HOME_FIRST, HOME_FIRST, null, HOME_FIRST, HOME_FIRST, OUTPOST_FIRST, OUTPOST_FIRST);
		for (int i = 0; i < 7; i++) {
			sort.setSelection(i);
			List<String> rows = rows();
			if (expected.get(i) != null)
				assertEquals("order " + i, expected.get(i), rows);
			// Reverse is clicked a second time after the check so each position starts from its
			// unreversed order.
			rev.performClick();
			List<String> reversed = new ArrayList<>(rows);
			if (expected.get(i) != null)
				java.util.Collections.reverse(reversed);
			assertEquals("reversed " + i, reversed, rows());
			rev.performClick();
		}
		// Position 3 reversed turns HOME_FIRST into OUTPOST_FIRST; after leaving for the map and
		// returning, both the spinner position and the reversal must still be in effect.
		sort.setSelection(3);
		rev.performClick();
		activity.findViewById(R.id.mainBottomMap).performClick();
		activity.findViewById(R.id.mainBottomColonies).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, ((Spinner) activity.findViewById(R.id.nestsSort)).getSelectedItemPosition());
		assertEquals(OUTPOST_FIRST, rows());
	}

	@Test
	public void filtersAreAddedEditedAndRemoved() {
		openTab();
		addFilter("Population");
		// Populations are 900 for Red Home and 300 for Red Outpost; a minimum of 500 above a
		// maximum of 400 disables OK, and clearing the maximum keeps only Red Home.
		type(ColoniesFilterEditAbsoluteDialog.class, R.id.filterMin, "500");
		type(ColoniesFilterEditAbsoluteDialog.class, R.id.filterMax, "400");
		assertFalse(alert(ColoniesFilterEditAbsoluteDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		type(ColoniesFilterEditAbsoluteDialog.class, R.id.filterMax, "");
		press(ColoniesFilterEditAbsoluteDialog.class, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Red Home"), rows());
		// The tab's filter label starts with the number of active filters.
		assertTrue(filterLabel().startsWith("1 x"));

		// Tapping an existing filter reopens its edit dialog; replacing the bounds with a maximum
		// of 500 keeps only Red Outpost at 300.
		tapRow(ColoniesFilterDialog.class, R.id.coloniesFiltersList, "Population");
		type(ColoniesFilterEditAbsoluteDialog.class, R.id.filterMin, "");
		type(ColoniesFilterEditAbsoluteDialog.class, R.id.filterMax, "500");
		press(ColoniesFilterEditAbsoluteDialog.class, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Red Outpost"), rows());

		click(ColoniesFilterDialog.class, R.id.coloniesFiltersAdd);
		tapRow(ColoniesFilterAddDialog.class, R.id.coloniesFiltersAddList, "Animals");
		ViewGroup options = alert(ColoniesFilterEditOptionsDialog.class).findViewById(R.id.filterOptions);
		// Picking the option tagged "0" in the Animals filter leaves no colony that passes both
		// filters together, and the label counts two.
		options.findViewWithTag("0").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(new ArrayList<String>(), rows());
		assertTrue(filterLabel().startsWith("2 x"));

		ViewGroup filters = alert(ColoniesFilterDialog.class).findViewById(R.id.coloniesFiltersList);
		assertEquals(2, filters.getChildCount());
		((ViewGroup) filters.getChildAt(0)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, filters.getChildCount());
		assertEquals(Arrays.asList("Red Home"), rows());
	}

	@Test
	public void foodPerCapacityFilterTestsFoodNotPopulation() {
		openTab();
		addFilter("Food/Capacity");
		type(ColoniesFilterEditRelativeDialog.class, R.id.filterMin, "18");
		// With population per capacity (45% and 37.5%), both colonies would pass a minimum of 18,
		// so a single remaining row shows that food was tested.
		press(ColoniesFilterEditRelativeDialog.class, DialogInterface.BUTTON_POSITIVE);
		// Food per capacity: Red Home 400/2000 = 20%, Red Outpost 120/800 = 15% (population per capacity 45% and 37.5%).
		assertEquals(Arrays.asList("Red Home"), rows());
	}

	@Test
	public void commandCenterIsForSupportersAndSetsOrdersOfAllListedColonies() throws Exception {
		openTab();
		// The command center button is hidden for this player, so the dialog is shown directly
		// through newInstance.
		assertEquals(View.GONE, activity.findViewById(R.id.nestsOpenCC).getVisibility());
		CommandCenterDialog.newInstance().show(activity.getSupportFragmentManager(), CommandCenterDialog.class.getName());
		ShadowLooper.idleMainLooper();
		Class<CommandCenterDialog> cc = CommandCenterDialog.class;
		// Traced with the asserted values: three breed increments end at 0.03, and warriors go to
		// 0.03, then 0.04 once more is added and saved into the entry by update, 0.02 after two
		// decrements, and back to 0.04 when the saved entry is applied.
		for (int i = 0; i < 3; i++) {
			click(cc, R.id.nestSettingsWarriorsInc);
			click(cc, R.id.nestSettingsBreedInc);
		}
		click(cc, R.id.nestSettingsExpandInc);
		click(cc, R.id.nestSettingsSecretInc);
		// The name "bad name" is refused with the warning toast, and only "Raid" adds an entry, so
		// the list holds one row.
		type(cc, R.id.ccSavedOrdersName, "bad name");
		click(cc, R.id.ccSavedOrdersAdd);
		assertEquals(app.getLocalizedString(R.string.ccSavedNameWarning), ShadowToast.getTextOfLatestToast());
		type(cc, R.id.ccSavedOrdersName, "Raid");
		click(cc, R.id.ccSavedOrdersAdd);
		ViewGroup saved = alert(cc).findViewById(R.id.ccSavedOrdersList);
		assertEquals(1, saved.getChildCount());
		click(cc, R.id.nestSettingsWarriorsInc);
		saved.getChildAt(0).findViewById(R.id.ccSavedOrdersUpdate).performClick();
		click(cc, R.id.nestSettingsWarriorsDec);
		click(cc, R.id.nestSettingsWarriorsDec);
		saved.getChildAt(0).findViewById(R.id.ccSavedOrder).performClick();
		press(cc, DialogInterface.BUTTON_POSITIVE);
		settle();
		JSONObject command = commands(5).get(0);
		// The command lists both colony ids; quotes are stripped so the ids compare the same
		// whether they are sent as strings or numbers.
		assertEquals("[3001,3002]", command.getJSONArray("n").toString().replace("\"", ""));
		assertEquals(0.04, command.getDouble("rw"), 1e-9);
		assertEquals(0.03, command.getDouble("rb"), 1e-9);
		assertEquals(0.01, command.getDouble("re"), 1e-9);
		assertEquals(0.01, command.getDouble("rs"), 1e-9);

		// The reopened dialog still lists the saved entry, so saved orders outlive the dialog; the
		// remove button drops the row at once, with no looper idle needed.
		CommandCenterDialog.newInstance().show(activity.getSupportFragmentManager(), CommandCenterDialog.class.getName());
		ShadowLooper.idleMainLooper();
		saved = alert(cc).findViewById(R.id.ccSavedOrdersList);
		assertEquals(1, saved.getChildCount());
		saved.getChildAt(0).findViewById(R.id.ccSavedOrdersRemove).performClick();
		assertEquals(0, saved.getChildCount());
	}

	@Test
	public void longPressAppliesSavedDefaults() throws Exception {
		openTab();
		// Before any default is saved, a long press on a row is not handled and returns false.
		assertFalse(list().getChildAt(0).performLongClick());
		CommandCenterDialog.newInstance().show(activity.getSupportFragmentManager(), CommandCenterDialog.class.getName());
		ShadowLooper.idleMainLooper();
		click(CommandCenterDialog.class, R.id.nestSettingsWarriorsInc);
		click(CommandCenterDialog.class, R.id.nestSettingsBreedInc);
		click(CommandCenterDialog.class, R.id.ccSavedOrdersDefaultUpdate);
		press(CommandCenterDialog.class, DialogInterface.BUTTON_NEUTRAL);
		// Once warriors and breed are each raised by one and saved as the default, a long press on
		// Red Home is handled and sends code 5 for that single id (a number, not a list) with
		// shares 0.01, 0.01 and expand 0.
		assertTrue(list().getChildAt(0).performLongClick());
		settle();
		JSONObject command = commands(5).get(0);
		assertEquals(3001, command.getLong("n"));
		assertEquals(0.01, command.getDouble("rw"), 1e-6);
		assertEquals(0.01, command.getDouble("rb"), 1e-6);
		assertEquals(0.0, command.getDouble("re"), 1e-6);
	}

	@Test
	public void commandCenterOpensBeforeTheUserIsKnown() {
		// Signs in with another key and waits only for data, not for a user, so the dialog is
		// opened while the user may still be unknown.
		startSignedIn("key-new");
		assertTrue(waitFor(() -> app.getData() != null));
		CommandCenterDialog.newInstance().show(activity.getSupportFragmentManager(), CommandCenterDialog.class.getName());
		ShadowLooper.idleMainLooper();
		assertTrue(alert(CommandCenterDialog.class).isShowing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void filterRemoveMarkIsSixteenDpHigh() {
		openTab();
		addFilter("Population");
		type(ColoniesFilterEditAbsoluteDialog.class, R.id.filterMin, "500");
		press(ColoniesFilterEditAbsoluteDialog.class, DialogInterface.BUTTON_POSITIVE);
		ViewGroup filters = alert(ColoniesFilterDialog.class).findViewById(R.id.coloniesFiltersList);
		// At xhdpi, one dp is two pixels, so 16dp is 32 pixels; getTextSize reports pixels and is
		// compared within 0.5.
		assertEquals(32f, ((TextView) ((ViewGroup) filters.getChildAt(0)).getChildAt(1)).getTextSize(), 0.5f);
	}
}
