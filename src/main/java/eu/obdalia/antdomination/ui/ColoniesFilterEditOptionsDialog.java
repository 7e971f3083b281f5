/*
 * Shows a single-choice picker for one colony filter, with one tappable row per option under the
 * filter's title and optional description. The filter arrives as a parcelable argument from
 * newInstance and is read back in onCreateDialog. A tap passes the row's option id to onSelected.
 * That method records the choice, merges the filter into the default filter group and stores the
 * whole group as JSON in the "colony_filter" user preference. It then notifies the hosting
 * DominantActivity and closes the dialog.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.ColonyFilter;
import eu.obdalia.antdomination.data.ColonyFilterGroup;

import org.json.JSONException;

public class ColoniesFilterEditOptionsDialog extends DialogFragment
{
    /**
     * Bundle key shared by newInstance and onCreateDialog; both must use it for the filter to
     * survive recreation of the fragment.
     */
    static final String ARG_FILTER = "filter";

    ColonyFilter filter;
    AlertDialog alertDialog;

    /**
     * Passes the filter through fragment arguments rather than a field, so it is restored when the
     * system recreates the dialog.
     */
    public static ColoniesFilterEditOptionsDialog newInstance(ColonyFilter filter) {
        ColoniesFilterEditOptionsDialog ds = new ColoniesFilterEditOptionsDialog();

        Bundle args = new Bundle();
        args.putParcelable(ColoniesFilterEditOptionsDialog.ARG_FILTER, filter);
        ds.setArguments(args);
        return ds;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets the field that onSelected later changes, so onSelected relies on this dialog having
        // been created first.
        filter = getArguments().getParcelable(ARG_FILTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_filter_options, null);

        DominantApplication app = DominantApplication.getInstance();

        // Title
        ((TextView)dialogView.findViewById(R.id.filterTitle)).setText(filter.getTitle());

        // Description
        CharSequence description = filter.getDescription();
        TextView tv = dialogView.findViewById(R.id.filterDesc);
        if (description != null) {
            tv.setText(description);
        } else {
            // With no description the view is removed from layout entirely, so no blank gap is
            // left under the title.
            tv.setVisibility(View.GONE);
        }

        // Options
        LinearLayout ll = dialogView.findViewById(R.id.filterOptions);
        // One row is built per option, in the order getOptions returns them; an empty list leaves
        // only the title, description and Cancel.
        for (ColonyFilter.Option option : filter.getOptions()) {
            TextView tvi = new TextView(this.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = Util.dpToPx(5);
            tvi.setLayoutParams(lp);
            tvi.setText(option.text);
            // The tag carries the option id, which the click listener reads back and casts to
            // String for onSelected.
            tvi.setTag(option.id);
            tvi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelected((String)v.getTag());
                }
            });
            ll.addView(tvi);
        }

        // Set view
        builder.setView(dialogView);

        // Negative button
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);

        // Create the AlertDialog object and return it
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

    /**
     * Called from a row click; persists the choice and closes the dialog, while Cancel leaves the
     * stored filter untouched.
     */
    void onSelected(String id)
    {
        filter.setSelectedOption(id);

        DominantApplication app = DominantApplication.getInstance();
        ColonyFilterGroup filterGroup = ColonyFilterGroup.getDefault();
        // The group replaces its entry for this filter, so the saved JSON holds every filter in
        // the group and not just this one.
        filterGroup.setFilter(filter);

        try {
            String s = filterGroup.toJsonString();
            app.setStringUserPreference("colony_filter", s, false);
            ((DominantActivity)getActivity()).onColonyFilterUpdated();
            alertDialog.dismiss();
        } catch (JSONException e) {
            Log.e("FILTER", "Could not write saved colony filter", e);
            // A serialisation failure is logged and then rethrown unchecked, so the dialog is not
            // dismissed and nothing is saved.
            throw new RuntimeException(e);
        }
    }
}
