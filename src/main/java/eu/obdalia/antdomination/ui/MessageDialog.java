/*
 * Shows one message in a dialog. onCreateDialog reads the message id from the fragment arguments,
 * inflates the layout and calls displayMessageData to fill in the sender info, the text and a list
 * of actions. Data and location callbacks re-run or refresh that display while the dialog is open.
 * Picking an action hands it to the hosting DominantActivity and closes the dialog.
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

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.CopyToClipboardAction;
import eu.obdalia.antdomination.actions.ShowUserDialogAction;
import eu.obdalia.antdomination.actions.TagUserAction;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Message;

import java.util.ArrayList;

public class MessageDialog extends DialogFragment implements LocationListener, DataListener, ActionAdapter.ActionListener {

	public static final String ARG_ID = "id";

	TextView infoView;
	TextView textView;
	ListView actionListView;
	ActionAdapter actionAdapter;

	long messageId;

	/**
	 * The id goes into the arguments bundle so it survives fragment re-creation; onCreateDialog
	 * reads it back.
	 */
	public static MessageDialog newInstance(long messageId) {
		MessageDialog dialogFragment = new MessageDialog();
		Bundle args = new Bundle();
		args.putLong(ARG_ID, messageId);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		// A missing argument yields 0, which displayMessageData then looks up like any other id.
		messageId = args.getLong(ARG_ID, 0);

		DominantApplication app = DominantApplication.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_message, null);
		infoView = view.findViewById(R.id.messageInfo);
		textView = view.findViewById(R.id.messageText);
		actionListView = view.findViewById(R.id.messageActions);

		// Must run after the three views are found, because displayMessageData writes to them.
		displayMessageData();

		builder.setView(view);

		// Add action buttons
		builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	void displayMessageData() {
		DominantApplication app = DominantApplication.getInstance();

		Data data = app.getData();
		// Both "no data loaded yet" and "no message with this id" end in the unknown branch below.
		Message message = data != null ? data.getMessage(messageId) : null;

		if (null == message) {
			infoView.setText(app.getLocalizedString(R.string.unknown));
			textView.setText(app.getLocalizedString(R.string.unknown));
			// Hidden here and made visible again on a later successful refresh, so a dialog opened
			// before the data arrives can still fill in.
			actionListView.setVisibility(View.GONE);
			return;
		}

		infoView.setText(app.getLocalizedString(R.string.messageInfo, message.time, message.time, message.getUserName()));
		textView.setText(message.text);

		ArrayList<Action> actions = new ArrayList<>();

		// User-specific actions are offered only for a real sender (positive id) who is not the
		// current player; copying the text is offered for every found message.
		if (message.getUserId() > 0 && message.getUserId() != app.getData().getUser().id) {
			actions.add(new TagUserAction(message.getUserName()));
			actions.add(new ShowUserDialogAction(message.getUserId(), message.getUserName(), message.getUserSpecies()));
		}

		actions.add(new CopyToClipboardAction(message.text));

		// A new adapter is built on every refresh, replacing the one that onLocationChanged
		// notifies.
		actionAdapter = new ActionAdapter(this, actions);
		actionListView.setAdapter(actionAdapter);
		actionListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLocationChanged() {
		// Re-binds the action rows after the player moves; when no message was found the adapter
		// is still null and nothing happens.
		if (actionAdapter != null) {
			actionAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDataChanged(Data data) {
		Message message = data.getMessage(messageId);
		// Refreshes only when the new data still contains this message; otherwise the current
		// display is left as it is.
		if (message != null) {
			displayMessageData();
			actionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActionSelected(Action action) {

		((DominantActivity) getActivity()).handleAction(action);

		// Dismissed only after the activity has handled the action.
		dismiss();
	}
}
