/*
 * Drives colony interactions from a map marker to the colony dialog, its action-group dialogs, and
 * the confirm, name, inventory picker, attack, orders and history dialogs, and checks the JSON
 * command that each step sends to the fixture server. Helpers tap a marker named by colony id,
 * open an action group by clicking a section of the colony dialog, and fill the follow-up dialogs.
 * Custom views are drawn onto a bitmap canvas so Robolectric's shadow canvas can count the arcs,
 * paths and texts drawn.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

import eu.obdalia.antdomination.actions.ColonySettingsAction;
import eu.obdalia.antdomination.ui.AttackDialog;
import eu.obdalia.antdomination.ui.ColonyActionDialog;
import eu.obdalia.antdomination.ui.ColonyDialog;
import eu.obdalia.antdomination.ui.ColonyHistoryDialog;
import eu.obdalia.antdomination.ui.ColonyNameDialog;
import eu.obdalia.antdomination.ui.ColonySettingsDialog;
import eu.obdalia.antdomination.ui.ConfirmDialog;
import eu.obdalia.antdomination.ui.DateLineChart;
import eu.obdalia.antdomination.ui.InventoryPickerDialog;
import eu.obdalia.antdomination.ui.UserDialog;

public class ColonyTest extends JobFixture {
	/**
	 * A time in seconds; the tests multiply it by 1000 for Date and chart timestamps.
	 */
	static final long LATER = 1900000000L;

	ColonyDialog colony(long id) {
		// Map markers are found by "N" followed by the colony id.
		tapMarker("N" + id);
		return dialog(ColonyDialog.class);
	}

	/** Opens an action group of the colony dialog: population, location, project or owner view. */
	ColonyActionDialog group(long id, int view) {
		// Clicking a section view of the colony dialog opens the ColonyActionDialog for that
		// group.
		click(colony(id), view);
		return dialog(ColonyActionDialog.class);
	}

	void confirm() {
		button(dialog(ConfirmDialog.class), DialogInterface.BUTTON_POSITIVE);
	}

	void name(String name) {
		ColonyNameDialog dialog = dialog(ColonyNameDialog.class);
		((EditText) view(dialog, R.id.nestNameName)).setText(name);
		button(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	void pick(long item) {
		InventoryPickerDialog picker = dialog(InventoryPickerDialog.class);
		// The picker row is found by the item's list title, so the item must exist in the app's
		// data.
		row(picker, app.getData().getItem(item).getListTitle()).performClick();
	}

	static Canvas drawn(View view) {
		// Draws onto a 200 by 200 ARGB bitmap; the shadow of the returned canvas records each draw
		// call for the tests to count.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return canvas;
	}

	@Test
	public void colonyDialogShowsTheColonyAndOpensItsActionGroups() throws Exception {
		play(LAT, LNG);
		ColonyDialog dialog = colony(3001);
		assertEquals("Red Home", text(dialog, R.id.nestName));
		assertEquals(app.getLocalizedString(R.string.nestTitleDescControlled), text(dialog, R.id.nestTitleDescription));
		// (?s) lets .* cross line breaks, so the numbers only have to appear in this order
		// anywhere in the text.
		assertTrue(text(dialog, R.id.nestPopulation).matches("(?s).*900.*650.*250.*400.*2,000.*70%.*20%"));
		assertTrue(text(dialog, R.id.nestLocation).startsWith("Innere Stadt, Vienna, Austria\n"));
		assertEquals(app.getLocalizedString(R.string.nestFounded, new Date(1750000000000L)), text(dialog, R.id.nestFounded));
		assertEquals(app.getLocalizedString(R.string.nestActionSelect), text(dialog, R.id.nestProject));
		// The ants ring is drawn with two arcs and the work ring with four.
		assertEquals(2, shadowOf(drawn(view(dialog, R.id.nestOrdersAnts))).getArcPaintHistoryCount());
		assertEquals(4, shadowOf(drawn(view(dialog, R.id.nestOrdersWork))).getArcPaintHistoryCount());
		assertTrue(text(dialog, R.id.nestOrdersText).length() > 0);
		// Each pair holds a section view to click and an action expected in the group it opens;
		// dismissing afterwards leaves only the colony dialog for the next click.
		int[][] groups = {{R.id.nestPopulation, R.string.actionGiveFood}, {R.id.nestLocation, R.string.actionMoveMapToColony},
				{R.id.nestProject, R.string.actionSwarm}, {R.id.nestTitleDescription, R.string.actionReleaseControl}};
		for (int[] group : groups) {
			click(dialog, group[0]);
			ColonyActionDialog actions = dialog(ColonyActionDialog.class);
			assertTrue(row(actions, group[1]).isShown());
			actions.dismiss();
		}
	}

	@Test
	public void ownColoniesActions() throws Exception {
		// Colony 3002 is served with "ac" 69, the same code that cleaning fungus from the project
		// group sends, and "acr" LATER, the time that shows in the warning checked below.
		serveWith(3002, "fus", 0, "fup", 0.3, "ac", 69, "acr", LATER);
		play(48.2084, 16.3745);
		tap(group(3001, R.id.nestPopulation), R.string.actionGiveFood);
		// Giving food sends code 6 with the colony id and item 9010.
		JSONObject c = sent(6);
		assertEquals(3001, c.getLong("n"));
		assertEquals(9010, c.getLong("o"));
		tap(group(3001, R.id.nestPopulation), R.string.actionGetWarriors);
		amount(40);
		assertEquals(40, sent(11).getInt("a"));
		tap(group(3001, R.id.nestPopulation), R.string.actionCleanFungus);
		assertEquals(3001, sent(70).getLong("n"));
		tap(group(3001, R.id.nestPopulation), R.string.actionExtractFungus);
		// Extracting fungus and cleaning from the project group wait for a confirm, while cleaning
		// from the population group sends at once.
		confirm();
		assertEquals(3001, sent(71).getLong("n"));
		tap(group(3001, R.id.nestProject), R.string.actionCleanFungus);
		confirm();
		assertEquals(3001, sent(69).getLong("n"));
		tap(group(3002, R.id.nestPopulation), R.string.actionInsertFungus);
		assertEquals(9014, sent(75).getLong("o"));
		// while the colony cleans its fungus, cleaning again is inactive and says until when
		ColonyActionDialog project = group(3002, R.id.nestProject);
		View row = row(project, R.string.actionCleanFungus);
		assertEquals(app.getLocalizedString(R.string.nestCleanFungusAntsAt, new Date(LATER * 1000)),
				((TextView) row.findViewById(R.id.commandWarning)).getText().toString());
		// performClick returns false because the inactive row has no click listener, so nothing is
		// sent.
		assertFalse(row.performClick());
		tap(group(3001, R.id.nestLocation), R.string.actionMoveMapToColony);
		// The camera target equals the colony's coordinates.
		assertEquals(new LatLng(48.209, 16.3738), map.getCameraPosition().target);
		tap(group(3001, R.id.nestTitleDescription), R.string.actionReleaseControl);
		// Releasing control sends nothing until the confirm dialog is accepted.
		assertTrue(commands(9).isEmpty());
		confirm();
		assertEquals(3001, sent(9).getLong("n"));
	}

	@Test
	public void busyColonyAsksToConfirmEachProject() throws Exception {
		// With colony 3002 served as busy, each project needs a confirm before its code is sent.
		serveWith(3002, "w", 900, "f", 900, "ac", 69, "acr", LATER);
		play(48.2078, 16.3752);
		// Pairs of project action and the command code it sends.
		int[][] projects = {{R.string.actionSwarm, 14}, {R.string.actionBuildFoodPackage, 48},
				{R.string.actionBuildEnergyBar, 49}, {R.string.actionBuildFungusChamber, 68}};
		for (int[] project : projects) {
			tap(group(3002, R.id.nestProject), project[0]);
			assertTrue(commands(project[1]).isEmpty());
			confirm();
			assertEquals(3002, sent(project[1]).getLong("n"));
		}
	}

	@Test
	public void unownedNestsAndRuinActions() throws Exception {
		play(48.2095, 16.3722);
		tap(colony(3003), R.string.actionHelpExpand);
		assertEquals(3003, sent(13).getLong("n"));
		tap(colony(3003), R.string.actionTriggerScentTracks);
		assertEquals(3003, sent(65).getLong("n"));
		tap(colony(3003), R.string.actionGainControl);
		name("Red Again");
		assertEquals("Red Again", sent(8).getString("nn"));
		walk(48.2076, 16.3738);
		tap(colony(3006), R.string.actionColonize);
		name("New Red");
		JSONObject c = sent(4);
		assertEquals(3006, c.getLong("n"));
		assertEquals(9011, c.getLong("o"));
		assertEquals("New Red", c.getString("nn"));
		tap(colony(3006), R.string.actionDestroy);
		assertEquals(3006, sent(12).getLong("n"));
		walk(48.2085, 16.3712);
		tap(colony(3007), R.string.actionRebuild);
		assertEquals(3007, sent(39).getLong("n"));
		tap(colony(3007), R.string.actionWipeOut);
		assertEquals(3007, sent(46).getLong("n"));
	}

	@Test
	public void enemyColonyActions() throws Exception {
		play(48.2072, 16.3725);
		ColonyDialog dialog = colony(3004);
		assertEquals(app.getLocalizedString(R.string.nestTitleDescSpecies2Owned, "Bertil"), text(dialog, R.id.nestTitleDescription));
		tap(dialog, R.string.actionAttack);
		AttackDialog attack = dialog(AttackDialog.class);
		view(attack, R.id.attackButton).performClick();
		// The pending attack row appears on click and is gone after sent(10) has returned the
		// command.
		assertEquals(1, ((LinearLayout) view(attack, R.id.attackPendingLayout)).getChildCount());
		JSONObject c = sent(10);
		assertEquals(3004, c.getLong("n"));
		assertEquals(9012, c.getLong("o"));
		assertEquals(0, ((LinearLayout) view(attack, R.id.attackPendingLayout)).getChildCount());
		tap(colony(3004), R.string.actionSabotage);
		assertEquals(3004, sent(12).getLong("n"));
		tap(colony(3004), R.string.actionDropAnimal);
		pick(9016);
		c = sent(3);
		assertEquals(3004, c.getLong("n"));
		assertEquals(9016, c.getLong("o"));
		// "pt" equals the latitude passed to play.
		assertEquals(48.2072, c.getDouble("pt"), 1e-9);
		tap(colony(3004), R.string.actionApplyItem);
		pick(9017);
		assertEquals(9017, sent(45).getLong("o"));
		tap(group(3004, R.id.nestTitleDescription), R.string.actionShowUser);
		assertNotNull(dialog(UserDialog.class));
		// Blue Bay is locked for interaction: sabotage shows until when and cannot be chosen
		walk(48.2089, 16.376);
		View row = row(colony(3005), R.string.actionSabotage);
		assertEquals(app.getLocalizedString(R.string.actionWaitUntilTime, new Date(LATER * 1000)),
				((TextView) row.findViewById(R.id.commandWarning)).getText().toString());
		assertFalse(row.performClick());
		settle();
		// Every code-12 command still targets 3004, so the locked colony 3005 got no sabotage.
		for (JSONObject sabotage : commands(12))
			assertEquals(3004, sabotage.getLong("n"));
	}

	@Test
	public void ordersDialogSetsSharesAndDefaults() throws Exception {
		play(LAT, LNG);
		click(colony(3001), R.id.nestOrdersBlock);
		ColonySettingsDialog orders = dialog(ColonySettingsDialog.class);
		int[] ids = {R.id.nestSettingsWorkers, R.id.nestSettingsWarrios, R.id.nestSettingsBreed, R.id.nestSettingsExpand,
				R.id.nestSettingsFood, R.id.nestSettingsSecret};
		// Shares in order: workers, warriors, breed, expand, food, secret. Workers and warriors
		// always add to 100 (70+30, 50+50, 51+49), and breed, expand and food add to 100
		// (40+20+40, 41+20+39, 41+59+0, 41+58+1), while secret stays apart.
		assertShares(orders, ids, 70, 30, 40, 20, 40, 10);
		drag(orders, R.id.nestSettingsWarrios, 50);
		click(orders, R.id.nestSettingsBreedInc);
		assertShares(orders, ids, 50, 50, 41, 20, 39, 10);
		assertEquals(View.GONE, view(orders, R.id.nestSettingsFoodWarning).getVisibility());
		// Dragging expand to 80 stops at 59 because food is already at 0 (41+59=100), and food at
		// 0 shows the food warning.
		drag(orders, R.id.nestSettingsExpand, 80);
		assertShares(orders, ids, 50, 50, 41, 59, 0, 10);
		assertEquals(View.VISIBLE, view(orders, R.id.nestSettingsFoodWarning).getVisibility());
		// Saved defaults are restored by apply after the changes in between (51/49 and 58/1 go
		// back to 50/50 and 59/0).
		click(orders, R.id.nestSettingsSaveDefaults);
		click(orders, R.id.nestSettingsWorkersInc);
		click(orders, R.id.nestSettingsExpandDec);
		assertShares(orders, ids, 51, 49, 41, 58, 1, 10);
		click(orders, R.id.nestSettingsApplyDefaults);
		assertShares(orders, ids, 50, 50, 41, 59, 0, 10);
		button(orders, DialogInterface.BUTTON_POSITIVE);
		// Shares are sent as fractions of 100: warriors 50 becomes 0.5, breed 41 becomes 0.41, and
		// so on.
		JSONObject c = sent(5);
		assertEquals(3001, c.getLong("n"));
		assertEquals(0.5, c.getDouble("rw"), 1e-9);
		assertEquals(0.41, c.getDouble("rb"), 1e-9);
		assertEquals(0.59, c.getDouble("re"), 1e-9);
		assertEquals(0.1, c.getDouble("rs"), 1e-9);
	}

	/**
	 * Compares each progress value with the share at the same index; shares needs at least as many
	 * values as ids.
	 */
	void assertShares(ColonySettingsDialog orders, int[] ids, int... shares) {
		for (int i = 0; i < ids.length; i++)
			assertEquals(shares[i], progress(orders, ids[i]));
	}

	@Test
	public void renameAndHistory() throws Exception {
		play(LAT, LNG);
		ColonyDialog dialog = colony(3001);
		click(dialog, R.id.nestName);
		name("Red Castle");
		// Renaming sends code 18 with the new name under "nn", and the open dialog shows the new
		// name.
		assertEquals("Red Castle", sent(18).getString("nn"));
		assertEquals("Red Castle", text(dialog, R.id.nestName));
		click(dialog, R.id.nestFounded);
		ColonyHistoryDialog history = dialog(ColonyHistoryDialog.class);
		// Opening the history sends code 62 for the colony.
		assertEquals(3001, sent(62).getLong("n"));
		assertEquals(app.getLocalizedString(R.string.nestHistoryPopulation), text(history, R.id.nestHistoryPopulationTitle));
		assertEquals(2, ((LinearLayout) view(history, R.id.nestHistoryEvents)).getChildCount());
		Canvas chart = drawn(view(history, R.id.nestHistorySizeChart));
		// The size chart draws one path, and drawn text event 1 is the label "900".
		assertEquals(1, shadowOf(chart).getPathPaintHistoryCount());
		assertEquals("900", shadowOf(chart).getDrawnTextEvent(1).text);
	}

	@Test
	public void ordersDialogOpensBeforeTheUserIsKnown() {
		startSignedIn("key-new");
		// Waits for colony 3001 only, not for the user, before opening its orders.
		assertTrue(waitFor(() -> app.getData() != null && app.getData().getColony(3001) != null));
		activity.handleAction(new ColonySettingsAction(app.getData().getColony(3001)));
		assertEquals("Orders for Red Home", text(dialog(ColonySettingsDialog.class), R.id.nestSettingsTitle));
	}

	@Test
	public void historyChartOfSizesAllZeroDrawsNothing() {
		// A chart built directly, with null attributes, and two points one hour apart, both of
		// size 0; the assert is that no path is drawn.
		DateLineChart chart = new DateLineChart(app, null);
		chart.setData(new long[] {LATER * 1000, LATER * 1000 + 3600000}, new int[] {0, 0});
		chart.layout(0, 0, 200, 200);
		assertEquals(0, shadowOf(drawn(chart)).getPathPaintHistoryCount());
	}
}
