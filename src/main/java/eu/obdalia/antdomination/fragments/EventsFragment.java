package eu.obdalia.antdomination.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Event;
import eu.obdalia.antdomination.ui.EventAdapter;

import java.util.ArrayList;

/**
 * Shows the event list, filtered by the event types mapped to each spinner entry.
 */
public class EventsFragment extends BaseFragment implements DataListener, AdapterView.OnItemSelectedListener {
    ListView eventsListView;
    Spinner eventsFilterSpinner;
    EventAdapter adapter;
    // Event types for each entry of the filter spinner
    final int[][] eventFilters = new int[][] {
            new int[0],
            new int[] {1, 4, 8, 9, 23, 39, 41, 57, 58, 61},
            new int[] {24, 26, 27, 32},
            new int[] {10, 3, 12, 67},
            new int[] {13, 45},
            new int[] {56, 52, 53, 54, 55, 20, 60},
            new int[] {28, 35},
    };
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        markSelected(R.id.mainBottomEvents);

        rootView = inflater.inflate(R.layout.fragment_events, container, false);
        DominantApplication global =  DominantApplication.getInstance();

        // Set title
        TextView title = (TextView) rootView.findViewById(R.id.eventsTitle);
        title.setText(global.getLocalizedString(R.string.eventsTitle));

        // Initialize list view
        eventsListView = (ListView) rootView.findViewById(R.id.eventsListView);

        // Set filter
        eventsFilterSpinner = Util.getSpinner(getActivity(),
                rootView, R.id.eventsFilter, R.array.eventFilters, this);

        // The first call builds the adapter from the current global data, also when the view is
        // created again. Before that, filter selections have nothing to apply to.
        adapter = null;
        onDataChanged(DominantApplication.getInstance().getData());

        return rootView;
    }

    @Override
    public void onDataChanged(Data data) {
        // Once the adapter exists, later calls only notify it. They do not hand it a new list.
        if (data != null && data.hasEventData()) {
            if (adapter != null) {
                // Refresh our data list
                adapter.notifyDataSetChanged();
            } else {
                // Create the adapter an fill up with the data
                DominantApplication global =  DominantApplication.getInstance();
                data = global.getData();
                if (data == null) {
                    return;
                }

                // Fetch event data
                ArrayList<Event> events = data.getEvents();

                // Check if we already have an event with type LOAD OLDER MESSAGES
                boolean isLoggedIn = (data.getUser() != null);
                // For a logged-in user, a load-older entry is placed first. This is skipped when
                // the first event is already such an entry, a registered event or an
                // account-created event. An empty list gets one too.
                if (isLoggedIn) {
                    if (events == null) {
                        events = new ArrayList();
                    }
                    // events.get(0) is checked for the conditions above.
                    if (events.size() == 0
                            || (!events.get(0).isLoadOldEvents()
                            && !events.get(0).isRegistered()
                            && !events.get(0).isAccountCreated())) {
                        // Add the load older message event to beginning of the list
                        events.add(0, Event.getLoadOldEventsEvent(events));
                    }
                }

                if (events != null) {
                    // Set the adapter
                    if (adapter == null) {
                        adapter = new EventAdapter(events);
                        // Set the adapter
                        eventsListView.setAdapter(adapter);
                    } else {
                        adapter.clear();
                        adapter.addAll(events);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Rows of eventFilters must line up with R.array.eventFilters. Positions past the table
        // use row 0.
        if (pos >= eventFilters.length) {
            pos = 0;
        }

        if (adapter != null) {
            adapter.setFilter(eventFilters[pos]);
            adapter.notifyDataSetChanged();
        }

    }

    public void onNothingSelected(AdapterView<?> parent) {
        return;
    }
}
