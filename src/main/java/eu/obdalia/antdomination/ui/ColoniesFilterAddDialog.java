/*
 * Offers the colony filter kinds not yet in the default ColonyFilterGroup as a tappable list.
 * Tapping a row opens that filter's own edit dialog through showEditDialog and closes this one, so
 * a choice is stored only through the edit dialog. Rows are plain TextViews built in code, each
 * tied to its index in the filter array.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.ColonyFilter;
import eu.obdalia.antdomination.data.ColonyFilterGroup;

public class ColoniesFilterAddDialog extends DialogFragment {
    /**
     * Array order is the order rows are shown in. Each constant is the kind passed to ColonyFilter.
     */
    ColonyFilter[] filter = new ColonyFilter[] {
            new ColonyFilter(ColonyFilter.FILTER_POP),
            new ColonyFilter(ColonyFilter.FILTER_POP_CAP),
            new ColonyFilter(ColonyFilter.FILTER_WAR),
            new ColonyFilter(ColonyFilter.FILTER_WAR_POP),
            new ColonyFilter(ColonyFilter.FILTER_ORDER_EXP),
            new ColonyFilter(ColonyFilter.FILTER_ANIMALS),
            new ColonyFilter(ColonyFilter.FILTER_FOOD),
            new ColonyFilter(ColonyFilter.FILTER_FOOD_AVAIL),
            new ColonyFilter(ColonyFilter.FILTER_FOOD_CAP),
            new ColonyFilter(ColonyFilter.FILTER_DISTANCE),
            new ColonyFilter(ColonyFilter.FILTER_COUNTRY),
            new ColonyFilter(ColonyFilter.FILTER_AREA1),
            new ColonyFilter(ColonyFilter.FILTER_AREA2),

    };

    LinearLayout filterSelectionList;

    AlertDialog alertDialog;

    public static ColoniesFilterAddDialog newInstance() {
        return new ColoniesFilterAddDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_colonies_filters_add, null);
        DominantApplication applicationInstance = DominantApplication.getInstance();

        TextView title = (TextView) view.findViewById(R.id.coloniesFiltersAddTitle);
        title.setText(applicationInstance.getLocalizedString(R.string.nestsFilterAdd));

        // Read once when the dialog is built, so filters added while it stays open do not remove
        // rows here.
        ColonyFilterGroup filterGroup = ColonyFilterGroup.getDefault();

        filterSelectionList = (LinearLayout) view.findViewById(R.id.coloniesFiltersAddList);
        for(int i = 0; i < filter.length; i++) {
            // Only kinds that hasFilter reports as absent get a row. Each row keeps the array
            // index i rather than its place in the list, so clickOn finds the right filter even
            // when earlier kinds are skipped.
            if(!filterGroup.hasFilter(filter[i]))
                filterSelectionList.addView(getFilterView(i));
        }


        builder.setView(view);
        builder.setNeutralButton(applicationInstance.getLocalizedString(R.string.dialogCancel), null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;

    }

    /**
     * Opens the edit dialog through this fragment's manager before dismissing this dialog.
     */
    void clickOn(int position) {
        filter[position].showEditDialog(getFragmentManager());
        alertDialog.dismiss();
    }
    View getFilterView(final int position) {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Util.dpToPx turns the 2 dp gap between rows into pixels for the current screen.
        lp.bottomMargin = Util.dpToPx(2);
        textView.setLayoutParams(lp);
        textView.setText(filter[position].getListText());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOn(position);
            }
        });

        return textView;
    }
}
