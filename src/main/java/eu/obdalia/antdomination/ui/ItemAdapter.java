package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.Item;

import java.util.ArrayList;

/**
 * List adapter for the Item class, an item in the inventory or
 * available at some position.
 */
public class ItemAdapter
        extends ArrayAdapter<Item> {

    ArrayList<Item> list;

    ItemListener listener;

    /**
     * Listener interface for callback when an item is selected.
     */
    public interface ItemListener {
        void onItemSelected(Item item);
    }

    /**
     * Constructor for the item adapter, made to handle new Item classes.
     *
     * @param listener    Listener notified when an item is selected.
     * @param list        Items to show.
     */
    public ItemAdapter(ItemListener listener, ArrayList<Item> list) {
        // Uses the application context, not an activity. getView inflates its own row layout.
        super(DominantApplication.getInstance(), R.layout.list_command, list);
        this.listener = listener;
        // Same list instance the caller refills. getCount and getItem read it directly.
        this.list = list;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get data to show at this position
        final Item item = getItem(position);

        DominantApplication app = DominantApplication.getInstance();
        LayoutInflater vi = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_item, null);

            holder = new ViewHolder();
            holder.text1 = (TextView)convertView.findViewById(R.id.itemText1);
            holder.text2 = (TextView)convertView.findViewById(R.id.itemText2);
            holder.textWarning = (TextView)convertView.findViewById(R.id.itemWarning);
            holder.image = (ImageView)convertView.findViewById(R.id.itemImage);
            holder.fullRatio = (ProgressBar)convertView.findViewById(R.id.itemFullRatio);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item = item;
        holder.text1.setText(item.getListTitle());
        holder.text2.setText(item.getListDescription());
        holder.image.setImageResource(item.getImage());

        // Reset on every bind because rows can be reused.
        holder.textWarning.setVisibility(View.INVISIBLE);

        // Show the inventory count against the capacity of the item type, if limited
        float cap = Item.getCapacity(item.getType());
        // Infinite capacity means the type is unlimited, so no fill bar is shown. Otherwise the
        // capacity is truncated to int for the bar maximum, e.g. 10.0 becomes 10.
        if (Float.isInfinite(cap)) {
            holder.fullRatio.setVisibility(View.INVISIBLE);
        } else {
            holder.fullRatio.setVisibility(View.VISIBLE);
            holder.fullRatio.setMax((int)cap);
            // Assumes getData is non-null whenever rows are bound.
            holder.fullRatio.setProgress(app.getData().getInventoryCount(item.getType()));
        }

        // Set on every bind so a reused row reports its current item, not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(item);
            }
        });

        return convertView;
    }

    /**
     * Binds the adapter onto a plain ViewGroup without a ListView. Existing children are rebound
     * by index, missing ones appended and extras trimmed from the end. Example: 5 children and 3
     * items rebind 0 to 2, then remove index 3 twice.
     */
    public void updateOnLinearView(ViewGroup view) {
        for (int i = 0; i < getCount(); ++i) {
            View v = view.getChildAt(i);
            if (v != null) {
                getView(i, v, view);
            } else {
                view.addView(getView(i, null, view));
            }
        }
        while (view.getChildCount() > getCount()) {
            view.removeViewAt(getCount());
        }
    }


    /**
     * Holder for displaying data in command row.
     */
    private class ViewHolder {
        Item item;
        TextView text1, text2;
        TextView textWarning;
        ImageView image;
        ProgressBar fullRatio;
    }
}
