package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;

/***
 * Asks the user to confirm an action
 */
public class ConfirmDialog extends DialogFragment {
    /***
     * Argument key for the action
     */
    public static final String ARG_ACTION = "action";
    /***
     * The actual title view
     */
    TextView titleView;
    /***
     * The actual text view
     */
    TextView textView;
    /***
     * The action to show
     */
    Action action;

    /**
     * The action travels as a Parcelable in the arguments, so it is restored when the framework
     * recreates the fragment.
     */
    public static ConfirmDialog newInstance(Action action) {
        ConfirmDialog f = new ConfirmDialog();

        // Supply the action as an argument.
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACTION, action);
        f.setArguments(args);

        return f;
    }

    /***
     * Main handler for the dialog creation
     *
     * @param savedInstanceState Bundle
     * @return Dialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Read back from the arguments on every creation, so action is set before setTexts and the
        // Yes handler use it.
        action = bundle.getParcelable(ARG_ACTION);

        DominantApplication app = DominantApplication.getInstance();

        // Build the view to show
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View infoView = inflater.inflate(R.layout.dialog_confirm, null);

        titleView = infoView.findViewById(R.id.confirmTitle);
        textView = infoView.findViewById(R.id.confirmText);

        // Set translated stuff
        ((TextView)infoView.findViewById(R.id.confirmAreYouSure)).setText(app.getLocalizedString(R.string.confirmAreYouSure));

        // Must run after action, titleView and textView are assigned.
        setTexts();

        builder.setView(infoView);

        // Setup the ok button with the localized text
        builder.setPositiveButton(app.getLocalizedString(R.string.dialogYes), new DialogInterface.OnClickListener() {
            // The action is marked confirmed before it goes back to the activity. The host
            // activity must be a DominantActivity for the cast.
            public void onClick(DialogInterface dialog, int id) {
                // confirm action
                action.setConfirmed(true);
                ((DominantActivity)getActivity()).handleAction(action);
            }
        });

        // Setup the cancel button with the localized text
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogNo), null);

        // Create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /***
     * Updates all texts with the data
     */
    void setTexts() {
        // The null checks let setTexts run safely when the views have not been created.
        if(titleView != null) {
            titleView.setText(action.getTitle());
        }
        if(textView != null) {
            textView.setText(action.getDescription());
        }
    }
}
