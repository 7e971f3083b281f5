/*
 * Shows an item's image, title and description, read from a Parcelable argument, in a dialog whose
 * action list is hidden and whose only button closes it. onCreateDialog binds the view fields
 * before displayitemData fills them.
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

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Item;

public class FakeItemDialog extends DialogFragment
{
    /**
     * Bundle key that carries the item from newInstance to onCreateDialog.
     */
    public static final String ARG_ITEM = "item";

    ImageView imageView;
    TextView titleView;
    TextView descView;
    ListView actionListView;

    /**
     * Read from the arguments each time the dialog is created; displayitemData uses it directly.
     */
    Item item;

    // ******************************************************************
    // DialogFragment
    // ******************************************************************
    public static FakeItemDialog newInstance(Item item)
    {
        FakeItemDialog frag = new FakeItemDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Get the arguments.
        item = getArguments().getParcelable(ARG_ITEM);

        final DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_item, null);

        imageView = (ImageView)v.findViewById(R.id.itemImage);
        titleView = (TextView)v.findViewById(R.id.itemTitle);
        descView = (TextView)v.findViewById(R.id.itemDescription);
        actionListView = (ListView)v.findViewById(R.id.itemActions);

        // The layout's action list stays hidden, so this dialog offers no item actions.
        actionListView.setVisibility(View.GONE);

        // Has to run after the findViewById calls above, since it writes into those fields.
        displayitemData();

        builder.setView(v);
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

        AlertDialog dialog = builder.create();
        // Tapping outside the dialog also dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    void displayitemData()
    {
        imageView.setImageResource(item.getImage());
        titleView.setText(item.getTitle());
        descView.setText(item.getDescription());
    }
}
