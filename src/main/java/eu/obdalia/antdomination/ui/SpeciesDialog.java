/*
 * Shows details for one species in one area: name and image at once, then statistics once species
 * data is present. newInstance packs the species, area level and area id into the fragment
 * arguments, which onCreateDialog reads back. If the shared app data has no entry for that triple,
 * it queues a load action. It then calls onDataChanged right away so cached data fills in at once.
 * onDataChanged, also the DataListener callback, fills the description and the nest and user
 * statistics, and does nothing while data is missing. Choosing an action forwards it to the
 * hosting activity and closes the dialog.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.LoadSpeciesAction;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Species;

import java.util.ArrayList;

public class SpeciesDialog extends DialogFragment implements DataListener, ActionAdapter.ActionListener {

    /**
     * Argument keys; values in the fragment arguments are restored when the fragment is recreated.
     */
    static final String ARG_SPECIES = "species";
    static final String ARG_AREA_LEVEL = "area_level";
    static final String ARG_AREA = "area";

    /**
     * Used as an index into the Constants name, image and description arrays, so it must lie
     * within their bounds.
     */
    int species;
    int areaLevel;
    int area;

    TextView nameView;
    TextView descriptionView;
    TextView nestsView;
    TextView nestsLocationView;
    TextView activeUsersView;
    ImageView speciesView;
    ListView actionsView;

    ActionAdapter actionsAdapter;

    public static SpeciesDialog newInstance(int species, int areaLevel, int area) {
        SpeciesDialog dlg = new SpeciesDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SPECIES, species);
        args.putInt(ARG_AREA_LEVEL, areaLevel);
        args.putInt(ARG_AREA, area);
        dlg.setArguments(args);
        return dlg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();

        species = arguments.getInt(ARG_SPECIES);
        areaLevel = arguments.getInt(ARG_AREA_LEVEL);
        area = arguments.getInt(ARG_AREA);

        DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_species, null);

        nameView = (TextView) contentView.findViewById(R.id.speciesName);
        descriptionView = (TextView) contentView.findViewById(R.id.speciesDescription);
        nestsView = (TextView) contentView.findViewById(R.id.speciesNests);
        nestsLocationView = (TextView) contentView.findViewById(R.id.speciesNestsLocation);
        activeUsersView = (TextView) contentView.findViewById(R.id.speciesActiveUsers);
        speciesView = (ImageView) contentView.findViewById(R.id.speciesSpecies);
        actionsView = (ListView) contentView.findViewById(R.id.speciesActions);

        // The loading text stays until onDataChanged finds the species and replaces it.
        descriptionView.setText(app.getLocalizedString(R.string.loading));
        nameView.setText(app.getLocalizedString(Constants.SPECIES_NAME[species]));
        speciesView.setImageResource(Constants.SPECIES_IMAGE[species]);

        Data data = app.getData();
        // A load is queued only when the app has no data or no entry for this triple; otherwise
        // the cached entry is used.
        if (data == null || data.getSpecies(species, areaLevel, area) == null) {
            app.addActionToQueue(new LoadSpeciesAction(species, areaLevel, area));
        }
        // Runs even after a load was queued; it then returns early, and a later data callback
        // fills the view.
        onDataChanged(DominantApplication.getInstance().getData());

        builder.setView(contentView);

        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDataChanged(Data data) {

        if (data == null) {
            return;
        }

        DominantApplication app = DominantApplication.getInstance();

        // The view is built from the app's current data; the parameter is only checked for null.
        Data activeData = app.getData();
        if (activeData == null) {
            return;
        }

        Species s = activeData.getSpecies(species, areaLevel, area);
        if (s == null) {
            return;
        }

        // species.description
        descriptionView.setText(app.getLocalizedString(Constants.SPECIES_DESC[species]));

        // species.nests
        nestsView.setText(app.getLocalizedString(R.string.speciesNests, s.statAnts(), s.statNests));
        nestsLocationView.setText(s.locationList());

        // species.players
        if (s.statUserCount > 0) {
            activeUsersView.setText(app.getLocalizedString(R.string.speciesActiveUsers, s.statUserCount, s.statUserAvgExpLevel));
        } else {
            activeUsersView.setText("");
        }

        // Each call builds a new adapter over a fresh list, so rows from an earlier call are not
        // kept.
        ArrayList<Action> questActions = new ArrayList<>();

        actionsAdapter = new ActionAdapter(this, questActions);
        actionsView.setAdapter(actionsAdapter);
    }

    @Override
    public void onActionSelected(Action action) {
        // The hosting activity must be a DominantActivity. Dismissing afterwards means one action
        // per dialog.
        DominantActivity activity = (DominantActivity) getActivity();
        activity.handleAction(action);
        dismiss();
    }
}
