/*
 * Shows a colony's history as a population chart over dates plus a list of events. newInstance
 * puts the colony id into the fragment arguments, and onCreateDialog reads it back, inflates the
 * layout and calls displayData. displayData fills the views from the history cached in the
 * application's Data, or, when none is cached, queues a LoadColonyHistoryAction and hides the
 * event list. onDataChanged re-runs displayData whenever incoming data contains the colony, so the
 * views fill in once new data arrives.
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
import android.widget.TextView;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.LoadColonyHistoryAction;
import eu.obdalia.antdomination.data.ColonyHistory;
import eu.obdalia.antdomination.data.Data;

public class ColonyHistoryDialog extends DialogFragment implements DataListener {
    public static final String ARG_ID = "id";

    LinearLayout eventsLinearLayout;
    DateLineChart sizeChart;

    TextView popTitle;
    TextView histTitle;

    /**
     * Set from the arguments in onCreateDialog, falling back to 0 when the key is missing;
     * displayData and onDataChanged both look colonies up by it.
     */
    long colonyId;

    /**
     * Built from the events of the first history that displayData finds, then reused on each later
     * refresh instead of being rebuilt.
     */
    EventAdapter eventAdapter;

    public static ColonyHistoryDialog newInstance(long colonyId) {
        ColonyHistoryDialog f = new ColonyHistoryDialog();

        // Supply colony id as an argument.
        Bundle args = new Bundle();
        args.putLong(ARG_ID, colonyId);
        f.setArguments(args);

        return f;
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        colonyId = getArguments().getLong(ARG_ID, 0);
        DominantApplication application = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_nest_history, null);

        // Header
        eventsLinearLayout = (LinearLayout)view.findViewById(R.id.nestHistoryEvents);
        sizeChart = (DateLineChart)view.findViewById(R.id.nestHistorySizeChart);

        popTitle = (TextView)view.findViewById(R.id.nestHistoryPopulationTitle);
        histTitle = (TextView)view.findViewById(R.id.nestHistoryHistoryTitle);

        // Placeholder title: displayData replaces it at once when the history is already cached,
        // otherwise it stays until a later refresh finds the history.
        popTitle.setText(application.getLocalizedString(R.string.loading));
        displayData();

        // Display data
        builder.setView(view);

        // Action buttons
        builder.setNeutralButton(application.getLocalizedString(R.string.dialogClose), null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    void displayData() {
        DominantApplication application = DominantApplication.getInstance();

        Data data = application.getData();
        ColonyHistory history = null;
        if (data != null) {
            history = data.getColonyHistory(colonyId);
        }
        if (history == null) {
            // No cached history: request it and keep the event list hidden, leaving the chart and
            // titles untouched until a data change brings the history.
            application.addActionToQueue(new LoadColonyHistoryAction(colonyId));
            eventsLinearLayout.setVisibility(View.GONE);
        } else {
            popTitle.setText(application.getLocalizedString(R.string.nestHistoryPopulation));
            histTitle.setText(application.getLocalizedString(R.string.nestHistoryEvents));
            eventsLinearLayout.setVisibility(View.VISIBLE);

            if (history.getEvents() != null) {
                if (eventAdapter == null) {
                    eventAdapter = new EventAdapter(history.getEvents());
                }
                eventAdapter.updateOnLinearView(eventsLinearLayout);
            }

            sizeChart.setData(history.getSizeDates(), history.getSizes());
        }
    }

    public void onDataChanged(Data data) {
        if (data != null && data.getColony(colonyId) != null) {
            displayData();
        }
    }
}
