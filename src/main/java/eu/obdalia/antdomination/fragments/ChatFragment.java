/*
 * Shows chat messages in a list filtered by a three-position spinner (public, species, system),
 * opens a message on tap, offers a compose button, and polls for new messages while the fragment
 * is resumed. onItemSelected sets the title, refills the adapter from the application's global
 * data and records selectedSpecies, which openAddMessage passes to the compose dialog.
 * onDataChanged refills the adapter for the spinner's current position whenever data with messages
 * arrives. Both methods use filterSelector, title and adapter, which exist only after onCreateView
 * has run.
 */
package eu.obdalia.antdomination.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.ChatFetchAction;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.Message;
import eu.obdalia.antdomination.ui.ChatAddMessageDialog;
import eu.obdalia.antdomination.ui.MessageAdapter;
import eu.obdalia.antdomination.ui.MessageDialog;

import java.util.ArrayList;

public class ChatFragment extends BaseFragment implements DataListener,
        AdapterView.OnItemSelectedListener{

    MessageAdapter adapter;
    TextView title;
    TextView addMessage;
    Spinner filterSelector;
    /**
     * Species id passed to the compose dialog: 0 under the public filter, the user's species under
     * the species filter; the system filter leaves it unchanged.
     */
    int selectedSpecies = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the polling runnable runs on that thread.
     */
    Handler pollHandler = new Handler();
    /**
     * Each run queues a ChatFetchAction and posts itself again 5000 ms later. The loop runs from
     * onResume until onPause removes it, and fetched messages come back through onDataChanged.
     */
    Runnable pollChatMessages = new Runnable() {
        public void run() {
            // Add data refresh to action queue
            DominantApplication.getInstance().addActionToQueue(new ChatFetchAction());

            // Repeat this the same runnable code block again another 5 seconds
            // 'this' is referencing the Runnable object
            pollHandler.postDelayed(this, 5000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Highlights the chat button in the host's bottom bar; markSelected casts the activity, so
        // the host must be a DominantActivity.
        markSelected(R.id.mainBottomChat);

        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        DominantApplication global =  DominantApplication.getInstance();

        // Set title
        title = (TextView) rootView.findViewById(R.id.chatTitle);

        // Registers this fragment as the spinner's listener, so filter changes reach
        // onItemSelected.
        filterSelector = Util.getSpinner(getActivity(),
                rootView, R.id.chatFilters, R.array.chatFilters, this);
        global.getLocalizedStringArray(R.array.chatFilters);

        String addMessageTitle = global.getLocalizedString(R.string.chatAddMessage);
        addMessage = (TextView) rootView.findViewById(R.id.chatAddMessage);
        addMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null id opens the compose dialog without tying it to an existing message;
                // openAddMessage forwards the id unchanged.
                openAddMessage(null);
            }
        });
        addMessage.setText(addMessageTitle);

        // Initialize list view
        ListView chatListView = (ListView) rootView.findViewById(R.id.chatListView);
        // The row position indexes the adapter, so the dialog gets the id of the message shown at
        // that row under the active filter.
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Show the message view
                MessageDialog messageDialog = MessageDialog.newInstance(
                        adapter.getItem(i).id);
                messageDialog.show(getFragmentManager(), MessageDialog.class.getName());
            }
        });

        // Starts empty; rows are added only by onItemSelected or onDataChanged.
        adapter = new MessageAdapter(new ArrayList<Message>());
        chatListView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Uses the current selectedSpecies, so a message composed under the species filter carries the
     * user's species, and one composed under the public filter carries 0.
     */
    public void openAddMessage(String id) {
        // Show the add message calling dialog
        ChatAddMessageDialog messageDialog = ChatAddMessageDialog.newInstance(selectedSpecies, id);
        messageDialog.show(getFragmentManager(), ChatAddMessageDialog.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A zero delay queues the first fetch at once; the runnable then reposts itself every 5000
        // ms.
        pollHandler.postDelayed(pollChatMessages, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove polling from UI thread
        pollHandler.removeCallbacks(pollChatMessages);
    }

    @Override
    public void onDataChanged(Data data) {
        // The argument only gates the refresh; the messages themselves are re-read from the
        // application's current data on the next line.
        if (data != null && data.hasMessages()) {
            DominantApplication global =  DominantApplication.getInstance();
            data = global.getData();

            // Update the list view
            switch (filterSelector.getSelectedItemPosition()) {
                // Positions match onItemSelected: 0 public, 1 species, 2 system. Any other
                // position leaves the list untouched.
                case 0: // Public
                    adapter.clear();
                    if (data != null && data.hasMessages()) {
                        adapter.addAll(data.getPublicMessages());
                    }
                    break;
                case 1: // My species
                    adapter.clear();
                    if (data != null && data.hasMessages()) {
                        adapter.addAll(data.getSpeciesMessages());
                    }
                    break;
                case 2: // System
                    adapter.clear();
                    if (data != null && data.hasMessages()) {
                        adapter.addAll(data.getSystemMessages());
                    }
                    break;
            }
        }
    }

    /**
     * Each branch clears the adapter before adding, so changing the filter replaces the rows
     * instead of appending. addMessage is assigned after the spinner is created in onCreateView,
     * hence the null checks.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        DominantApplication global =  DominantApplication.getInstance();
        Data data = global.getData();

        // Set title
        int species = 0;
        switch (pos) {
            case 0: // Public
                title.setText(global.getLocalizedString(R.string.chatTitlePublic));

                // Update the list view
                adapter.clear();
                if (data != null && data.hasMessages()) {
                    adapter.addAll(data.getPublicMessages());
                }

                selectedSpecies = 0;
                if (addMessage != null) {
                    addMessage.setVisibility(View.VISIBLE);
                }
                break;
            case 1: // My species
                // Species stays 0 when there is no data or no user, and 0 then also indexes
                // Constants.SPECIES_NAME for the title.
                if (data != null && data.getUser() != null) {
                    species = data.getUser().species;
                }
                title.setText(global.getLocalizedString(R.string.chatTitleSpecies,
                        global.getLocalizedString(Constants.SPECIES_NAME[species])));

                // Update the list view
                adapter.clear();
                if (data != null && data.hasMessages()) {
                    adapter.addAll(data.getSpeciesMessages());
                }

                selectedSpecies = species;
                if (addMessage != null) {
                    // With species 0, for example when no user is loaded, the compose button is
                    // hidden, so no species message can be started.
                    addMessage.setVisibility(species > 0 ? View.VISIBLE : View.GONE);
                }
                break;

            case 2: // System
                title.setText(global.getLocalizedString(R.string.chatTitleSystem));

                // Update the list view
                adapter.clear();
                if (data != null && data.hasMessages()) {
                    adapter.addAll(data.getSystemMessages());
                }

                // In the system channel the compose button is hidden and selectedSpecies keeps its
                // previous value.
                if (addMessage != null) {
                    addMessage.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        return;
    }
}
