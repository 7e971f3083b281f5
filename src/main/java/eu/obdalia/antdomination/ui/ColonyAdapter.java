/*
 * Keeps an unfiltered master copy of the colonies and rebuilds the adapter's own backing list from
 * it on every notifyDataSetChanged, first applying the filter group and then the comparator.
 * getView binds one colony to a recycled row through a holder. A tap on a row opens a
 * ColonyDialog, and a long press queues a settings action built from stored defaults when that
 * preference is on. The setters and updateColonyList only store their value, so the caller must
 * call notifyDataSetChanged to see any change.
 */
package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.ColonySettingsAction;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.ColonyFilterGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Display a list of Colony data. The list can be filtered on certain criteria.
 */
public class ColonyAdapter extends ArrayAdapter<Colony> {
    /**
     * The same object handed to the superclass, so clearing and refilling it changes what the
     * ArrayAdapter shows.
     */
    ArrayList<Colony> list;
    /**
     * Master copy that filtering always reads from; it is never shown directly.
     */
    ArrayList<Colony> originalList;
    ColonyFilterGroup filterGroup;
    Comparator<Colony> sortComparator;
    /**
     * The last toast shown, kept so the next one can cancel it.
     */
    Toast applyOrdersToast = null;

    /**
     * Constructor.
     * @param list Initial list of ColonyData objects.
     * @param filters Filters for what to show/hide.
     */
    public ColonyAdapter(ArrayList<Colony> list, ColonyFilterGroup filters, Comparator<Colony> sort) {
        super(DominantApplication.getInstance(), R.layout.list_colony, list);

        this.list = list;

        // Copied because the constructor's list is the displayed list, which notifyDataSetChanged
        // clears before refilling it from this copy.
        this.originalList = new ArrayList<>();
        this.originalList.addAll(list);
        this.filterGroup = filters;
        sortComparator = sort;
        // Replaces the caller's list contents with the filtered, sorted result right away.
        notifyDataSetChanged();
    }

    /**
     * Takes effect only on the next notifyDataSetChanged.
     */
    public void setFilterGroup(ColonyFilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    public ColonyFilterGroup getFilterGroup() {
        return this.filterGroup;
    }

    public void setSortComparator(Comparator<Colony> sort) {
        this.sortComparator = sort;
    }

    /**
     * Replaces the master copy only; the visible list stays as it was until notifyDataSetChanged
     * runs.
     */
    public void updateColonyList(ArrayList<Colony> list) {
        originalList.clear();
        originalList.addAll(list);
    }

    /**
     * Fill our array list with data from original list, taking filters in account.
     * We are not using local list and deleting items because that will not show up in adapter.
     */
    @Override
    public void notifyDataSetChanged() {
        // The order is clear, then filter or copy, then sort, then notify the superclass, so
        // sorting only touches the visible items.
        list.clear();
        Log.d("FILTER", "notifyDataSetChanged filter:"+filterGroup+"sort:"+sortComparator);
        // A null group or a group without filters shows every colony.
        if ((filterGroup != null) && filterGroup.hasFilters()) {
            list.addAll(filterGroup.filter(originalList));
        } else {
            list.addAll(originalList);
        }
        // With no comparator the items keep the master list's order.
        if (sortComparator != null) {
            Collections.sort(list, sortComparator);
        }

        super.notifyDataSetChanged();
    }

    /**
     * Get a view for the list UI. A colony item view.
     * @param position Our position in list.
     * @param convertView Old view object from which we can recycle objects (or null).
     * @return Constructed view object.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reads from the filtered and sorted list, so positions match what is displayed.
        final Colony colony = getItem(position);

        LayoutInflater inflater = (LayoutInflater) DominantApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a row only when there is nothing to recycle, and stores the holder in the tag
        // so recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_colony, null);

            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.colonyText1);
            holder.text2 = (TextView) convertView.findViewById(R.id.colonyText2);
            holder.textWarning = (TextView) convertView.findViewById(R.id.colonyWarning);
            holder.image = (ImageView) convertView.findViewById(R.id.colonyImage);
            holder.textLocation = (TextView) convertView.findViewById(R.id.colonyLocation);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.colony = colony;
        holder.text1.setText(colony.getListTitle());
        holder.text2.setText(colony.getListDescription());
        holder.image.setImageBitmap(colony.getImage());
        CharSequence warning = colony.getWarning();
        // Both branches set the visibility because a recycled row may still carry the previous
        // colony's state; GONE takes up no space.
        if (warning == null) {
            holder.textWarning.setVisibility(View.GONE);
        } else {
            holder.textWarning.setText(warning);
            holder.textWarning.setVisibility(View.VISIBLE);
        }
        holder.textLocation.setText(colony.getAreaString());

        // The listeners are replaced on every bind so a recycled row acts on its current colony.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DominantActivity activity = DominantApplication.getActiveActivity();

                // With no active activity the tap does nothing.
                if ((colony != null) && (activity != null)) {
                    android.support.v4.app.DialogFragment dialog = ColonyDialog.newInstance(colony.id);
                    dialog.show(activity.getSupportFragmentManager(), ColonyDialog.class.getName());
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Apply default settings on the colony
                SharedPreferences set = Util.getSettings();
                // Returns false when defaults are off, so the long press is not consumed.
                if (set.getBoolean("nest_defaults", false)) {
                    DominantApplication app = DominantApplication.getInstance();
                    showNonBlockingToast(app, R.string.nestSettingsDefaultsApplying);
                    // Each of the four fractions falls back to 0.0f when the preference is
                    // missing.
                    app.addActionToQueue(new ColonySettingsAction(colony).setSettings(set.getFloat("nest_defaults_warriors", 0.0f), set.getFloat("nest_defaults_breed", 0.0f), set.getFloat("nest_defaults_expand", 0.0f), set.getFloat("nest_defaults_secret", 0.0f)));
                    return true;
                }
                return false;
            }
        });

        return convertView;
    }

    void showNonBlockingToast(DominantApplication app, @StringRes int msgId) {
        // Cancels the previous toast so repeated long presses do not stack messages.
        if (applyOrdersToast != null) applyOrdersToast.cancel();
        applyOrdersToast = Toast.makeText(app, DominantApplication.getInstance().getLocalizedString(msgId), Toast.LENGTH_SHORT);
        applyOrdersToast.show();
    }

    /**
     * Per-row cache of child views, stored in the row's tag.
     */
    private class ViewHolder {
        Colony colony;
        TextView text1;
        TextView text2;
        TextView textWarning;
        ImageView image;
        TextView textLocation;
    }
}
