/*
 * Offers actions for a map position. onCreateDialog reads the LatLng argument, shows its
 * coordinates and builds the action list via setActions. setActions runs again on each location
 * update, because two of the actions carry the player's distance to the position. A chosen action
 * goes to the hosting DominantActivity and the dialog closes.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.DropAction;
import eu.obdalia.antdomination.actions.FoundColonyAction;
import eu.obdalia.antdomination.actions.NavigateToPosAction;

import java.util.ArrayList;

public class PositionDialog extends DialogFragment implements LocationListener, ActionAdapter.ActionListener {

	public static final String ARG_POS = "pos";

	LatLng pos;

	TextView titleView;
	TextView textView;

	ArrayList<Action> actions;
	ActionAdapter actionAdapter;

	/**
	 * Stored as a parcelable argument so the position survives re-creation.
	 */
	public static PositionDialog newInstance(LatLng pos) {
		PositionDialog dialogFragment = new PositionDialog();
		Bundle args = new Bundle();
		args.putParcelable(ARG_POS, pos);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		pos = args.getParcelable(ARG_POS);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_position, null);
		titleView = view.findViewById(R.id.posTitle);
		textView = view.findViewById(R.id.posText);
		ListView actionListView = view.findViewById(R.id.posCommands);

		// The adapter is given this same list, and setActions refills it in place rather than
		// assigning a new one.
		actions = new ArrayList<>();
		actionAdapter = new ActionAdapter(this, actions);
		actionListView.setAdapter(actionAdapter);

		DominantApplication app = DominantApplication.getInstance();

		titleView.setText(app.getLocalizedString(R.string.positionTitle));
		textView.setText(app.getLocalizedString(R.string.positionText,
			pos.latitude, pos.longitude));

		setActions();

		builder.setView(view);

		// Add action buttons
		builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onLocationChanged() {
		// Location updates can arrive before onCreateDialog has created the list, so the refresh
		// waits until the list exists.
		if (actions != null) {
			setActions();
		}
	}

	/**
	 * Rebuilds the actions in a fixed order: drop, found colony, then navigation when the
	 * "navigate_to" setting is on (it defaults to true). The distance is recomputed from the
	 * player's current position each time, and Util.filterAvailableActionsOnWorld filters the list
	 * before the adapter is notified.
	 */
	void setActions() {

		actions.clear();

		float distance = Util.distance(pos, DominantApplication.getInstance().getPlayerPos());

		actions.add(new DropAction(null, pos, distance));
		actions.add(new FoundColonyAction(pos, distance));
		if (Util.getBooleanSetting("navigate_to", true)) {
			actions.add(new NavigateToPosAction(pos));
		}

		Util.filterAvailableActionsOnWorld(actions);

		// Needed because the list was changed in place.
		actionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActionSelected(Action action) {

		((DominantActivity)getActivity()).handleAction(action);

		// Closed only after the activity has handled the action.
		dismiss();
	}
}
