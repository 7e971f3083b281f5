/*
 * Shows one event, passed as a Parcelable argument, with its image, title, description and its
 * actions rendered through ActionAdapter into a LinearLayout. Choosing an action hands it to the
 * hosting activity and dismisses the dialog. For events flagged to be displayed, the OK button
 * queues an action that marks the event as read. Other events get only a close button, and a
 * missing event gives an empty dialog with a close button.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.EventIsReadAction;
import eu.obdalia.antdomination.data.Event;

public class EventDialog extends DialogFragment implements ActionAdapter.ActionListener
{
    /**
     * Bundle key that carries the event from newInstance to onCreateDialog.
     */
    public static final String ARG_EVENT = "event";

    ImageView imageView;
    TextView titleView;
    TextView descView;
    LinearLayout actionListView;

    ActionAdapter actionAdapter;

    /**
     * Set from the arguments in onCreateDialog; the OK listener later reads its id.
     */
    Event event;

    // ******************************************************************
    // DialogFragment
    // ******************************************************************
    public static EventDialog newInstance(Event event)
    {
        EventDialog frag = new EventDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EVENT, event);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Get the arguments.
        event = getArguments().getParcelable(ARG_EVENT);

        final DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_event, null);

        imageView = (ImageView)v.findViewById(R.id.eventImage);
        titleView = (TextView)v.findViewById(R.id.eventTitle);
        descView = (TextView)v.findViewById(R.id.eventDescription);
        actionListView = (LinearLayout)v.findViewById(R.id.eventActions);

        // With no event, the view fields are cleared and the action list is hidden instead of
        // being filled.
        if(event == null)
        {
            imageView.setImageResource(R.drawable.none);
            titleView.setText("");
            descView.setText("");
            actionListView.setVisibility(View.GONE);
            builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);
        }
        else
        {
            imageView.setImageResource(event.getImage());
            titleView.setText(event.getTitle());
            descView.setText(event.getDescription());

            // The dialog passes itself as the listener, so a chosen action arrives at
            // onActionSelected.
            actionAdapter = new ActionAdapter(this, event.getActions());
            actionAdapter.updateOnLinearView(actionListView);

            if(event.shallBeDisplayed()) {
                // Close the dialog & acknowledge that the user has been notified by this event.
                builder.setPositiveButton(app.getLocalizedString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Queue an action marking this event as read.
                        if (event.id > 0) {
                            // Reached only for a positive id; for any other id, OK just closes the
                            // dialog.
                            DominantApplication app = DominantApplication.getInstance();
                            EventIsReadAction action = new EventIsReadAction(event.id);
                            app.addActionToQueue(action);
                        }
                    }
                });
            } else {
                // Just close the dialog.
                builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);
            }
        }

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onActionSelected(Action action)
    {
        // The cast requires the dialog to be shown from a DominantActivity; the dialog is
        // dismissed only after the action has been handled.
        DominantActivity activity = (DominantActivity)getActivity();
        activity.handleAction(action);
        dismiss();
    }
}
