/*
 * Shows the filters of the default ColonyFilterGroup, one row each. Tapping a row's text opens the
 * filter's edit dialog, its cross removes the filter, and the entry at the bottom opens
 * ColoniesFilterAddDialog. Removal edits the group held in filterGroup, writes it back as JSON to
 * the "colony_filter" user preference and calls the activity's onColonyFilterUpdated. As a
 * ColonyFilterListener it rebuilds the rows when told the filters changed.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.obdalia.antdomination.ColonyFilterListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.ColonyFilterGroup;

import org.json.JSONException;

public class ColoniesFilterDialog extends DialogFragment implements ColonyFilterListener {

    LinearLayout filterList;
    TextView addFilterView;

    AlertDialog alertDialog;

    /**
     * The group the rows were built from; row indices refer to this instance until
     * updateExistingFilters fetches the group again.
     */
    ColonyFilterGroup filterGroup;

    public static ColoniesFilterDialog newInstance() {
        return new ColoniesFilterDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_colonies_filters, null);
        final DominantApplication applicationInstance = DominantApplication.getInstance();

        TextView title = (TextView)view.findViewById(R.id.coloniesFiltersTitle);
        title.setText(applicationInstance.getLocalizedString(R.string.nestsFilterTitle));

        filterList = (LinearLayout)view.findViewById(R.id.coloniesFiltersList);
        addFilterView = (TextView) view.findViewById(R.id.coloniesFiltersAdd);

        addFilterView.setText("+ " + applicationInstance.getLocalizedString(R.string.nestsFilterAdd));
        addFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColoniesFilterAddDialog.newInstance().show(getFragmentManager(), ColoniesFilterAddDialog.class.getName());
            }
        });
        updateExistingFilters();

        builder.setView(view);
        builder.setNeutralButton(applicationInstance.getLocalizedString(R.string.dialogClose), null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;

    }

    void updateExistingFilters() {
        // Does nothing until onCreateDialog has found the list view.
        if(filterList == null) return;
        filterGroup = ColonyFilterGroup.getDefault();
        while(filterList.getChildCount() > 0) filterList.removeViewAt(0);

        // Each row captures its index when built, so after the group changes the rows must be
        // rebuilt here for positions to match the group again.
        for(int i = 0; i < filterGroup.size(); i++) {
            filterList.addView(getFilterView(i));
        }
    }
    /**
     * The host activity must be a DominantActivity. A JSONException while serialising is rethrown
     * unchecked after the filter has already left the in-memory group.
     */
    void removeFilter(int position) {
        filterGroup.remove(position);
        try {
            DominantApplication.getInstance().setStringUserPreference("colony_filter", filterGroup.toJsonString(), false);
            ((DominantActivity) getActivity()).onColonyFilterUpdated();
        } catch (JSONException error) {
            throw new RuntimeException(error);
        }
    }

    View getFilterView(final int position) {
        Context context = getContext();
        LinearLayout horz = new LinearLayout(context);
        horz.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        horz.setOrientation(LinearLayout.HORIZONTAL);

        TextView text = new TextView(getContext());
        text.setText(filterGroup.get(position).getListText());
        // Zero width with weight 1 lets the text take all the space the cross leaves.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        text.setLayoutParams(lp);
        horz.addView(text);

        TextView remove = new TextView(context);
        remove.setText(" \u2716 ");
        // The size is given in pixels converted from 16 dp, so the cross scales with screen
        // density.
        remove.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dpToPx(16));
        remove.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        horz.addView(remove);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterGroup.get(position).showEditDialog(getFragmentManager());
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFilter(position);
                return;
            }
        });
        return horz;
    }

    @Override
    public void onColonyFilterChanged() {
        updateExistingFilters();
    }
}
