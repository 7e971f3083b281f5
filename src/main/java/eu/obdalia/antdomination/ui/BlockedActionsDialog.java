/*
 * Lists the actions the application reports as blocked and lets the user either retry them all or
 * cancel them all through the application's retryBlockedActions and cancelBlockedActions. As a
 * DataListener it refreshes the list on each data change and dismisses itself once the blocked
 * list is empty. The list view exists only after onCreateDialog, so a refresh that arrives earlier
 * does nothing.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.data.Data;

import java.util.ArrayList;

public class BlockedActionsDialog extends DialogFragment implements DataListener {

    ListView actionListView;
    ActionAdapter actionAdapter;

    public static BlockedActionsDialog newInstance() {
        return new BlockedActionsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DominantApplication applicationInstance = DominantApplication.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_blocked_actions, null);
        actionListView = (ListView)view.findViewById(R.id.blockedActionActions);

        TextView title = (TextView)view.findViewById(R.id.blockedActionTitle);
        title.setText(applicationInstance.getLocalizedString(R.string.blockedActionTitle));
        TextView description = (TextView)view.findViewById(R.id.blockedActionDescription);
        description.setText(applicationInstance.getLocalizedString(R.string.blockedActionDescription));

        displayBlockedActions();

        builder.setView(view);

        builder.setPositiveButton(applicationInstance.getLocalizedString(R.string.dialogRetry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DominantApplication.getInstance().retryBlockedActions();
            }
        });
        builder.setNegativeButton(applicationInstance.getLocalizedString(R.string.dialogCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DominantApplication.getInstance().cancelBlockedActions();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Touching outside closes the dialog without running either button's action, so the
        // blocked actions are neither retried nor cancelled.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /**
     * Fetches the current list and installs a fresh ActionAdapter over it; returns early when the
     * view has not been created yet, leaving actionAdapter as it was.
     */
    void displayBlockedActions() {
        ArrayList<Action> blockedActions = DominantApplication.getInstance().getBlockedActions();
        if(actionListView == null) return;

        actionAdapter = new ActionAdapter(null, blockedActions);
        actionListView.setAdapter(actionAdapter);
    }

    @Override
    public void onDataChanged(Data updatedData) {
        ArrayList<Action> blockedActions = DominantApplication.getInstance().getBlockedActions();
        // An empty list closes the dialog instead of showing no rows; otherwise the adapter is
        // rebuilt and notified so the rows match the latest list.
        if(blockedActions.size() == 0) {
            // No blocked actions left, close the dialog
            dismiss();
        } else {
            displayBlockedActions();
            if(actionAdapter != null) actionAdapter.notifyDataSetChanged();
        }
    }
}
