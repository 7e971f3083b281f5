/*
 * Edits a percentage range filter through a linked pair of seek bars and number fields for a
 * minimum and a maximum. The minimum bar runs inverted: its progress is 100 minus the value, so a
 * minimum of 30 sits at progress 70. Typing in a field clamps the number to 0..100, moves the
 * matching bar and calls updateAfterChanges to gate the Set button and colour the range label.
 * Releasing a bar writes its value back into its field, which starts that same path. Pressing Set
 * turns the bars into the filter's bounds, with a minimum of 0 or a maximum of 100 meaning no
 * bound. It then saves the default filter group as JSON and notifies the hosting DominantActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.ColonyFilter;
import eu.obdalia.antdomination.data.ColonyFilterGroup;

import org.json.JSONException;

public class ColoniesFilterEditRelativeDialog extends DialogFragment
{
    static final String ARG_FILTER = "filter";

    ColonyFilter filter;
    AlertDialog alertDialog;
    TextView minmax;
    /**
     * Bars and fields are assigned in onCreateDialog; the watchers and listener below use them, so
     * they only work after the dialog is created.
     */
    SeekBar minSeekBar, maxSeekBar;
    EditText minEdit, maxEdit;

    public static ColoniesFilterEditRelativeDialog newInstance(ColonyFilter filter) {
        ColoniesFilterEditRelativeDialog ds = new ColoniesFilterEditRelativeDialog();

        Bundle args = new Bundle();
        args.putParcelable(ColoniesFilterEditRelativeDialog.ARG_FILTER, filter);
        ds.setArguments(args);
        return ds;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.filter = getArguments().getParcelable(ARG_FILTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_filter_percent, null);

        DominantApplication app = DominantApplication.getInstance();

        // Title
        ((TextView)dialogView.findViewById(R.id.filterTitle)).setText(filter.getTitle());

        // Description
        CharSequence description = filter.getDescription();
        TextView tv = dialogView.findViewById(R.id.filterDesc);
        if (description != null) {
            tv.setText(description);
        } else {
            tv.setVisibility(View.GONE);
        }

        // Labels for seekbars
        ((TextView)dialogView.findViewById(R.id.filterMaxTitle)).setText(app.getLocalizedString(R.string.nestsFilterMax));
        ((TextView)dialogView.findViewById(R.id.filterMinTitle)).setText(app.getLocalizedString(R.string.nestsFilterMin));

        // Seekbars, edits
        this.minSeekBar = dialogView.findViewById(R.id.filterMinSeekBar);
        this.maxSeekBar = dialogView.findViewById(R.id.filterMaxSeekBar);
        this.minEdit = dialogView.findViewById(R.id.filterMin);
        this.maxEdit = dialogView.findViewById(R.id.filterMax);
        this.minmax = dialogView.findViewById(R.id.filterMinMax);

        this.minSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        this.maxSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        // Watchers are attached before the initial values are written so that setting the text
        // below also moves the bars to match.
        this.minEdit.addTextChangedListener(this.minTextWatcher);
        this.maxEdit.addTextChangedListener(this.maxTextWatcher);

        // Initialize values from filter
        if (this.filter.hasMin()) {
            this.minEdit.setText("" + this.filter.getMin());
        }
        if (this.filter.hasMax()) {
            this.maxEdit.setText("" + this.filter.getMax());
        }

        builder.setView(dialogView);

        // Add action buttons
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);
        // Reads the bars, not the text fields, so an empty or invalid field leaves the bound at
        // whatever the bar last showed.
        builder.setPositiveButton(app.getLocalizedString(R.string.dialogSet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Converting back from the inverted bar: progress 70 gives minimum 30, and
                // progress 100 gives 0, which clears the minimum.
                if (100 - minSeekBar.getProgress() > 0) {
                    filter.setMin(100 - minSeekBar.getProgress());
                } else {
                    filter.setMinNone();
                }

                // Progress 100 means no upper limit, so a maximum of exactly 100 is stored as no
                // maximum.
                if (maxSeekBar.getProgress() < 100) {
                    filter.setMax(maxSeekBar.getProgress());
                } else {
                    filter.setMaxNone();
                }

                DominantApplication app = DominantApplication.getInstance();
                ColonyFilterGroup filterGroup = ColonyFilterGroup.getDefault();
                filterGroup.setFilter(filter);
                try {
                    String s = filterGroup.toJsonString();
                    app.setStringUserPreference("colony_filter", s, false);
                    ((DominantActivity)getActivity()).onColonyFilterUpdated();
                } catch (JSONException e) {
                    Log.e("FILTER", "Could not write saved colony filter", e);
                    throw new RuntimeException(e);
                }
            }
        });

        // Create the AlertDialog object and return it
        this.alertDialog = builder.create();
        // Runs once the buttons exist; Set starts disabled and is enabled only by a later
        // updateAfterChanges call.
        this.alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // getButton has no button to return before the dialog is shown, which is why this
                // waits for onShow.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

    /**
     * Syncs the min bar from typed text, then re-evaluates the Set button.
     */
    TextWatcher minTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            try {
                int val = getEditTextInt(minEdit);
                if (minSeekBar != null) {
                    // Stores the inverted value, so typing 25 puts the min bar at progress 75.
                    minSeekBar.setProgress(100 - val);
                }
                updateAfterChanges();
            } catch (NumberFormatException e) {
                // An empty or blank field also fails parsing but raises no toast, so clearing a
                // field is silent and leaves the bar where it was.
                if (minEdit.getText().toString().trim().length() > 0) {
                    Toast.makeText(getContext(), "TODO invalid number", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Same flow as the min watcher but without inversion: typing 60 puts the max bar at progress
     * 60.
     */
    TextWatcher maxTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            try {
                int val = getEditTextInt(maxEdit);
                if (maxSeekBar != null) {
                    maxSeekBar.setProgress(val);
                }
                updateAfterChanges();
            } catch (NumberFormatException e) {
                if (maxEdit.getText().toString().trim().length() > 0) {
                    Toast.makeText(getContext(), "TODO invalid number", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Get a value in EditText as integer between 0-100.
     * If the value is outside of range it is reset to either 0 or 100.
     * No exception is thrown in this case.
     * @param et The EditText to get the value from
     * @return The value as int, in range 0-100
     * @throws NumberFormatException if not an integer
     */
    int getEditTextInt(EditText et) throws NumberFormatException
    {
        // Throws NumberFormatException for empty, blank or non-integer text; callers catch it.
        int val = Integer.parseInt(et.getText().toString().trim());
        if (val < 0) {
            val = 0;
            // Rewriting the field triggers its watcher again, and that pass reads the clamped
            // value and does not rewrite it: typing 150 becomes 100.
            et.setText(Integer.toString(val));
        }
        if (val > 100) {
            val = 100;
            et.setText(Integer.toString(val));
        }
        return val;
    }

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Only the bar the user released is written back; its field's watcher then updates the
            // bar and the Set button.
            if (seekBar.getId() == minSeekBar.getId()) {
                // Converts the inverted progress back to a value, so releasing at progress 80
                // writes 20.
                minEdit.setText(""+(100 - seekBar.getProgress()));
            }

            if (seekBar.getId() == maxSeekBar.getId()) {
                maxEdit.setText(""+seekBar.getProgress());
            }
        }
    };

    /**
     * Update display of dependent fields like the OK button.
     */
    void updateAfterChanges()
    {
        // Both values come from the bars, which the watchers keep in step with the fields.
        int minval = 100 - minSeekBar.getProgress();
        int maxval = maxSeekBar.getProgress();
        if (alertDialog != null) {
            // Set is allowed only for a non-empty range that actually restricts something: min 40
            // with max 30 is disabled, and so is min 0 with max 100. Min 40 with max 40 is
            // allowed.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(maxval >= minval && !(minval == 0 && maxval == 100));
        }
        if (minmax != null) {
            // The range label turns to the warning colour only when max is below min; the full
            // 0..100 range disables Set but keeps the normal colour.
            minmax.setTextColor(getResources().getColor(maxval < minval ? R.color.textWarning : R.color.textColor));
        }
    }
}
