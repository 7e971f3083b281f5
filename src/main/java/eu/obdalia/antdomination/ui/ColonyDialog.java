/*
 * Shows a dialog with one colony's details, keeping only the colony id and looking the colony up
 * again in the application's Data whenever it is needed. onCreateDialog inflates the layout,
 * caches its views, fills them through displayColonyData, and wires each section to open a further
 * dialog: history, action lists, settings or rename. displayColonyData shows or hides sections
 * according to whether the colony exists, is populated or is controlled, and builds the population
 * text and two pie charts of orders. Location and data callbacks refresh the distance or the whole
 * view. Choosing an action passes it to the activity and dismisses the dialog.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import eu.obdalia.antdomination.actions.ColonyNameAction;
import eu.obdalia.antdomination.actions.ColonySettingsAction;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;

import java.util.ArrayList;

/**
 * Show a Colony information dialog.
 */
public class ColonyDialog extends DialogFragment implements LocationListener, DataListener, ActionAdapter.ActionListener {
    /**
     * Key of the colony id in the fragment's argument bundle.
     */
    public final static String ARG_ID = "id";
    ImageView imageView;
    TextView nameView;
    TextView ownerView;
    TextView locationView;
    TextView populationView;
    TextView foundedView;
    View ordersView;
    TextView projectView;
    LinearLayout actionLinearLayout;
    PieChart ordersAnts;
    PieChart ordersWork;
    TextView ordersText;
    /**
     * The only link to the colony; handlers fetch a fresh Colony from this id.
     */
    long colonyId;
    /**
     * Rebuilt in each displayColonyData call for a found colony; null until the first one.
     */
    ActionAdapter actionAdapter;

    /**
     * Static factory method.
     */
    public static ColonyDialog newInstance(long id) {
        ColonyDialog fragment = new ColonyDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        // The id goes through the arguments so it is still there when the system recreates the
        // fragment.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called when dialog is created.
     * @param savedInstanceState Optional instance state if dialog was recreated.
     * @return Dialog object.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to 0 when the argument is absent.
        colonyId = getArguments().getLong(ARG_ID, 0);

        DominantApplication app = DominantApplication.getInstance();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_nest, null);

        imageView = (ImageView) view.findViewById(R.id.nestImage);
        nameView = (TextView) view.findViewById(R.id.nestName);
        ownerView = (TextView) view.findViewById(R.id.nestTitleDescription);
        locationView = (TextView) view.findViewById(R.id.nestLocation);
        populationView = (TextView) view.findViewById(R.id.nestPopulation);
        ordersView = view.findViewById(R.id.nestOrdersBlock);
        foundedView = (TextView) view.findViewById(R.id.nestFounded);
        projectView = (TextView) view.findViewById(R.id.nestProject);
        actionLinearLayout = (LinearLayout) view.findViewById(R.id.nestActions);
        ordersAnts = (PieChart) view.findViewById(R.id.nestOrdersAnts);
        ordersWork = (PieChart) view.findViewById(R.id.nestOrdersWork);
        ordersText = (TextView) view.findViewById(R.id.nestOrdersText);

        // Every view field must be assigned before this call, because it writes to them.
        displayColonyData();

        foundedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DominantActivity activity = DominantApplication.getActiveActivity();
                if (activity != null) {
                    // The listeners capture colonyId rather than a Colony, so each click uses the
                    // id alone or looks the colony up at that moment.
                    DialogFragment dialog = ColonyHistoryDialog.newInstance(colonyId);
                    dialog.show(activity.getSupportFragmentManager(), ColonyHistoryDialog.class.getName());
                }
            }
        });

        projectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DominantActivity activity = DominantApplication.getActiveActivity();
                if (activity != null) {
                    DialogFragment dialog = ColonyActionDialog.newInstance(colonyId, Colony.ACTIONS_PROJECT);
                    dialog.show(activity.getSupportFragmentManager(), ColonyActionDialog.class.getName());
                }
            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DominantActivity activity = DominantApplication.getActiveActivity();
                if (activity != null) {
                    DialogFragment dialog = ColonyActionDialog.newInstance(colonyId, Colony.ACTIONS_LOCATION);
                    dialog.show(activity.getSupportFragmentManager(), ColonyActionDialog.class.getName());
                }
            }
        });

        populationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DominantActivity activity = DominantApplication.getActiveActivity();
                if (activity != null) {
                    DialogFragment dialog = ColonyActionDialog.newInstance(colonyId, Colony.ACTIONS_POPULATION);
                    dialog.show(activity.getSupportFragmentManager(), ColonyActionDialog.class.getName());
                }
            }
        });

        ordersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DominantActivity activity = DominantApplication.getActiveActivity();
                // Looks the colony up at click time; if the data or the colony is gone, nothing
                // opens.
                Data data = DominantApplication.getInstance().getData();
                Colony colony = null;
                if (data != null) {
                    colony = data.getColony(colonyId);
                }

                if ((activity != null) && (colony != null)) {
                    DialogFragment dialog = ColonySettingsDialog.newInstance(new ColonySettingsAction(colony));
                    dialog.show(activity.getSupportFragmentManager(), ColonySettingsDialog.class.getName());
                }
            }
        });

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DominantActivity activity = DominantApplication.getActiveActivity();
                Data data = DominantApplication.getInstance().getData();
                Colony colony = null;
                if (data != null) {
                    colony = data.getColony(colonyId);
                }

                // Renaming is offered only for controlled colonies.
                if ((activity != null) && (colony != null) && colony.isControlled()) {
                    DialogFragment dialog = ColonyNameDialog.newInstance(new ColonyNameAction(colony));
                    dialog.show(activity.getSupportFragmentManager(), ColonyNameDialog.class.getName());
                }
            }
        });

        ownerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DominantActivity activity = DominantApplication.getActiveActivity();
                if (activity != null) {
                    DialogFragment dialog = ColonyActionDialog.newInstance(colonyId, Colony.ACTIONS_OWNER);
                    dialog.show(activity.getSupportFragmentManager(), ColonyActionDialog.class.getName());
                }
            }
        });

        builder.setView(view);

        // A null listener makes the button simply close the dialog.
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

        // Dialog can be cancelled by touching outside
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Rereads the colony by id and rewrites every section, so it can run again whenever the data
     * changes.
     */
    void displayColonyData() {
        DominantApplication app = DominantApplication.getInstance();

        Data data = app.getData();
        Colony colony = null;
        if (data != null) {
            colony = data.getColony(colonyId);
        }
        // For a missing colony it shows a placeholder image and message and hides the other
        // sections; the name and the existing action adapter are left as they were.
        if (colony == null) {
            // Colony not found
            imageView.setImageResource(R.drawable.none);
            ownerView.setText(app.getLocalizedString(R.string.nestIsNull));
            locationView.setVisibility(View.GONE);
            populationView.setVisibility(View.GONE);
            ordersView.setVisibility(View.GONE);
            foundedView.setVisibility(View.GONE);
            actionLinearLayout.setVisibility(View.GONE);
            projectView.setVisibility(View.GONE);
            return;
        }

        imageView.setImageBitmap(colony.getImage());
        nameView.setText(colony.name);
        // A blank or whitespace-only name is shown as "-".
        if (colony.name.trim().length()<1) nameView.setText("-");
        ownerView.setText(colony.getTitleDescription());

        displayColonyDataLocation(app, colony);
        locationView.setVisibility(View.VISIBLE);

        if (colony.isPopulated()) {
            SpannableStringBuilder population = new SpannableStringBuilder();
            Util.appendImage(population, R.drawable.item_warrior, 16, true);
            // Rounds down and groups digits in the default locale, so 1234.9 is shown as "1,234"
            // in an English locale.
            population.append(String.format("%,.0f", Math.floor(colony.population)));
            // The worker and warrior breakdown appears only if either count is positive.
            if ((colony.workers > 0d) || (colony.warriors > 0d)) {
                population.append("\n   ");
                Util.appendImage(population, R.drawable.prop_worker, 16, true);
                population.append(String.format("%,.0f", Math.floor(colony.workers)));
                population.append("\n   ");
                Util.appendImage(population, R.drawable.prop_warrior, 16, true);
                population.append(String.format("%,.0f", Math.floor(colony.warriors)));
            }
            // A negative capacity leaves out the food and chamber lines.
            if (colony.capacity>=0d) {
                population.append("\n");
                Util.appendImage(population, R.drawable.item_food, 16, true);
                population.append(String.format("%,.0f", Math.floor(colony.food)));
                population.append("\n");
                Util.appendImage(population, R.drawable.chamber, 16, 9, true);
                population.append(String.format("%,.0f", Math.floor(colony.capacity)));
                // Secret chambers
                if ((colony.capacitySecret>=1d) && (data.getUser() != null) && (data.getUser().experienceLevel>=8)) {
                    // This only if we actually have secret chambers built
                    population.append("\n  ");
                    // Reached only when the secret capacity is at least 1 and the user's
                    // experience level is at least 8; data is not null here because the colony was
                    // found through it.
                    Util.appendImage(population, R.drawable.chamber, 16, true);
                    population.append(String.format("%,.0f", Math.floor(colony.capacitySecret)));
                }
            }
            if (colony.hasFungusChamber()) {
                population.append("\n");
                Util.appendImage(population, R.drawable.item_fungus, 16, true);
                // Fractions become floored percentages, so a fungusSize of 0.456 is shown as
                // "45%".
                population.append(String.format("%,.0f", Math.floor(colony.fungusSize*100d))).append("%");
                population.append(" ");
                Util.appendImage(population, R.drawable.prop_pollution, 16, true);
                population.append(String.format("%,.0f", Math.floor(colony.fungusPollution*100d))).append("%");
            }
            populationView.setText(population);
            populationView.setVisibility(View.VISIBLE);
        } else {
            populationView.setVisibility(View.GONE);
        }

        if (colony.isControlled()) {
            ArrayList<Integer> icons = new ArrayList<>();
            ArrayList<Integer> color = new ArrayList<>();
            ArrayList<Double> portions = new ArrayList<>();
            // Only positive ratios become slices; icons, color and portions grow together so that
            // equal indexes describe the same slice.
            if (colony.ratioWorker>0d) {
                icons.add(R.drawable.prop_worker);
                color.add(0xFF333333);
                portions.add(colony.ratioWorker);
            }
            if (colony.ratioWarrior>0d) {
                icons.add(R.drawable.prop_warrior);
                color.add(0xFF660000);
                portions.add(colony.ratioWarrior);
            }
            ordersAnts.setData(portions, color, icons);

            // New lists are built for the second chart rather than clearing the ones already
            // handed to the first chart.
            icons = new ArrayList<>();
            color = new ArrayList<>();
            portions = new ArrayList<>();
            if (colony.ratioBreed>0d) {
                icons.add(R.drawable.prop_breed);
                color.add(0xFF3333CC);
                portions.add(colony.ratioBreed);
            }
            if (colony.ratioExpand>0d) {
                // Expansion is split into a normal part and a secret part that still add up to
                // ratioExpand: 0.4 with a secret share of 0.25 gives 0.3 and 0.1, drawn in two
                // shades with the same icon.
                if (colony.ratioSecret>0d) {
                    icons.add(R.drawable.action_help_expand);
                    color.add(0xFF663300);
                    portions.add(colony.ratioExpand*(1d-colony.ratioSecret));
                    icons.add(R.drawable.action_help_expand);
                    color.add(0xFF332200);
                    portions.add(colony.ratioExpand*(colony.ratioSecret));
                } else {
                    icons.add(R.drawable.action_help_expand);
                    color.add(0xFF663300);
                    portions.add(colony.ratioExpand);
                }
            }
            if (colony.ratioFood>0d) {
                icons.add(R.drawable.item_food);
                color.add(0xFF336633);
                portions.add(colony.ratioFood);
            }
            ordersWork.setData(portions, color, icons);

            // Text for orders
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // Starving takes precedence over the will-starve warning, and only starving is
            // colored.
            if (colony.isStarving()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.textWarning));
                String text = app.getLocalizedString(R.string.nestSettingsFoodStarveWarning);
                sb.append(text);
                // The span starts at the length minus the text's length, so it covers only the
                // text just appended.
                sb.setSpan(colorSpan, sb.length()-text.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append("\n");
            } else if (colony.willStarve()) {
                String text = app.getLocalizedString(R.string.nestSettingsFoodWarning);
                sb.append(text).append("\n");
            }
            if (colony.isOrdersExpired()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.textWarning));
                String text = app.getLocalizedString(R.string.nestOrdersExpired);
                sb.append(text);
                sb.setSpan(colorSpan, sb.length()-text.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // ordersExpire is passed as both format arguments of the localized string.
                sb.append(app.getLocalizedString(R.string.nestOrdersExpire, colony.ordersExpire, colony.ordersExpire));
            }
            ordersText.setText(sb);

            ordersView.setVisibility(View.VISIBLE);
        } else {
            ordersView.setVisibility(View.GONE);
        }

        // A busy colony shows its current action, a controlled idle colony shows a prompt to pick
        // one, and any other colony hides the row.
        if (colony.isBusy()) {
            projectView.setVisibility(View.VISIBLE);
            projectView.setText(colony.getActionDescription());
        } else if (colony.isControlled()) {
            projectView.setVisibility(View.VISIBLE);
            projectView.setText(app.getLocalizedString(R.string.nestActionSelect));
        } else {
            projectView.setVisibility(View.GONE);
        }

        if (colony.isPopulated()) {
            foundedView.setText(app.getLocalizedString(R.string.nestFounded, colony.founded));
            foundedView.setVisibility(View.VISIBLE);
        } else {
            foundedView.setVisibility(View.GONE);
        }

        // Actions
        actionAdapter = new ActionAdapter(this, colony.getActions(Colony.ACTIONS_DEFAULT)).setColony(colonyId, Colony.ACTIONS_DEFAULT);
        actionAdapter.updateOnLinearView(actionLinearLayout);
        actionLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the area and, when the player's position is known, the distance to the colony.
     */
    void displayColonyDataLocation(DominantApplication app, Colony colony) {
        SpannableStringBuilder location = new SpannableStringBuilder(colony.getAreaString());
        LatLng loc = app.getPlayerPos();
        if (loc != null) {
            location.append("\n").append(app.getLocalizedString(R.string.nestDistance, Util.formatDistance(Util.distance(loc, colony.pos))));
        }
        // Checked because onLocationChanged may call this before the dialog's views exist.
        if (locationView != null) locationView.setText(location);
    }

    @Override
    public void onLocationChanged() {
        DominantApplication app = DominantApplication.getInstance();

        // Both guards cover location updates that arrive before displayColonyData has run.
        if ((actionLinearLayout != null) && (actionAdapter != null)) {
            actionAdapter.notifyDataSetChanged();
            actionAdapter.updateOnLinearView(actionLinearLayout);
        }

        Data data = app.getData();
        Colony colony = null;
        if (data != null) {
            colony = data.getColony(colonyId);
        }
        // Only the distance line is refreshed here, not the whole dialog.
        if (colony != null) {
            // Update distance
            displayColonyDataLocation(app, colony);
        }
    }

    @Override
    public void onDataChanged(Data data) {
        // Refreshes only while the colony is still present; otherwise the last shown state
        // remains.
        if ((data != null) && (data.getColony(colonyId) != null)) {
            displayColonyData();
            // Runs after displayColonyData, so it notifies the adapter just created there.
            actionAdapter.notifyDataSetChanged();
            if (actionLinearLayout != null) actionAdapter.updateOnLinearView(actionLinearLayout);
        }
    }

    @Override
    public void onActionSelected(Action action) {
        // Hands the action to the hosting activity before closing this dialog.
        DominantActivity activity = (DominantActivity) getActivity();
        activity.handleAction(action);

        dismiss();
    }
}
