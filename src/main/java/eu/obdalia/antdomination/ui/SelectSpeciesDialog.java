/*
 * Offers three species choices in shuffled order and lets the user pick at most one before passing
 * it to the hosting activity. onCreateDialog builds the view, dims all three choices and disables
 * the Set button once the dialog is shown. Each tap goes through selectSpecies, which toggles the
 * chosen number, highlights only that view and enables Set only while a choice is made. Set sends
 * the number as a user-data action to the activity; Cancel just closes.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.UserDataAction;

import java.util.ArrayList;
import java.util.Random;

public class SelectSpeciesDialog extends DialogFragment {

    /**
     * The three choice views; selectSpecies compares their ids to tell which one was tapped.
     */
    View species1;
    View species2;
    View species3;
    /**
     * 0 means nothing is chosen, 1 to 3 name the chosen view; the positive button sends this value
     * unchanged.
     */
    int selectedSpecies = 0;
    /**
     * Kept so that selectSpecies can reach the positive button after creation.
     */
    AlertDialog alertDialog;

    public static SelectSpeciesDialog newInstance() {
        return new SelectSpeciesDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_select_species, null);

        TextView title = (TextView) contentView.findViewById(R.id.selectSpeciesTitle);
        title.setText(R.string.speciesSelect);

        TextView select = (TextView) contentView.findViewById(R.id.selectSpeciesInfo);
        select.setText(R.string.userdataSpeciesInfo);

        species1 = contentView.findViewById(R.id.selectSpecies1);
        species2 = contentView.findViewById(R.id.selectSpecies2);
        species3 = contentView.findViewById(R.id.selectSpecies3);

        ViewGroup listView = (ViewGroup) contentView.findViewById(R.id.selectSpeciesList);

        // Show the species choices in random order
        Random rand = new Random();
        ArrayList<View> list = new ArrayList<>();
        list.add(species1);
        list.add(species2);
        list.add(species3);
        // All three views are removed first, then re-added by drawing a random remaining one each
        // round and appending it. Example: [a,b,c] with draw 2 adds c, then [a,b] with draw 0 adds
        // a, then b, giving c,a,b. Only the display order changes; each number stays tied to the
        // same view.
        for (View view : list) {
            listView.removeView(view);
        }
        while (list.size() > 0) {
            listView.addView(list.remove(rand.nextInt(list.size())));
        }

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                selectSpecies(v);
            }
        };
        species1.setOnClickListener(listener);
        species2.setOnClickListener(listener);
        species3.setOnClickListener(listener);

        // 0.3 alpha marks an unchosen view and 1.0 the chosen one.
        species1.setAlpha(0.3f);
        species2.setAlpha(0.3f);
        species3.setAlpha(0.3f);

        builder.setView(contentView);

        builder.setPositiveButton(app.getLocalizedString(R.string.dialogSet), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DominantActivity activity = (DominantActivity) getActivity();
                // The hosting activity must be a DominantActivity, or this cast fails.
                activity.handleAction(new UserDataAction().setSpecies(selectedSpecies));
            }
        });
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogCancel), null);

        alertDialog = builder.create();
        // Outside taps do not close the dialog, so only its buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Dialog buttons exist only once the dialog is shown, so Set is disabled here
                // rather than at build time.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setEnabled(false);
            }
        });

        return alertDialog;
    }

    /**
     * Tapping the chosen view again clears it. Example: with 2 chosen, tapping species2 gives 0,
     * and tapping species3 gives 3. All three alphas are recomputed, so at most one view is
     * highlighted.
     */
    void selectSpecies(View view) {
        if (view.getId() == species1.getId()) {
            selectedSpecies = (selectedSpecies == 1) ? 0 : 1;
        } else if (view.getId() == species2.getId()) {
            selectedSpecies = (selectedSpecies == 2) ? 0 : 2;
        } else if (view.getId() == species3.getId()) {
            selectedSpecies = (selectedSpecies == 3) ? 0 : 3;
        } else {
            selectedSpecies = 0;
        }
        species1.setAlpha( (selectedSpecies == 1) ? 1.0f : 0.3f );
        species2.setAlpha( (selectedSpecies == 2) ? 1.0f : 0.3f );
        species3.setAlpha( (selectedSpecies == 3) ? 1.0f : 0.3f );
        // Taps arrive only after the dialog is shown, so the button is available here.
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(selectedSpecies != 0);
    }
}
