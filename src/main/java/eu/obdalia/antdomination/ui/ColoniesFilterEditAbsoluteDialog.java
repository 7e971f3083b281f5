/*
 * Edits an integer minimum and maximum for one ColonyFilter passed in through the arguments. It
 * reuses the percent filter layout with the seek bars and unit labels hidden. Each edit of either
 * field runs updateAfterChanges, which validates both texts, recolours the fields and turns the
 * Set button on or off. Set writes the bounds into the filter, replaces the filter in the default
 * ColonyFilterGroup, saves the group as JSON to the "colony_filter" preference and notifies the
 * host activity.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.ColonyFilter;
import eu.obdalia.antdomination.data.ColonyFilterGroup;

import org.json.JSONException;

public class ColoniesFilterEditAbsoluteDialog extends DialogFragment {

    static final String ARG_FILTER = "filter";

    ColonyFilter filter;
    EditText minEdit;
    EditText maxEdit;
    TextView minmax;
    AlertDialog alertDialog;

    public static ColoniesFilterEditAbsoluteDialog newInstance(ColonyFilter filter) {
        ColoniesFilterEditAbsoluteDialog frag = new ColoniesFilterEditAbsoluteDialog();
        Bundle args = new Bundle();

        args.putParcelable(ARG_FILTER, filter);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The filter read from the arguments is the instance that Set later edits and stores into
        // the group through setFilter.
        filter = getArguments().getParcelable(ARG_FILTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_percent, null);
        DominantApplication applicationInstance = DominantApplication.getInstance();

        TextView title = (TextView)view.findViewById(R.id.filterTitle);
        title.setText(filter.getTitle());

        CharSequence description = filter.getDescription();
        TextView txtDescription = (TextView)view.findViewById(R.id.filterDesc);
        // A null description hides its text view instead of showing it empty.
        if(description != null)
            txtDescription.setText(description);
        else
            txtDescription.setVisibility(View.GONE);


        TextView textMax = (TextView)view.findViewById(R.id.filterMaxTitle);
        textMax.setText(applicationInstance.getLocalizedString(R.string.nestsFilterMax));
        TextView textMin = (TextView)view.findViewById(R.id.filterMinTitle);
        textMin.setText(applicationInstance.getLocalizedString(R.string.nestsFilterMin));

        view.findViewById(R.id.filterMinSeekBar).setVisibility(View.GONE);
        view.findViewById(R.id.filterMaxSeekBar).setVisibility(View.GONE);

        minEdit = (EditText)view.findViewById(R.id.filterMin);
        maxEdit = (EditText)view.findViewById(R.id.filterMax);
        view.findViewById(R.id.filterMinUnit).setVisibility(View.GONE);
        view.findViewById(R.id.filterMaxUnit).setVisibility(View.GONE);

        minmax = (TextView)view.findViewById(R.id.filterMinMax);

        // The watchers are attached before the initial setText calls, so filling the fields
        // already runs updateAfterChanges. alertDialog is still null at that point, so only the
        // colours are set.
        minEdit.addTextChangedListener(textWatcher);
        maxEdit.addTextChangedListener(textWatcher);

        // An unset bound shows as an empty field, which later parses as no bound.
        minEdit.setText(filter.hasMin() ? "" + filter.getMin() : "");
        maxEdit.setText(filter.hasMax() ? "" + filter.getMax() : "");


        builder.setView(view);
        builder.setNegativeButton(applicationInstance.getLocalizedString(R.string.dialogCancel), null);
        builder.setPositiveButton(applicationInstance.getLocalizedString(R.string.dialogSet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any text that Integer.parseInt rejects, an empty field included, clears that
                // bound instead of failing.
                try { filter.setMin(Integer.parseInt(minEdit.getText().toString().trim())); } catch (NumberFormatException error) { filter.setMinNone(); }
                try { filter.setMax(Integer.parseInt(maxEdit.getText().toString().trim())); } catch (NumberFormatException error) { filter.setMaxNone(); }

                DominantApplication applicationInstance = DominantApplication.getInstance();
                ColonyFilterGroup filters = ColonyFilterGroup.getDefault();
                filters.setFilter(filter);
                try {
                    applicationInstance.setStringUserPreference("colony_filter", filters.toJsonString(), false);
                    ((DominantActivity) getActivity()).onColonyFilterUpdated();
                } catch (JSONException error) {
                    Log.e("FILTER", "Could not write saved colony filter", error);
                    throw new RuntimeException(error);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The Set button is disabled every time the dialog is shown, whatever the
                // prefilled values, and only a later edit that passes validation enables it.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;

    }
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            updateAfterChanges();
        }
    };
    /**
     * Integer.MIN_VALUE and Integer.MAX_VALUE mark "no number parsed". An empty field therefore
     * means no bound, while non-empty text that will not parse is invalid. E.g. min "10" with an
     * empty max gives 10 and MAX_VALUE and is accepted; min "20" with max "5" fails max >= min;
     * min "ab" fails because MIN_VALUE came with non-empty text. A typed number equal to either
     * sentinel counts as unparsable.
     */
    void updateAfterChanges() {
        String minText = minEdit.getText().toString().trim();
        String maxText = maxEdit.getText().toString().trim();
        int min = Integer.MIN_VALUE;
        try { min = Integer.parseInt(minText); } catch (NumberFormatException error) { }
        int max = Integer.MAX_VALUE;
        try { max = Integer.parseInt(maxText); } catch (NumberFormatException error) { }

        boolean isOk = (max >= min) && (min != Integer.MIN_VALUE || minText.length() == 0) && (max != Integer.MAX_VALUE || maxText.length() == 0);

        // The guard covers the initial setText calls, which run before the dialog exists.
        if(alertDialog != null)
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isOk);
        // The label turns to the warning colour only when both bounds parsed and max is below min,
        // because a missing bound sits at the far end of the int range.
        if(minmax != null)
            minmax.setTextColor(getResources().getColor(max < min ? R.color.textWarning : R.color.textColor));
        // A field turns to the warning colour only when it holds text that did not parse.
        if(minEdit != null)
            minEdit.setTextColor(getResources().getColor(minText.length() > 0 && min == Integer.MIN_VALUE ? R.color.textWarning : R.color.textColor));
        if(maxEdit != null)
            maxEdit.setTextColor(getResources().getColor(maxText.length() > 0 && max == Integer.MAX_VALUE ? R.color.textWarning : R.color.textColor));


    }

}
