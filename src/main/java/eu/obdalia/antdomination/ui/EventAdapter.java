/*
 * Adapts a list of events for display, with an optional filter by command type. applyFilter builds
 * filteredList from the full list, and getCount and getItem read only that filtered list, so every
 * position refers to it. getView fills a recycled row in one of two ways: as a load-older-events
 * row that queues a load action when tapped, or as a normal event that opens EventDialog.
 * updateOnLinearView applies the same rows to a plain ViewGroup, and notifyDataSetChanged
 * re-filters before notifying.
 */
package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.LoadOlderEventsAction;
import eu.obdalia.antdomination.data.Event;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<Event>
{
    /**
     * Backing list that is also passed to the ArrayAdapter superclass. The filter re-reads it, so
     * changes show up after notifyDataSetChanged.
     */
    ArrayList<Event> list;
    /**
     * Either the very same list object when no filter is set, or a new list holding only the
     * matches.
     */
    ArrayList<Event> filteredList;
    int[] filterTypes;

    public EventAdapter(ArrayList<Event> list)
    {
        super(DominantApplication.getInstance(), R.layout.list_event, list);
        this.list = list;
        setFilter(null);
    }

    @Override
    public int getCount()
    {
        return filteredList != null ? filteredList.size() : super.getCount();
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        final Event event = getItem(position);

        LayoutInflater inflater = (LayoutInflater)DominantApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Use a view holder, caches the widget-references and should improve performance.
        final ViewHolder holder;
        // A new row keeps its widget references in its tag, and a recycled row gets them back from
        // there. Only rows made by this method carry a ViewHolder.
        if(convertView == null)
        {
            view = inflater.inflate(R.layout.list_event, null);
            holder = new ViewHolder();
            holder.time = (TextView)view.findViewById(R.id.eventTime);
            holder.date = (TextView)view.findViewById(R.id.eventDate);
            holder.description = (TextView)view.findViewById(R.id.eventDescription);
            holder.image = (ImageView)view.findViewById(R.id.eventImage);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        holder.event = event;
        if(event.isLoadOldEvents()) {
            holder.time.setText("");
            holder.date.setText("");
            holder.description.setText(event.getListText());
            holder.image.setImageResource(R.drawable.none);
            // The listener is replaced on every bind because a recycled row may have shown the
            // other kind of event.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag on the event stops repeated taps from queuing more than one load
                    // while one is pending; the loading text gives feedback.
                    if(!event.getIsLoadingOldEvents()) {
                        event.setIsLoadingOldEvents(true);
                        holder.description.setText(DominantApplication.getInstance().getLocalizedString(R.string.loading));
                        DominantApplication.getInstance().addActionToQueue(new LoadOlderEventsAction(event));
                    }
                }
            });
        } else {
            holder.time.setText(DominantApplication.getInstance().getLocalizedString(R.string.eventTime, event.time));
            holder.date.setText(DominantApplication.getInstance().getLocalizedString(R.string.eventDate, event.time));
            holder.description.setText(event.getListText());
            holder.image.setImageResource(event.getImage());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DominantActivity activity = DominantApplication.getActiveActivity();
                    if(activity != null) {
                        EventDialog dialog = EventDialog.newInstance(event);
                        dialog.show(activity.getSupportFragmentManager(), EventDialog.class.getName());
                    }
                }
            });
        }

        return view;
    }

    public void updateOnLinearView(ViewGroup parent)
    {
        // Child k is matched to item k: existing children are rebound in place and missing ones
        // are appended at the end.
        for(int k = 0; k < getCount(); k++)
        {
            View viewIn = parent.getChildAt(k);
            View viewOut;
            if(viewIn != null)
            {
                // Update the existing view with the event information.
                viewOut = getView(k, viewIn, parent);
            }
            else
            {
                // Create a new view.
                viewOut = getView(k, null, parent);
                parent.addView(viewOut);
            }
        }
        // Remove items.
        while(parent.getChildCount() > getCount())
        {
            parent.removeViewAt(getCount());
        }
    }

    /**
     * A null or empty array turns filtering off.
     */
    public void setFilter(int[] types) {
        this.filterTypes = types;
        applyFilter();
    }

    void applyFilter() {
        if(filterTypes == null || filterTypes.length == 0) {
            this.filteredList = list;
        } else {
            filteredList = new ArrayList<>();
            if(list != null) {
                for (Event event : list) {
                    // Load-older rows are kept under any filter so paging still works in a
                    // filtered list.
                    if (event.hasCommandIn(filterTypes) || event.isLoadOldEvents()) {
                        filteredList.add(event);
                    }
                }
            }
        }
    }

    // ************************************************************************
    // Helper classes
    // ************************************************************************
    private class ViewHolder
    {
        Event event;
        TextView time;
        TextView date;
        TextView description;
        ImageView image;
    }

    @Nullable
    @Override
    public Event getItem(int position)
    {
        // Positions index the filtered list, not the list given to the superclass.
        return filteredList.get(position);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Rebuilds the filter first, so counts and items match the backing list before the views
        // refresh.
        applyFilter();
        super.notifyDataSetChanged();
    }
}
