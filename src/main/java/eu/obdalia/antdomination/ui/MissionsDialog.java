/*
 * Lists the player's missions in a dialog. onCreateDialog inflates a LinearLayout container and
 * calls onDataChanged once, and onDataChanged also runs on later data updates. Each refresh fills
 * a MissionAdapter with the current mission list and renders it into the container. It also calls
 * the activity's setMissionMarkedStatus(false, false) and records the ids of the shown missions in
 * user preferences.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Mission;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class MissionsDialog extends DialogFragment implements DataListener {

	LinearLayout missionsListView;

	MissionAdapter missionsAdapter;

	public static MissionsDialog newInstance() {
		return new MissionsDialog();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		DominantApplication app = DominantApplication.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogView = inflater.inflate(R.layout.dialog_missions, null);
		missionsListView = dialogView.findViewById(R.id.missionList);

		// Add action buttons
		builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

		builder.setView(dialogView);

		// Fills the list before the dialog is built, so it opens with content; nothing happens
		// when mission data is not loaded yet.
		onDataChanged(app.getData());

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onDataChanged(Data data) {
		// The passed data only decides whether to refresh; the missions themselves are read from
		// the application's current data below.
		if (null == data || !data.hasMissionData()) {
			return;
		}

		data = DominantApplication.getInstance().getData();
		if (null == data) {
			return;
		}

		ArrayList<Mission> missions = data.getMissionList();

		// The adapter is created once and refilled afterwards, so updateOnLinearView can re-bind
		// the existing cards.
		if (missionsAdapter == null) {
			missionsAdapter = new MissionAdapter(missions);
		} else {
			missionsAdapter.clear();
			missionsAdapter.addAll(missions);
		}

		((DominantActivity) getActivity()).setMissionMarkedStatus(false, false);

		storeViewedMissions();

		missionsAdapter.updateOnLinearView(missionsListView);
	}

	/**
	 * Saves two comma-separated id lists: all missions, and only the done ones. Example: missions
	 * 4, 7 and 9 with 7 done store "4,7,9" and "7"; an empty mission list stores two empty
	 * strings.
	 */
	void storeViewedMissions() {
		Data data = DominantApplication.getInstance().getData();
		if (data == null) {
			return;
		}

		StringBuffer viewedList = new StringBuffer();
		StringBuffer viewedDoneList = new StringBuffer();

		for (Mission mission : data.getMissionList()) {

			// A comma is added only between ids, never before the first one.
			if (viewedList.length() > 0) {
				viewedList.append(",");
			}
			viewedList.append(mission.id);

			if (mission.isDone()) {
				if (viewedDoneList.length() > 0) {
					viewedDoneList.append(",");
				}
				viewedDoneList.append(mission.id);
			}
		}

		DominantApplication app = DominantApplication.getInstance();
		app.setStringUserPreference("mission_displayed", viewedList.toString(), false);
		app.setStringUserPreference("mission_displayed_done", viewedDoneList.toString(), false);
	}
}
