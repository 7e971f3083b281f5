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

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Item;

/**
 * Dialog for the user to inspect an item and select actions for it.
 */
public class ItemDialog extends DialogFragment
        implements LocationListener, DataListener, ActionAdapter.ActionListener {

    /**
     * Bundle key for the item ID passed to the dialog.
     */
    public static final String ARG_ID = "id";

    long itemId;

    ImageView imageView;

    TextView  titleView, descView;

    ListView  actionListView;

    ActionAdapter actionAdapter;

    /**
     * Obtain a new instance of the dialog for the item.
     *
     * @param id      Item ID
     * @return        New modal dialog fragment.
     */
    public static ItemDialog newInstance(long id) {
        ItemDialog dialog = new ItemDialog();

        // Parameters: item ID
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Called to create the dialog.
     *
     * @param savedInstanceState  Bundle from saved fragment state if any.
     * @return                    Newly created dialog.
     */
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Item ID for which we build the dialog
        itemId = getArguments().getLong(ARG_ID, 0);

        DominantApplication app = DominantApplication.getInstance();

        // Build the dialog itself
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_item, null);

        imageView  = (ImageView)  view.findViewById(R.id.itemImage);
        titleView  = (TextView)   view.findViewById(R.id.itemTitle);
        descView   = (TextView)   view.findViewById(R.id.itemDescription);
        actionListView  = (ListView)  view.findViewById(R.id.itemActions);

        // Runs after all four views are looked up, because it writes to them without null checks.
        displayitemData();

        builder.setView(view);
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

        AlertDialog dialog = builder.create();

        // Outside of dialog dismisses it like cancel
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
     }

    /**
     * Displays item information according to the data model being
     * present (eg. item details) and asynchronous updates (eg.
     * position).
     */
    void displayitemData() {
        DominantApplication app = DominantApplication.getInstance();
        Item item = null;

        Data data = app.getData();
        if (data != null) {
            item = data.getItem(itemId);
        }

        // Display item details, or a placeholder when the item is missing
        if (item == null) {
            imageView.setImageResource(R.drawable.none);
            titleView.setText(app.getLocalizedString(R.string.itemIsNull));
            descView.setText("");
            actionListView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(item.getImage());
            titleView.setText(item.getTitle());
            descView.setText(item.getDescription());

            // A new adapter is built every time this runs, so actions always come from the current
            // item. setItem returns the adapter, which allows the chained call.
            actionAdapter = new ActionAdapter(this, item.getActions()).setItem(itemId);
            actionListView.setAdapter(actionAdapter);
            actionListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Updates the dialog because the player location has changed.
     */
    public void onLocationChanged() {
        if (actionAdapter != null) {
            // Rebinds the action rows so they reflect the new player position.
            actionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the dialog because new data is available.
     */
    @Override
    public void onDataChanged(Data data) {
        // Only rebuilds while the item still exists. If it is gone, the last display stays as it
        // was.
        Item item = data.getItem(itemId);
        if (item != null) {
            // Selected item data has changed
            displayitemData();
            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asynchronous callback when the an action is selected from the list.
     *
     * @param action  The action that the user selected
     */
    @Override
    public void onActionSelected(Action action) {
        ((DominantActivity) getActivity()).handleAction(action);
        // Closes after handing off the action, so the dialog does not remain over the result.
        dismiss();
    }
}
