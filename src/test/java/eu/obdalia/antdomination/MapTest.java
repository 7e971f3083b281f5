/*
 * Drives the map tab through JobFixture: play signs in and gives a GPS fix, then each test moves
 * the camera, taps markers, polygons or map points, and reads the dialogs that open. Results are
 * checked against the map's markers, circles, polygons, overlays and polylines, and against the
 * commands the server received. Most steps end in settle, so actions queued by a tap or camera
 * move reach the server, and the replies reach the map, before the next assertion.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import eu.obdalia.antdomination.data.DominateArea;
import eu.obdalia.antdomination.fragments.ScoreFragment;
import eu.obdalia.antdomination.ui.ColonyActionDialog;
import eu.obdalia.antdomination.ui.ColonyDialog;
import eu.obdalia.antdomination.ui.ConfirmDialog;
import eu.obdalia.antdomination.ui.FoundColonyDialog;
import eu.obdalia.antdomination.ui.InventoryPickerDialog;
import eu.obdalia.antdomination.ui.ItemDialog;
import eu.obdalia.antdomination.ui.PositionDialog;

/** Map jobs: layers, follow-me, taps, founding, drop, navigate, scent tracks, direction. */
public class MapTest extends JobFixture {
	/** A free spot in the Vienna box, 100 m and more from every controlled colony. */
	static final LatLng FREE = new LatLng(48.2070, 16.3760);

	/**
	 * Animates without a callback, then settles so that a load command caused by the move is sent
	 * before the caller counts commands.
	 */
	void camera(LatLng target, float zoom) {
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom), null);
		settle();
	}

	int markers(String prefix) {
		int n = 0;
		for (Marker m : map.getMarkers())
			n += m.getSnippet().startsWith(prefix) ? 1 : 0;
		return n;
	}

	/** Polygons that are domination areas (true) or scent tracks (false). */
	int polygons(boolean areas) {
		// A polygon counts as a domination area when its tag is a DominateArea; any other tag,
		// null included, counts as a scent track, since instanceof is false for null.
		int n = 0;
		for (Polygon p : map.getPolygons())
			n += p.getTag() instanceof DominateArea == areas ? 1 : 0;
		return n;
	}

	/** The rows of an action or item list (a ListView or a layout of rows). */
	List<View> rows(View list) {
		// A ListView's rows are built from its adapter with a null convertView, so each one is a
		// new view; any other view is cast to a ViewGroup whose children are the rows.
		List<View> rows = new ArrayList<>();
		for (int i = 0; list instanceof ListView && i < ((ListView) list).getAdapter().getCount(); i++)
			rows.add(((ListView) list).getAdapter().getView(i, null, (ListView) list));
		for (int i = 0; !(list instanceof ListView) && i < ((ViewGroup) list).getChildCount(); i++)
			rows.add(((ViewGroup) list).getChildAt(i));
		return rows;
	}

	/**
	 * Titles come in row order, and every row must hold a TextView with this id.
	 */
	List<String> titles(View list, int textId) {
		List<String> titles = new ArrayList<>();
		for (View row : rows(list))
			titles.add(((TextView) row.findViewById(textId)).getText().toString());
		return titles;
	}

	/** Taps the row that shows this title; false when it cannot be tapped. */
	boolean tap(View list, int textId, String title) {
		// Only the first row with the title is clicked, and the result is settled; it returns
		// false both when no row matches and when the click is not handled.
		for (View row : rows(list))
			if (((TextView) row.findViewById(textId)).getText().toString().equals(title)) {
				boolean tapped = row.performClick();
				settle();
				return tapped;
			}
		return false;
	}

	/** Taps the map at a point and gives the position dialog's action list. */
	View positionActions(LatLng point) {
		// Works only at zooms where a tap opens the position dialog; at zoom 10 none opens, and
		// shown returns null.
		map.clickMap(point);
		settle();
		return shown(PositionDialog.class).getDialog().findViewById(R.id.posCommands);
	}

	@Test
	public void layersFollowTheZoomLevelAndLeavingTheLoadedAreaLoadsIt() throws Exception {
		play(LAT, LNG);
		// play leaves the camera at zoom 16, where the shipped state shows 7 colony markers, 5
		// item markers, 5 circles and 2 scent tracks.
		assertEquals(16, map.getCameraPosition().zoom, 0);
		assertEquals(7, markers("N"));
		assertEquals(5, markers("I"));
		assertEquals(5, map.getCircles().size());
		assertEquals(2, polygons(false));
		// At 15.5 only seven markers remain and no polygons; at 13 the markers go too, while the
		// circles stay.
		camera(new LatLng(LAT, LNG), 15.5f);
		assertEquals(7, map.getMarkers().size());
		assertEquals(0, map.getPolygons().size());
		camera(new LatLng(LAT, LNG), 13);
		assertEquals(0, map.getMarkers().size());
		assertEquals(5, map.getCircles().size());
		// Zooms 10, 6 and 3 give levels 3, 2 and 1; for example zoom 6 reads index 1, so it
		// expects 1 area whose DominateArea level is 1.
		int[] zooms = {10, 6, 3}, areas = {2, 1, 1};
		for (int level = 3; level >= 1; level--) {
			camera(new LatLng(LAT, LNG), zooms[3 - level]);
			assertEquals(0, map.getCircles().size());
			assertEquals(areas[3 - level], polygons(true));
			for (Polygon p : map.getPolygons())
				assertEquals(level - 1, ((DominateArea) p.getTag()).level);
		}

		// This spot lies outside the loaded area, so command 51 asks for the visible bounds: pa
		// holds the south edge s, east edge e and z 4.
		camera(new LatLng(48.30, 16.50), 16);
		LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
		List<JSONObject> loads = commands(51);
		JSONObject area = loads.get(loads.size() - 1).getJSONObject("pa");
		assertEquals(visible.southwest.latitude, area.getDouble("s"), 1e-9);
		assertEquals(visible.northeast.longitude, area.getDouble("e"), 1e-9);
		assertEquals(4, area.getInt("z"));
		// Zooming to 17 at the same spot keeps the view inside the loaded area, so the count of
		// command 51 must not grow.
		int sent = loads.size();
		camera(new LatLng(48.30, 16.50), 17);
		assertEquals("the view inside the loaded area loads nothing", sent, commands(51).size());

		// domination areas that arrive after the camera stopped are drawn when they arrive
		app.getData().dominate = null;
		camera(new LatLng(LAT, LNG), 10);
		// These are the same two level-3 areas as at zoom 10 above.
		assertEquals(2, polygons(true));
	}

	@Test
	public void followMeMovesTheCameraUntilTurnedOffAndDrawsTheRadiusAroundThePlayer() {
		play(LAT, LNG);
		View button = activity.findViewById(R.id.mapMyLocation);
		// Follow-me starts on: the camera sits on the fix, and the button shows the active
		// background.
		assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
		assertEquals(R.drawable.mapoverlaybackground_active, shadowOf(button.getBackground()).getCreatedFromResId());
		// Two ground overlays are centred on the player, 100 m and 320 m wide.
		List<GroundOverlay> radius = map.getGroundOverlays();
		assertEquals(2, radius.size());
		assertEquals(new LatLng(LAT, LNG), radius.get(0).getPosition());
		assertEquals(100, radius.get(0).getWidth(), 0.01);
		assertEquals(320, radius.get(1).getWidth(), 0.01);

		// Turning follow-me off keeps the camera where it was while the wider overlay follows the
		// walk 0.001 degrees north.
		button.performClick();
		assertEquals(R.drawable.mapoverlaybackground, shadowOf(button.getBackground()).getCreatedFromResId());
		walk(LAT + 0.001, LNG);
		assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
		assertEquals(new LatLng(LAT + 0.001, LNG), radius.get(1).getPosition());

		// Turning it back on moves the camera to the latest fix at once.
		button.performClick();
		assertEquals(R.drawable.mapoverlaybackground_active, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals(new LatLng(LAT + 0.001, LNG), map.getCameraPosition().target);
	}

	@Test
	public void tappingAColonyOrItemMarkerOpensItsDialog() {
		play(LAT, LNG);
		// N3002 is the colony Red Outpost, and I9005 an item with 10 in its title.
		assertTrue(map.clickMarker(marker("N3002")));
		assertEquals("Red Outpost", ((TextView) alert(ColonyDialog.class).findViewById(R.id.nestName)).getText().toString());
		shown(ColonyDialog.class).dismiss();
		assertTrue(map.clickMarker(marker("I9005")));
		assertTrue(((TextView) alert(ItemDialog.class).findViewById(R.id.itemTitle)).getText().toString().contains("10"));
	}

	@Test
	public void pressingADominationAreaOpensTheScoreTabWithThatArea() {
		// With real spinner selection, getSelectedItem shows what the app selected; the finally
		// block clears the property so that later tests run with the default.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			play(LAT, LNG);
			camera(new LatLng(LAT, LNG), 3);
			// At zoom 3, level 1, a tap on an area toasts its name, and a long press opens the
			// score tab with that area in the first selector.
			map.clickPolygon(map.getPolygons().get(0));
			assertEquals("Austria", ShadowToast.getTextOfLatestToast());
			map.longClickMap(new LatLng(LAT, LNG));
			settle();
			assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof ScoreFragment);
			assertEquals("Austria", ((Spinner) activity.findViewById(R.id.scoreSelector1)).getSelectedItem().toString());
			activity.findViewById(R.id.mainBottomMap).performClick();
			// At zoom 6, level 2, a long press picks Vienna in the second selector.
			camera(new LatLng(LAT, LNG), 6);
			map.longClickMap(new LatLng(LAT, LNG));
			settle();
			assertEquals("Vienna", ((Spinner) activity.findViewById(R.id.scoreSelector2)).getSelectedItem().toString());
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void tappingAPositionListsWhatCanBeDoneThere() {
		play(LAT, LNG);
		// Zoom 10 is level 3, where a tap on the map opens nothing.
		camera(new LatLng(LAT, LNG), 10);
		map.clickMap(new LatLng(LAT, LNG));
		assertNull("level 3 ignores a tap", shown(PositionDialog.class));
		camera(new LatLng(LAT, LNG), 13);
		// At zoom 13, a point 0.0005 degrees north of the player lists drop, found colony and
		// navigate, in that order; founding shows the warning that the point lies within a
		// controlled boundary.
		View actions = positionActions(new LatLng(LAT + 0.0005, LNG));
		assertEquals(titles(actions, R.id.commandText1).toString(), 3, rows(actions).size());
		assertEquals(activity.getString(R.string.actionDrop), titles(actions, R.id.commandText1).get(0));
		assertEquals(activity.getString(R.string.actionFoundColony), titles(actions, R.id.commandText1).get(1));
		assertEquals(activity.getString(R.string.rs_within_controlled_boundary), titles(actions, R.id.commandWarning).get(1));
		assertEquals(activity.getString(R.string.actionNavigateTo), titles(actions, R.id.commandText1).get(2));
	}

	@Test
	public void foundingAColonyAsksANameWaitsAndSendsTheGeoAnswer() throws Exception {
		// The GeoNames answer the server gives for this point is water, and waitFor polls until
		// the warning shows it.
		play(45.5, 13.3);
		tap(positionActions(new LatLng(45.5, 13.3)), R.id.commandText1, activity.getString(R.string.actionFoundColony));
		final TextView warning = alert(FoundColonyDialog.class).findViewById(R.id.nestNameWarning);
		assertTrue("the GeoNames answer for water", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return warning.getText().toString().equals(app.getString(R.string.rs_in_water));
			}
		}));
		((TextView) alert(FoundColonyDialog.class).findViewById(R.id.nestNameName)).setText("Wet Nest");
		// Five seconds of looper time pass, yet OK stays disabled at a water point even with a
		// name.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(alert(FoundColonyDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		alert(FoundColonyDialog.class).dismiss();
		settle();

		walk(FREE.latitude, FREE.longitude);
		// Clearing the log keeps GEO lines from the first attempt from satisfying the wait below.
		ShadowLog.clear();
		tap(positionActions(FREE), R.id.commandText1, activity.getString(R.string.actionFoundColony));
		AlertDialog dialog = alert(FoundColonyDialog.class);
		String wait = ((TextView) dialog.findViewById(R.id.nestNameWarning)).getText().toString();
		// The countdown shows 5 or 4, depending on whether a tick has already passed.
		assertTrue(wait, wait.equals(app.getString(R.string.actionFoundColonyWait, 5)) || wait.equals(app.getString(R.string.actionFoundColonyWait, 4)));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("GEO").toString().contains("Setting geo lookup");
			}
		}));
		// After the wait, only the empty name holds OK back, and typing a name enables it.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse("an empty name keeps OK disabled", dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((TextView) dialog.findViewById(R.id.nestNameName)).setText("New Nest");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Exactly one command 57 arrives, holding the name nn, the tapped point as pt and pn, o
		// 9011, and the adminName1 of the geo answer.
		assertEquals(1, commands(57).size());
		JSONObject found = commands(57).get(0);
		assertEquals("New Nest", found.getString("nn"));
		assertEquals(FREE.latitude, found.getDouble("pt"), 0);
		assertEquals(FREE.longitude, found.getDouble("pn"), 0);
		assertEquals(9011, found.getLong("o"));
		assertEquals("Vienna", found.getJSONObject("geo").getString("adminName1"));
	}

	@Test
	public void dropOffersTheDroppableItemsAndSendsTheChosenOneWithItsAmount() throws Exception {
		play(LAT, LNG);
		LatLng point = new LatLng(LAT + 0.0005, LNG);
		tap(positionActions(point), R.id.commandText1, activity.getString(R.string.actionDrop));
		View items = alert(InventoryPickerDialog.class).findViewById(R.id.invPickItems);
		// The picker lists the droppable items in this order.
		assertEquals("[120 Food, 2 Swarming colony, 30 Warriors, 3 Energy bar, 1 Fungus, 1 Anteater, 1 Poison]", titles(items, R.id.itemText1).toString());
		tap(items, R.id.itemText1, "120 Food");
		// The amount dialog for the food is found under ConfirmDialog's class name, and 40 is sent
		// as the amount.
		DialogFragment amount = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.class.getName());
		((SeekBar) amount.getDialog().findViewById(R.id.amountSeekBar)).setProgress(40);
		((AlertDialog) amount.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		tap(positionActions(point), R.id.commandText1, activity.getString(R.string.actionDrop));
		// The single anteater is dropped without an amount, so its command 3 has no a field.
		tap(alert(InventoryPickerDialog.class).findViewById(R.id.invPickItems), R.id.itemText1, "1 Anteater");
		// Both drops carry the tapped point, not the player's fix.
		List<JSONObject> drops = commands(3);
		assertEquals(2, drops.size());
		assertEquals(9010, drops.get(0).getLong("o"));
		assertEquals(40, drops.get(0).getInt("a"));
		assertEquals(point.latitude, drops.get(0).getDouble("pt"), 0);
		assertEquals(point.longitude, drops.get(0).getDouble("pn"), 0);
		assertEquals(9016, drops.get(1).getLong("o"));
		assertFalse(drops.get(1).has("a"));
		assertEquals(point.latitude, drops.get(1).getDouble("pt"), 0);
	}

	@Test
	public void navigateToStartsWalkingNavigationOrSaysThereIsNoApp() {
		play(LAT, LNG);
		LatLng point = new LatLng(LAT + 0.0005, LNG);
		String navigate = activity.getString(R.string.actionNavigateTo);
		// With no app that can navigate, the tap still succeeds and a toast says so.
		assertTrue(tap(positionActions(point), R.id.commandText1, navigate));
		assertEquals(activity.getString(R.string.actionNavigateToNoApp), ShadowToast.getTextOfLatestToast());

		// Registers an activity that handles google.navigation VIEW intents, so the app finds a
		// navigation app.
		ComponentName maps = new ComponentName("com.google.android.apps.maps", "Navigation");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("google.navigation");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
		assertTrue(map.clickMarker(marker("N3001")));
		alert(ColonyDialog.class).findViewById(R.id.nestLocation).performClick();
		settle();
		// From colony N3001's location, navigate starts walking navigation to the colony's
		// coordinates in the maps package.
		assertTrue(tap(alert(ColonyActionDialog.class).findViewById(R.id.nestActionActions), R.id.commandText1, navigate));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("google.navigation:mode=w&q=48.209,16.3738", started.getDataString());
		assertEquals("com.google.android.apps.maps", started.getPackage());

		activity.findViewById(R.id.mainBottomSettings).performClick();
		settle();
		// Toggling this setting removes navigate from the position actions.
		activity.findViewById(R.id.settingsShowNavigateToActions).performClick();
		activity.findViewById(R.id.mainBottomMap).performClick();
		settle();
		assertFalse(titles(positionActions(point), R.id.commandText1).contains(navigate));
	}

	@Test
	public void aFixNearAScentTrackMarksItOnce() throws Exception {
		play(LAT, LNG);
		// The first fix near scent track 7002 sends exactly one command 66 with st 7002 and shows
		// a toast.
		assertEquals(1, commands(66).size());
		assertEquals(7002, commands(66).get(0).getLong("st"));
		assertEquals(activity.getString(R.string.actionMarkScentTrack), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showDirectionDrawsTheWedgeFromTheSensorAndTurningItOffRemovesIt() {
		play(LAT, LNG);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Direction needs a gravity sensor and a magnetic field sensor, which the shadow manager
		// lacks until they are added here.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		activity.findViewById(R.id.mainBottomSettings).performClick();
		settle();
		activity.findViewById(R.id.settingsMapShowDirection).performClick();
		activity.findViewById(R.id.mainBottomMap).performClick();
		settle();
		for (int i = 0; i < 3; i++) {
			// Gravity along z alone means the phone lies flat, and a field along +y with no x part
			// puts north at the device's top, so the wedge should point north.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)).setValues(new float[] {0, 0, 9.8f}).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {0, 30, -40}).build());
		}
		// The wedge is a single polyline of four points, and its second point lies north of the
		// player.
		assertEquals(1, map.getPolylines().size());
		assertEquals(4, map.getPolylines().get(0).getPoints().size());
		assertTrue("the wedge points north", map.getPolylines().get(0).getPoints().get(1).latitude > LAT);

		activity.findViewById(R.id.mainBottomSettings).performClick();
		settle();
		// Turning the setting off removes the wedge.
		activity.findViewById(R.id.settingsMapShowDirection).performClick();
		assertEquals(0, map.getPolylines().size());
	}
}
