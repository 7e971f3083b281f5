/*
 * Shows details and available actions for one colony, with the kind of details picked by an
 * actions type passed in with the colony id. displayData looks the colony up in the application's
 * current data and builds a styled text block for that type. It then fills the action list through
 * an ActionAdapter. Location and data change callbacks redraw the list or rebuild everything.
 * Choosing an action hands it to the hosting DominantActivity and closes the dialog.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;

public class ColonyActionDialog extends DialogFragment implements LocationListener, DataListener, ActionAdapter.ActionListener
{
    public static final String ARG_TYPE = "type";
    public static final String ARG_ID = "id";

    TextView textView;
    LinearLayout actionLinearLayout;
    ActionAdapter actionAdapter;
    /**
     * Both fields are filled from arguments in onCreateDialog and are never changed afterwards, so
     * every redraw shows the same colony and type.
     */
    long colonyId;
    int actionsType;

    /**
     * The actions type is stored as the argument that displayData switches on.
     */
    public static ColonyActionDialog newInstance(long colonyId, int actionsType)
    {
        ColonyActionDialog ds = new ColonyActionDialog();

        Bundle args = new Bundle();
        args.putLong(ARG_ID, colonyId);
        args.putInt(ARG_TYPE, actionsType);
        ds.setArguments(args);
        return ds;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A missing id defaults to 0 and a missing type to 0; displayData then shows the loading
        // text if no colony has that id.
        this.colonyId = getArguments().getLong(ARG_ID, 0);
        this.actionsType = getArguments().getInt(ARG_TYPE, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_nest_action, null);

        this.textView = (TextView)dialogView.findViewById(R.id.nestActionText);
        this.actionLinearLayout = (LinearLayout)dialogView.findViewById(R.id.nestActionActions);

        // Must run after the views above are found, because displayData writes to them directly.
        displayData();

        DominantApplication app = DominantApplication.getInstance();

        // Add the view
        builder.setView(dialogView);

        // Add action buttons
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

        // Create the AlertDialog object and return it
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /**
     * Update display of data when loaded, or when data has changed.
     */
    void displayData()
    {
        DominantApplication app = DominantApplication.getInstance();

        Data data = app.getData();
        // A null data object is handled like a missing colony.
        Colony colony = (data != null) ? data.getColony(this.colonyId) : null;
        if (colony == null) {
            // If no data. Would be very strange.
            this.textView.setText(app.getLocalizedString(R.string.loading));
            // When no colony is found no adapter is created, which is why the listener callbacks
            // check for a null adapter.
            this.actionLinearLayout.setVisibility(View.GONE);
            return;
        }

        // Information, depending on action type: 3 area and distance, 2 population, 4 current action
        SpannableStringBuilder sbs = new SpannableStringBuilder();
        // Only three types add text; any other type leaves the text empty but still lists the
        // colony's actions for that type.
        switch (this.actionsType) {
            case Colony.ACTIONS_LOCATION:
            {
                sbs.append(colony.getAreaString());
                LatLng playerPos = app.getPlayerPos();
                if (playerPos != null) {
                    sbs.append("\n").append(app.getLocalizedString(R.string.nestDistance,
                            Util.formatDistance(Util.distance(playerPos, colony.pos))));
                }
                break;
            }
            case Colony.ACTIONS_POPULATION:
            {
                if (colony.workers >= 0) {
                    // TODO how to internationalize this?
                    String s = app.getLocalizedString(R.string.nestPopulationSameSpecies,
                            Math.floor(colony.population), Math.floor(colony.capacity), Math.floor(colony.workers),
                            Math.floor(colony.warriors));
                    // Splits the localised text on "(", ")" and ", ", so a string shaped "A (B,
                    // C)" becomes "A ", "B" and "C", each put on its own icon-prefixed line.
                    String[] lines = s.split("\\(|\\)|, ");
                    // If the localised text lacks that shape the whole string is shown unsplit,
                    // without icons.
                    if (lines.length >= 3) {
                        Util.appendImage(sbs, R.drawable.item_warrior, 16, true).append(lines[0]);
                        Util.appendImage(sbs.append("\n  "), R.drawable.prop_worker, 16, true).append(lines[1]);
                        Util.appendImage(sbs.append("\n  "), R.drawable.prop_warrior, 16, true).append(lines[2]);
                    } else {
                        sbs.append(s);
                    }
                } else if (colony.isPopulated()) {
                    sbs.append(app.getLocalizedString(R.string.nestPopulation, Math.floor(colony.population)));
                }

                // A negative food value hides the food line.
                if (colony.food >= 0) {
                    sbs.append("\n");
                    Util.appendImage(sbs, R.drawable.item_food, 16, true);
                    sbs.append(app.getLocalizedString(R.string.nestFood,
                            Math.floor(colony.food), Math.floor(colony.capacity)));
                }

                // Display secret information
                if (colony.capacitySecret >= 1.0 && data.getUser() != null && data.getUser().experienceLevel >= 8) {
                    // Shown only when the secret capacity is at least 1 and the current user is
                    // known and at experience level 8 or higher.
                    sbs.append("\n");
                    Util.appendImage(sbs, R.drawable.chamber, 16, true);
                    sbs.append(app.getLocalizedString(R.string.nestSecret,
                            Math.floor(colony.capacitySecret), Math.floor(colony.capacity)));
                }

                // Fungus chambers are shown for nests that contain specifically designed nest area for growing
                // fungus types.
                if (colony.hasFungusChamber()) {
                    sbs.append("\n");
                    Util.appendImage(sbs, R.drawable.item_fungus, 16, true);
                    if (colony.hasFungusInserted()) {
                        sbs.append(app.getLocalizedString(R.string.nestFungusChamber,
                                Math.floor(colony.fungusSize * 100)));
                        sbs.append("\n  ");
                        Util.appendImage(sbs, R.drawable.prop_pollution, 16, true);
                        sbs.append(app.getLocalizedString(R.string.nestFungusChamberPollution,
                                Math.floor(colony.fungusPollution * 100)));
                    }
                    else {
                        sbs.append(app.getLocalizedString(R.string.nestFungusChamberEmpty));
                    }
                }
                break;
            }
            case Colony.ACTIONS_PROJECT:
            {
                // For the project type, text appears only while the colony is busy; otherwise the
                // text area is empty.
                if (colony.isBusy()) {
                    sbs.append(colony.getActionDescription());
                }
            }
        }
        this.textView.setText(sbs);

        // Actions
        this.actionLinearLayout.setVisibility(View.VISIBLE);
        // A new adapter replaces the old one on every call, so callbacks that run afterwards use
        // the list built here.
        this.actionAdapter = new ActionAdapter(this, colony.getActions(this.actionsType))
                .setColony(this.colonyId, this.actionsType);
        this.actionAdapter.updateOnLinearView(this.actionLinearLayout);
    }

    @Override
    public void onLocationChanged() {
        // Redraw list in case distance have changed.
        if (this.actionLinearLayout != null && this.actionAdapter != null) {
            // Only the list is redrawn, not the text above it, so a distance in the text block
            // stays as first computed until the next displayData.
            this.actionAdapter.notifyDataSetChanged();
            this.actionAdapter.updateOnLinearView(this.actionLinearLayout);
        }
    }

    @Override
    public void onDataChanged(Data data) {
        // Display new data
        if (data != null && data.getColony(this.colonyId) != null) {
            // Rebuilds the text and creates a fresh adapter; displayData reads the application's
            // data rather than the data passed in.
            displayData();
            this.actionAdapter.notifyDataSetChanged();

            if (this.actionLinearLayout != null) {
                this.actionAdapter.updateOnLinearView(this.actionLinearLayout);
            }
        }
    }

    @Override
    public void onActionSelected(Action action)
    {
        ((DominantActivity)getActivity()).handleAction(action);
        // The action is handed off before dismissing, so the activity receives it while this
        // fragment is still attached.
        this.dismiss();
    }
}
