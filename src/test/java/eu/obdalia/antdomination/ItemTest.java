/*
 * Checks the item jobs against the game server's shipped state. Tapping an item marker or an
 * inventory row opens ItemDialog, and choosing an action sends a command. The tests then read the
 * command number and its fields: o is the item id, a the amount, and pt and pn the position. The
 * last test opens an item dialog while the data is empty and checks that its actions appear once
 * the item is loaded.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import eu.obdalia.antdomination.ui.AmountDialog;
import eu.obdalia.antdomination.ui.InventoryPickerDialog;
import eu.obdalia.antdomination.ui.ItemDialog;

public class ItemTest extends JobFixture {
	/** Opens the inventory from the top bar and taps the item. */
	ItemDialog inventory(long item) {
		// Closing the open dialogs first means the dialog lookup below finds the new picker.
		activity.closeAllDialogs();
		activity.findViewById(R.id.mainTopInventory).performClick();
		// The row is found by the list title the app's data gives the item.
		row(dialog(InventoryPickerDialog.class), app.getData().getItem(item).getListTitle()).performClick();
		return dialog(ItemDialog.class);
	}

	@Test
	public void mapItemActions() throws Exception {
		play(LAT, LNG);
		tapMarker("I9001");
		ItemDialog dialog = dialog(ItemDialog.class);
		// Marker I9001 is the food item with 25 pieces.
		assertEquals("25 " + app.getLocalizedString(R.string.item_food), text(dialog, R.id.itemTitle));
		assertTrue(tap(dialog, R.string.actionPickUp));
		// The amount slider starts at the whole stack of 25.
		assertEquals(25, ((SeekBar) view(dialog(AmountDialog.class), R.id.amountSeekBar)).getProgress());
		amount(10);
		// Amount 10 arrives as command 2 with o 9001 and a 10.
		JSONObject c = sent(2);
		assertEquals(9001, c.getLong("o"));
		assertEquals(10, c.getInt("a"));
		tapMarker("I9003");
		tap(dialog(ItemDialog.class), R.string.actionScareAway);
		assertEquals(9003, sent(15).getLong("o"));
		tapMarker("I9004");
		tap(dialog(ItemDialog.class), R.string.actionDestroy);
		assertEquals(9004, sent(12).getLong("o"));
		tapMarker("I9004");
		tap(dialog(ItemDialog.class), R.string.actionPickUp);
		c = sent(2);
		assertEquals(9004, c.getLong("o"));
		// This pick-up of 9004 is sent without an a field.
		assertFalse(c.has("a"));
	}

	@Test
	public void inventoryItemActions() throws Exception {
		play(LAT, LNG);
		tap(inventory(9013), R.string.actionEat);
		// Eating arrives as command 50, dropping as command 3.
		assertEquals(9013, sent(50).getLong("o"));
		tap(inventory(9010), R.string.actionDrop);
		amount(20);
		JSONObject c = sent(3);
		assertEquals(9010, c.getLong("o"));
		assertEquals(20, c.getInt("a"));
		// A drop from the inventory carries the player's own position, here the fix at LAT and
		// LNG.
		assertEquals(LAT, c.getDouble("pt"), 1e-9);
		assertEquals(LNG, c.getDouble("pn"), 1e-9);
		assertFalse(c.has("n"));
	}

	@Test
	public void itemDialogOpenedBeforeTheDataShowsActionsOnceTheItemArrives() {
		startSignedIn(PLAYER_KEY);
		// The dialog is created while item 9013 is unknown to the cleared data.
		app.clearData();
		ItemDialog.newInstance(9013).show(activity.getSupportFragmentManager(), ItemDialog.class.getName());
		ShadowLooper.idleMainLooper();
		// Handling a load action refills the data, and the open dialog must then show its action
		// list.
		activity.handleAction(activity.getDummyLoadAction());
		settle();
		assertEquals(View.VISIBLE, view(dialog(ItemDialog.class), R.id.itemActions).getVisibility());
	}
}
