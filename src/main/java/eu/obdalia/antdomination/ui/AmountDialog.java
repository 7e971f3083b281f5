/*
 * Shows an action's title and description with a seek bar for picking an amount, and on OK passes
 * the action, with that amount set, to the hosting DominantActivity. The action reaches the
 * fragment as a Parcelable argument from newInstance and is read back in onCreateDialog. The seek
 * bar listener keeps the amount label in step with the bar's position.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;

public class AmountDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String ARG_ACTION = "action";

    Action action;
    TextView textView, amountView, titleView;
    SeekBar amountSeekBar;

    public static AmountDialog newInstance(Action action) {
        AmountDialog f = new AmountDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARG_ACTION, action);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The argument bundle must have been set by newInstance; with no arguments this lookup
        // throws.
        action = getArguments().getParcelable(ARG_ACTION);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_amount, null);

        titleView = dialogView.findViewById(R.id. amountTitle);
        textView = dialogView.findViewById(R.id. amountText);
        amountSeekBar = dialogView.findViewById(R.id. amountSeekBar);
        amountView = dialogView.findViewById(R.id. amountAmount);

        // The listener is attached before setTexts, so the initial setProgress there can update
        // the amount label through onProgressChanged.
        amountSeekBar.setOnSeekBarChangeListener(this);
        setTexts();

        // Use the Builder class for convenient dialog construction
        DominantApplication ma = DominantApplication.getInstance();
        builder.setView(dialogView);
        builder.setPositiveButton(ma.getLocalizedString(R.string.dialogOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The bar's progress, between 0 and maxAmountToSet, becomes the action's amount.
                // The hosting activity must be a DominantActivity or this cast fails.
                action.setAmount(amountSeekBar.getProgress());
                ((DominantActivity) getActivity()).handleAction(action);
            }
        });
        builder.setNegativeButton(ma.getLocalizedString(R.string.dialogCancel), null);

        // Create the AlertDialog object and return it
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    /**
     * The null checks let this run safely before the views are bound. The max is set before the
     * progress so the starting amount is not clamped by an older max. Progress is seeded only
     * while it is 0, so a position already on the bar is kept.
     */
    void setTexts() {
        DominantApplication ma = DominantApplication.getInstance();
        if (titleView != null) {
            titleView.setText(ma.getLocalizedString(action.title));
        }
        if (textView != null) {
            textView.setText(ma.getLocalizedString(action.description));
        }
        if (amountSeekBar != null) {
            amountSeekBar.setMax(action.maxAmountToSet());
            if (amountSeekBar.getProgress() == 0) {
                amountSeekBar.setProgress(action.initialAmountToSet());
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (amountView != null) {
            amountView.setText(Integer.toString(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
