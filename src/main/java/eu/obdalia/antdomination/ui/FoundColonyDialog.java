package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.FoundColonyAction;
import eu.obdalia.antdomination.data.World;
import eu.obdalia.antdomination.network.GeoLookup;

import org.json.JSONObject;

/**
 * Dialog that allows to name the new colony and asks for confirmation before
 * handling the action.
 */
public class FoundColonyDialog extends DialogFragment implements LocationListener {

    /**
     * Bundle key under which newInstance stores the action and onCreateDialog reads it back.
     */
    public static final String ARG_ACTION = "action";

    AlertDialog alertDialog;

    TextView warning;

    EditText name;

    FoundColonyAction action;

    /**
     * Starts true so no distance warning shows before the first location update arrives.
     */
    boolean inRange = true;

    float distance;

    /**
     * Seconds left before OK may be enabled. Starts at 5 to match the countdown delay, so OK stays
     * disabled until the timer reports 0.
     */
    int timer = 5;

    CountDownTimer cdTimer;

    /**
     * The user's inner radius.
     */
    float innerRadius = DominantApplication.getInstance().getUserRadiusInner();

    /**
     * Obtain a new instance of the dialog.
     *
     * @param action  Action to found a colony.
     * @return        New modal dialog fragment.
     */
    public static FoundColonyDialog newInstance(FoundColonyAction action) {
        FoundColonyDialog dialog = new FoundColonyDialog();

        // Parameters
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACTION, action);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Periodically called when the player position is changed.
     */
    public void onLocationChanged() {
        DominantApplication app = DominantApplication.getInstance();

        // Calculate distance from where colony was to be built
        distance = Util.distance(action.pos, app.getPlayerPos());
        // The boundary is inclusive, so standing exactly on the inner radius counts as in range.
        inRange = (distance <= innerRadius);
        updateStatus();
    }
    /**
     * Called to create the dialog.
     *
     * @param savedInstanceState  Bundle from saved fragment state if any.
     * @return                    Newly created dialog.
     */
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Action that initiated the dialog
        action = getArguments().getParcelable(ARG_ACTION);

        final DominantApplication app = DominantApplication.getInstance();

        // Build the dialog itself
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_nest_name, null);

        // Set title and message from the packaged action
        ((TextView)view.findViewById(R.id.nestNameTitle)).setText(action.getTitle());

        // Edit box for colony name
        name = (EditText)view.findViewById(R.id.nestNameName);
        name.setHint(app.getLocalizedString(R.string.nestNameTitle));
        name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { updateStatus(); }
        });
        warning = (TextView)view.findViewById(R.id.nestNameWarning);
        builder.setView(view);

        // OK button
        builder.setPositiveButton(app.getLocalizedString(R.string.dialogOk),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The name is stored as typed. The OK button is only enabled when the trimmed
                    // text is non-empty.
                    action.setColonyName(name.getText().toString());
                    ((DominantActivity)getActivity()).handleAction(action);
                }
            }
        );

        // Cancel button
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);

        alertDialog = builder.create();

        // Show soft keyboard by default
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Outside of dialog dismisses it like cancel
        alertDialog.setCanceledOnTouchOutside(true);

        // Disable OK button to require user action
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // AlertDialog buttons only exist once the dialog is shown, so OK is disabled here.
                // updateStatus then re-enables it only if every condition holds.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                updateStatus();
            }
        });

        // Timer to prevent accidental press when dialog pops up
        int delay = 5;
        // Counts 5000 ms in 1000 ms ticks. Each tick floors the remaining time to whole seconds,
        // e.g. 3999 ms becomes 3.
        cdTimer = new CountDownTimer(delay*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                timer = (int)(millisUntilFinished / 1000);
                updateStatus();
            }
            public void onFinish() {
                // A tick below one second is not guaranteed, so reaching 0, and enabling OK,
                // relies on onFinish.
                timer = 0;
                updateStatus();
            }
        }.start();

        // Look up location of where colony is to be founded when no world
        // is selected or the selected world is of the default type.
        World world = app.getSelectedWorld();
        // The geo lookup only runs with no selected world or a default-type world. Its result
        // comes back through setGeoLookup.
        if (world == null || world.isDefaultType()) {
            GeoLookup geoLookup = new GeoLookup(action.pos);
            geoLookup.execute();
        }

        return alertDialog;
    }

    /**
     * Asynchronous callback for completed geo-lookup network call.
     *
     * @param data  JSON object returned from call.
     */
    public void setGeoLookup(JSONObject data) {
        action.setGeoLookup(data);
        // Re-check the location after storing the lookup so getInactiveMessage reflects it before
        // the status refresh.
        action.checkLocation();
        updateStatus();
    }

    /**
     * Update the status of the dialog, such as showing warnings and such.
     */
    void updateStatus() {

        // The text watcher or location updates can arrive before the dialog is built. Until then
        // there is nothing to update.
        if (alertDialog == null) return;

        DominantApplication app = DominantApplication.getInstance();

        // Construct a warning message if cannot be activated
        CharSequence warningMessage = null;
        if (!inRange) {
            warningMessage = app.getLocalizedString(R.string.actionInnerRadiusTooFar,
                Math.ceil(distance), innerRadius);
        }
        // A message from the action overrides the distance warning, so only one warning is shown.
        if (action.getInactiveMessage() != null) {
            warningMessage = action.getInactiveMessage();
        }

        // Update information
        if (warning != null) {
            if (warningMessage != null) {
                warning.setVisibility(View.VISIBLE);
                warning.setTextColor(getResources().getColor(R.color.textWarning));
                warning.setText(warningMessage);
            } else if (timer > 0) {
                warning.setVisibility(View.VISIBLE);
                warning.setTextColor(getResources().getColor(R.color.textWait));
                warning.setText(app.getLocalizedString(R.string.actionFoundColonyWait, timer));
            } else {
                warning.setVisibility(View.GONE);
            }
        }

        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(warningMessage == null && timer == 0);
            // OK needs no warning, an elapsed timer and a non-blank name. A name of only spaces
            // keeps it disabled.
            button.setEnabled(button.isEnabled() &&
                    name.getText().toString().trim().length() > 0);
        }
    }

    /**
     * Detach the dialog - cancel the countdown timer.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the ticks so they no longer update the dialog after detaching.
        cdTimer.cancel();
    }
}
