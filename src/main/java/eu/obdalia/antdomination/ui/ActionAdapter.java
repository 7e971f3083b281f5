/*
 * Backs a list of Action rows using the command-list layout. Each notifyDataSetChanged refills its
 * shared list from the application's Data, either for a colony (with an action type) or for an
 * item. getView shows each action's title, description, cost and time text and image, and hooks a
 * click to the ActionListener only for active actions. updateOnLinearView uses the same getView to
 * fill a plain ViewGroup, adding and trimming children to match the count. setColony or setItem
 * must be called before notifyDataSetChanged, since those ids choose the data source.
 */
package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Item;

import java.util.ArrayList;

public class ActionAdapter extends ArrayAdapter<Action> {
    /**
     * Both ids start at 0, which leaves that source unused. A colony id is read only when
     * positive, while any nonzero item id is read.
     */
    long colonyId, itemId;
    /**
     * Passed to Colony.getActions to select which of the colony's actions are listed.
     */
    int actionType;

    public interface ActionListener {
      void onActionSelected(Action a);
    }

    /**
     * The same list handed to the ArrayAdapter constructor, so clearing and refilling it here
     * changes what the adapter shows.
     */
    ArrayList<Action> list;
    ActionListener listener;

    @SuppressWarnings("WeakerAccess")
    public ActionAdapter(ActionListener listener, ArrayList<Action> list) {
        super(DominantApplication.getInstance(), R.layout.list_command, list);
        this.list = list;
        this.listener = listener;
    }

    /**
     * Returns this so setColony and setItem can be chained; the new values take effect only at the
     * next notifyDataSetChanged.
     */
    public ActionAdapter setColony(long colonyId, int actionType) {
        this.colonyId = colonyId;
        this.actionType = actionType;
        return this;
    }

    public ActionAdapter setItem(long itemId) {
        this.itemId = itemId;
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void notifyDataSetChanged() {
        // When both ids are set, the item block runs last and replaces the colony's actions,
        // because each block clears the list first. If Data or the looked-up colony or item is
        // null, the list stays empty rather than stale.
        if (colonyId > 0) {
            list.clear();
            Data data = DominantApplication.getInstance().getData();
            if (data != null) {
                Colony colony = data.getColony(colonyId);
                if (colony != null) {
                    list.addAll(colony.getActions(actionType));
                }
            }
        }
        if (itemId != 0) {
            list.clear();
            Data data = DominantApplication.getInstance().getData();
            if (data != null) {
                Item item = data.getItem(itemId);
                if (item != null) {
                    list.addAll(item.getActions());
                }
            }
        }
        // The base notify must come after the refill so attached views redraw from the new
        // contents.
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView image;
        TextView text1, text2, textWarning;
        Action action;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final DominantApplication ma = DominantApplication.getInstance();
        View view = convertView;
        final Action action = getItem(position);

        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater) ma.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder tag. Otherwise the holder already stored on the
        // recycled view is reused.
        if (view == null) {
            view = vi.inflate(R.layout.list_command, null);

            holder = new ViewHolder();
            holder.text1 = view.findViewById(R.id.commandText1);
            holder.text2 = view.findViewById(R.id.commandText2);
            holder.textWarning = view.findViewById(R.id.commandWarning);
            holder.image = view.findViewById(R.id.commandImage);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        holder.action = action;

        holder.text1.setText(ma.getLocalizedString(action.title));

        // With cost and time text the second line reads description, newline, the cost label, ':
        // ', cost, ', ', time. With only time text it reads description, newline, time. With
        // neither it is just the description.
        SpannableStringBuilder sb = new SpannableStringBuilder(ma.getLocalizedString(action.description));
        if (action.getCostText() != null) {
            sb.append("\n").append(ma.getLocalizedString(R.string.actionCost)).append(": ");
            sb.append(action.getCostText());
            if (action.getTimeText() != null) {
                sb.append(", ").append(action.getTimeText());
            }
        }
        else if (action.getTimeText() != null) {
            sb.append("\n").append(action.getTimeText());
        }
        holder.text2.setText(sb);

        holder.image.setImageResource(action.image);

        // Typeface, warning visibility and click listener are set in both branches because a
        // recycled row keeps what the previous action set. Inactive rows turn italic, show the
        // inactive message and get a null listener so taps do nothing.
        if(action.isActive()) {
            holder.text1.setTypeface(null, Typeface.NORMAL);
            holder.text2.setTypeface(null, Typeface.NORMAL);
            holder.textWarning.setVisibility(View.INVISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionSelected(action);
                    }
                }
            });
        }
        else {
            holder.text1.setTypeface(null, Typeface.ITALIC);
            holder.text2.setTypeface(null, Typeface.ITALIC);
            holder.textWarning.setText(action.getInactiveMessage());
            holder.textWarning.setVisibility(View.VISIBLE);
            view.setOnClickListener(null);
        }

        return view;
    }

    /**
     * Rebinds child i in place if it exists, otherwise appends a fresh row, then removes surplus
     * children. The parent's existing children must be rows made by this adapter, since getView
     * casts their tags to ViewHolder.
     */
    public void updateOnLinearView(ViewGroup parent) {
        for (int i = 0; i < getCount(); i++) {
            View oldView = parent.getChildAt(i);
            View view;
            if (oldView != null) {
                view = getView(i, oldView, parent);
            }
            else {
                view = getView(i, null, parent);
                parent.addView(view);
            }
        }

        // Each pass removes the first surplus child. For example, 5 children and 3 actions remove
        // index 3 twice.
        while (parent.getChildCount() > getCount()) {
            parent.removeViewAt(getCount());
        }
    }
}
