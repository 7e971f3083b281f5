/*
 * Shows a dialog that lists the app's worlds in a LinearLayout and makes the tapped one the
 * selected world. onCreateDialog inflates the view, sets worldListView, then fills it through
 * onDataChanged with the application's current data. Each later data change builds a new
 * WorldAdapter over the new world list and rebinds the same container. The adapter reports a tap
 * back through onWorldSelected, which selects the world in the application and closes the dialog.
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
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.World;

public class WorldSelectDialog extends DialogFragment implements DataListener, WorldAdapter.WorldListener
{
    LinearLayout worldListView;
    WorldAdapter worldAdapter;

    public static WorldSelectDialog newInstance() {
        return new WorldSelectDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_worldselect, null);

        TextView title = dialogView.findViewById(R.id.worldSelectTitle);
        title.setText(app.getLocalizedString(R.string.worldSelect));

        worldListView = dialogView.findViewById(R.id.worldSelectList);
        // worldListView has to be assigned before this call, because updateOnLinearView draws into
        // it.
        onDataChanged(DominantApplication.getInstance().getData());

        builder.setView(dialogView);
        // A null click listener still dismisses the dialog when the button is pressed.
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        return alert;
    }

    @Override
    public void onDataChanged(Data data)
    {
        // Null data leaves the current rows as they are.
        if (data == null) return;
        worldAdapter = new WorldAdapter(data.getWorlds(), this);
        worldAdapter.updateOnLinearView(worldListView);
    }

    @Override
    public void onWorldSelected(World w)
    {
        DominantApplication app = DominantApplication.getInstance();
        app.selectWorld(w);
        WorldSelectDialog.this.dismiss();
    }
}
