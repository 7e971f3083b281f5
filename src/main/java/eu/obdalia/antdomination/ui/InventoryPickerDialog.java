package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.DropAction;
import eu.obdalia.antdomination.actions.FreeSwarmAction;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Item;
import eu.obdalia.antdomination.data.User;

import java.util.ArrayList;

/**
 * Allows the user to pick an item from the inventory to perform
 * an action on. If the action is a drop action this is handled
 * here as well since that implies to handle the user position.
 */
public class InventoryPickerDialog extends DialogFragment
        implements LocationListener,
                   DataListener,
                   ItemAdapter.ItemListener {

    public static final String ARG_ACTION = "action";
    public static final String ARG_TYPES = "types";

    AlertDialog alertDialog;

    ArrayList<Item> items;

    ItemAdapter itemAdapter;

    TextView titleView;
    TextView textView;
    TextView warning;
    Button   freeButton;

    LinearLayout itemListView;

    Action action;

    /**
     * Null when no filter was passed, including the parameterless newInstance. It is handed as is
     * to getInventoryItems.
     */
    int types[];

    /**
     * When non-null, selecting an item only shows this text as a toast. Only onLocationChanged
     * sets it, and only for drop actions.
     */
    String inactiveMessage = null;

    /**
     * Obtain a new instance of the dialog used to pick items from the
     * inventory when the action has been done somewhere in the world.
     *
     * @param   action  Action to perform with the picked item.
     * @param   types   Optional item types filter
     * @return          New modal dialog fragment.
     */
    public static InventoryPickerDialog newInstance(Action action, int types[]) {
        InventoryPickerDialog dialog = new InventoryPickerDialog();

        // Parameters: action
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACTION, action);
        args.putIntArray(ARG_TYPES, types);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Obtain a new instance of the dialog used for viewing all inventory
     * items.
     *
     * @return          New modal dialog fragment.
     */
    public static InventoryPickerDialog newInstance() {
        // No arguments, so action and types stay null. The dialog then browses the whole inventory
        // with a Close button.
        return new InventoryPickerDialog();
    }


    /**
     * Called to create the dialog.
     *
     * @param savedInstanceState  Bundle from saved fragment state if any.
     * @return                    Newly created dialog.
     */
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get arguments
        Bundle args = getArguments();
        // Arguments are null when built through the parameterless newInstance.
        if (args != null) {
            action = args.getParcelable(ARG_ACTION);
            types = args.getIntArray(ARG_TYPES);
        }

        final DominantApplication app = DominantApplication.getInstance();

        // Build the dialog itself
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_inventory_picker, null);

        // Set title and message from the packaged action
        titleView = (TextView) view.findViewById(R.id.invPickTitle);
        textView = (TextView) view.findViewById(R.id.invPickText);
        warning = (TextView) view.findViewById(R.id.invPickWarning);
        freeButton = (Button) view.findViewById(R.id.invFreeButton);

        itemListView = (LinearLayout)view.findViewById(R.id.invPickItems);
        items = new ArrayList<>();
        // The adapter shares this list. setItems refills it in place and then rebinds the rows.
        itemAdapter = new ItemAdapter(this, items);
        itemAdapter.updateOnLinearView(itemListView);

        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queues a free swarm without closing the dialog.
                FreeSwarmAction action = new FreeSwarmAction();
                app.addActionToQueue(action);
            }
        });

        // Both only touch the views assigned above, so they can run before the AlertDialog exists.
        setTexts();
        setItems();

        builder.setView(view);

        // Close when just browsing, Cancel when picking an item for an action.
        int buttonTitle = (action == null ? R.string.dialogClose : R.string.dialogCancel);
        builder.setNegativeButton(app.getLocalizedString(buttonTitle), null);

        alertDialog = builder.create();

        // Outside of dialog dismisses it like cancel
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

    /**
     * Called when the location of the player is changed. The location
     * of the player only matters if there is a drop action. In this
     * case the radius is checked and the resulting action activation
     * state updated.
     */
    public void onLocationChanged() {

        // Only a positioned drop action depends on the player's location. For other actions
        // inactiveMessage stays null.
        if (action instanceof DropAction && action.hasPosition()) {
            DominantApplication app = DominantApplication.getInstance();

            // Calculate the distance from the position of the action
            float distance = Util.distance(action.pos, app.getPlayerPos());
            float errorRadius = DominantApplication.getInstance().getUserRadiusOuter();

            // Too far?
            if (distance > errorRadius) {
                inactiveMessage = DominantApplication.getInstance().getLocalizedString(
                        R.string.actionOuterRadiusTooFar, Math.ceil(distance), errorRadius);
                // Location updates can come before onCreateDialog has assigned the warning view.
                if (warning != null) {
                    warning.setVisibility(View.VISIBLE);
                    warning.setText(inactiveMessage);
                }
            } else {
                inactiveMessage = null;
                if (warning != null) {
                    warning.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Updates the title and description on the dialog.
     */
    void setTexts() {

        DominantApplication app = DominantApplication.getInstance();

        if (action != null) {
            if (titleView != null) {
                titleView.setText(app.getLocalizedString(action.title));
            }

            if (textView != null) {
                textView.setText(app.getLocalizedString(action.description));
            }
        } else {
            if (titleView != null) {
                titleView.setText(app.getLocalizedString(R.string.inventoryTitle));
            }

            if (textView != null) {
                textView.setText(app.getLocalizedString(R.string.inventoryText));
            }
        }
    }

    /**
     * Asynchronous callback called when the data model changes.
     *
     * @param data the updated data model
     */
    @Override
    public void onDataChanged(Data data) {
        // Items is null until onCreateDialog runs. setItems relies on it and on freeButton, both
        // assigned there.
        if (items != null && data.hasItemData()) {
            setItems();
        }
    }

    /**
     * Updates the list of items in the dialog.
     */
    void setItems() {

        // Cleared first so items gone from the data disappear. With no data the list stays empty.
        items.clear();

        // Get items from data
        DominantApplication app = DominantApplication.getInstance();
        Data data = app.getData();
        if (data != null) {
            items.addAll(data.getInventoryItems(types));
        }

        if (itemAdapter != null && itemListView != null) {
            itemAdapter.updateOnLinearView(itemListView);
        }

        // No action means the whole inventory is shown and a free swarm
        // may be offered
        if (action != null) {
            // freeButton is always assigned before items, so it is non-null whenever this runs.
            freeButton.setVisibility(View.GONE);
        } else {
            User user = (data != null ? data.getUser() : null);
            // Hidden when there is no data or user, when hasInInventory(2, 1) is true, or when the
            // user's species is 0.
            if (data == null || data.hasInInventory(2, 1) || user == null || user.species == 0) {
                freeButton.setVisibility(View.GONE);
            } else {
                freeButton.setVisibility(View.VISIBLE);

                // Net effect is that the button is visible only when mayGetFreeSwarm is true.
                if (user.mayGetFreeSwarm()) {
                    freeButton.setText(app.getLocalizedString(R.string.actionFreeSwarm));
                } else {
                    freeButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Asynchronous callback when the an item is selected from the list.
     *
     * @param item  The item that the user selected
     */
    @Override
    public void onItemSelected(Item item) {

        // The dialog stays open while out of range, so the player can move closer and pick again.
        if (inactiveMessage != null) {
            Toast.makeText(getActivity(), inactiveMessage, Toast.LENGTH_SHORT).show();
        } else if (action != null) {

            // Perform the action with the selected item
            action.setItem(item.id);

            ((DominantActivity) getActivity()).handleAction(action);

            dismiss();

        } else {

            // No action to do on this event, just show actions for item
            ItemDialog.newInstance(item.id).show(getFragmentManager(),
                    ItemDialog.class.getName());

            // Close this dialog
            dismiss();
        }
    }
}
