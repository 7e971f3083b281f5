package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import eu.obdalia.antdomination.ui.AmountDialog;

/** Helpers of the colony and item jobs: the player taps markers, dialog rows and buttons. */
public abstract class JobFixture extends GameFixture {

	/** Serves the stand-in's state with these fields of one colony changed (key, value, ...). */
	protected void serveWith(long colony, Object... keyValues) throws Exception {
		JSONObject state = state();
		JSONArray n = state.getJSONArray("n");
		for (int i = 0; i < n.length(); i++)
			for (int k = 0; n.getJSONObject(i).getLong("i") == colony && k < keyValues.length; k += 2)
				n.getJSONObject(i).put((String) keyValues[k], keyValues[k + 1]);
		serve(state);
	}

	/** The map that the map tab draws on. */
	protected GoogleMap map;

	/** Antonia plays, standing at this place. */
	protected void play(double lat, double lng) {
		startSignedIn(PLAYER_KEY);
		((MapView) activity.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap m) {
				map = m;
			}
		});
		ShadowLooper.idleMainLooper();
		walk(lat, lng);
	}

	/** Walks there. */
	protected void walk(double lat, double lng) {
		fix(lat, lng);
		settle();
	}

	/** Closes every dialog and taps the map marker with this snippet (N colony, I item). */
	protected void tapMarker(String snippet) {
		activity.closeAllDialogs();
		Marker marker = marker(snippet);
		assertNotNull("no marker " + snippet, marker);
		assertTrue(map.clickMarker(marker));
		ShadowLooper.idleMainLooper();
	}

	/** The map marker with this snippet (N colony, I item), or null. */
	protected Marker marker(String snippet) {
		for (Marker m : map.getMarkers())
			if (m.getSnippet().equals(snippet))
				return m;
		return null;
	}

	/** The showing dialog of this class, or null. */
	protected <T extends DialogFragment> T dialog(Class<T> type) {
		ShadowLooper.idleMainLooper();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
				return type.cast(f);
		return null;
	}

	protected View view(DialogFragment dialog, int id) {
		return dialog.getDialog().findViewById(id);
	}

	protected String text(DialogFragment dialog, int id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	protected void click(DialogFragment dialog, int id) {
		view(dialog, id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected void button(DialogFragment dialog, int which) {
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Sets the amount in the amount dialog and taps OK. */
	protected void amount(int amount) {
		DialogFragment dialog = dialog(AmountDialog.class);
		((SeekBar) view(dialog, R.id.amountSeekBar)).setProgress(amount);
		button(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Drags a slider of the dialog to this value and lets go. */
	protected void drag(DialogFragment dialog, int id, int value) {
		SeekBar bar = (SeekBar) view(dialog, id);
		bar.setProgress(value);
		((SeekBar.OnSeekBarChangeListener) dialog).onStopTrackingTouch(bar);
	}

	protected int progress(DialogFragment dialog, int id) {
		return ((SeekBar) view(dialog, id)).getProgress();
	}

	/** The row of an action list or inventory list of the dialog with this title. */
	protected View row(DialogFragment dialog, CharSequence title) {
		View row = find(dialog.getDialog().getWindow().getDecorView(), title.toString());
		assertNotNull("no row " + title, row);
		return row;
	}

	protected View row(DialogFragment dialog, int title) {
		return row(dialog, app.getLocalizedString(title));
	}

	/** Taps the row; false when the row cannot be chosen. */
	protected boolean tap(DialogFragment dialog, int title) {
		boolean chosen = row(dialog, title).performClick();
		ShadowLooper.idleMainLooper();
		return chosen;
	}

	View find(View view, String title) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (title.equals(label(row)))
					return row;
			}
		}
		if (!(view instanceof ViewGroup) || view instanceof ListView)
			return null;
		ViewGroup group = (ViewGroup) view;
		boolean rows = view.getId() == R.id.nestActions || view.getId() == R.id.nestActionActions || view.getId() == R.id.invPickItems;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			View found = rows ? (title.equals(label(child)) ? child : null) : find(child, title);
			if (found != null)
				return found;
		}
		return null;
	}

	String label(View row) {
		TextView text = row.findViewById(R.id.commandText1);
		return (text != null ? text : (TextView) row.findViewById(R.id.itemText1)).getText().toString();
	}

	/** The last command with this number that the server received, once the queue is sent. */
	protected JSONObject sent(int c) {
		settle();
		List<JSONObject> list = commands(c);
		assertFalse("no command " + c, list.isEmpty());
		return list.get(list.size() - 1);
	}
}
