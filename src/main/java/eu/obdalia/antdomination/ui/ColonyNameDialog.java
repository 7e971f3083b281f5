/*
 * Lets the player name a colony before an Action is carried out. newInstance stores the Parcelable
 * action in the arguments, and onCreateDialog restores it and prefills the name field with the
 * colony's current name. On Set, the typed name is written into the action, which is handed to the
 * hosting DominantActivity. onLocationChanged acts only for colonize and gain-control actions: it
 * checks the player's distance to the colony and disables Set while that distance exceeds the
 * inner user radius. It uses alertDialog and warning, so it depends on onCreateDialog having run
 * first.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.ColonizeAction;
import eu.obdalia.antdomination.actions.GainControlAction;
import eu.obdalia.antdomination.data.Colony;

public class ColonyNameDialog extends DialogFragment implements LocationListener {
    public static final String ARG_ACTION = "action";

    Action action;

    TextView warning;

    EditText name;

    AlertDialog alertDialog;

    public static ColonyNameDialog newInstance(Action action) {
        ColonyNameDialog f = new ColonyNameDialog();

        // Supply action argument
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACTION, action);
        f.setArguments(args);

        return f;

    }

    @Override
    public void onLocationChanged() {
        if (action instanceof ColonizeAction || action instanceof GainControlAction) {
            DominantApplication application = DominantApplication.getInstance();
            // Starts at the largest float so that a colony missing from the data always counts as
            // too far, which disables the button.
            float dist = Float.MAX_VALUE;
            Colony colony = application.getData().getColony(action.colony);
            if (colony != null) {
                dist = Util.distance(colony.pos, application.getPlayerPos());
            }
            float maxDist = application.getUserRadiusInner();

            // Example: at a distance of 37.2 with an inner radius of 30, the warning reports 38
            // (rounded up) against 30 and Set is disabled; at 30 or less the warning is hidden and
            // Set is re-enabled.
            if (dist > maxDist) {
                if (warning != null) {
                    warning.setVisibility(View.VISIBLE);
                    warning.setText(DominantApplication.getInstance()
                            .getLocalizedString(R.string.actionInnerRadiusTooFar, Math.ceil(dist), maxDist));
                }
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                if (warning != null) {
                    warning.setVisibility(View.GONE);
                }
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the action; onLocationChanged and the Set handler both read this field.
        action = getArguments().getParcelable(ARG_ACTION);
        DominantApplication application = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_nest_name, null);

        Colony colony = DominantApplication.getInstance().getData().getColony(action.colony);

        ((TextView)view.findViewById(R.id.nestNameTitle)).setText(action.getTitle());

        name = (EditText)view.findViewById(R.id.nestNameName);
        name.setText(colony == null ? "?" : colony.name);
        warning = (TextView) view.findViewById(R.id.nestNameWarning);

        // Display data
        builder.setView(view);

        // Action buttons
        builder.setPositiveButton(application.getLocalizedString(R.string.dialogSet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The name is read at click time, so the action carries whatever was typed while
                // the dialog was open.
                action.setColonyName(name.getText().toString());
                ((DominantActivity)getActivity()).handleAction(action);
            }
        });
        builder.setNegativeButton(application.getLocalizedString(R.string.dialogCancel), null);

        alertDialog = builder.create();
        // Asks for the soft keyboard to be shown when the window gets focus, so the name can be
        // typed immediately.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }
}
