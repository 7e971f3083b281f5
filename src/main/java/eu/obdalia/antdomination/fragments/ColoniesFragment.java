/*
 * Lists the colonies the player controls, with a filter dialog, a sort spinner plus a reverse
 * toggle, a summary line of colony and soldier counts, and a command-center button shown only to
 * supporters. A sort is chosen by pairing sortIndex with sortRev to pick an entry from comparators
 * or comparatorsRev, and both values are stored in settings. update() reloads the global colony
 * list into the adapter and redraws the subtitle, the filter label and the command-center button.
 * It runs after the view is built, after a colony filter change, and after any data change that
 * carries colony data.
 */
package eu.obdalia.antdomination.fragments;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.obdalia.antdomination.ColonyFilterListener;
import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.ColonyFilterGroup;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.User;
import eu.obdalia.antdomination.ui.ColoniesFilterDialog;
import eu.obdalia.antdomination.ui.ColonyAdapter;
import eu.obdalia.antdomination.ui.CommandCenterDialog;

import java.util.ArrayList;
import java.util.Comparator;

public class ColoniesFragment extends BaseFragment implements DataListener, ColonyFilterListener {

    ListView nestsListView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        markSelected(R.id.mainBottomColonies);

        rootView = inflater.inflate(R.layout.fragment_nests, container, false);
        DominantApplication global =  DominantApplication.getInstance();
        // Data may be null here; the adapter then starts from an empty list.
        Data data = global.getData();

        // Set title
        TextView title = (TextView) rootView.findViewById(R.id.nestsTitle);
        title.setText(global.getLocalizedString(R.string.nestsTitle));
        subTitle = (TextView) rootView.findViewById(R.id.nestsSubtitle);

        // Set filter
        filterView = (TextView) rootView.findViewById(R.id.nestsFilter);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the dialog
                ColoniesFilterDialog filterDialog = ColoniesFilterDialog.newInstance();
                filterDialog.show(getFragmentManager(), ColoniesFilterDialog.class.getName());
            }
        });

        // Each selection stores the index in settings before re-sorting, so the next view creation
        // can restore it.
        Spinner sortSpinner = Util.getSpinner(getActivity(), rootView, R.id.nestsSort, R.array.nestsSort, new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> a, View v, int i, long id) {
                sortIndex = i;
                Util.setIntSetting("colony_sort_order", sortIndex);
                sortColonies();
            }

            public void onNothingSelected(AdapterView<?> v) {
            }
        });

        // An up arrow marks reverse order and a down arrow normal order; the click handler and the
        // restore code below use the same mapping.
        sortRevView = (TextView) rootView.findViewById(R.id.nestsSortRev);
        sortRevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle sorting
                sortRev = !sortRev;
                Util.setBooleanSetting("colony_sort_order_rev", sortRev);
                sortRevView.setText(sortRev ? "\u25B2" : "\u25BC");
                sortColonies();
            }
        });

        // Initialize list view
        nestsListView = (ListView) rootView.findViewById(R.id.nestsListView);

        // Set adapter
        ColonyFilterGroup selectedTypes = ColonyFilterGroup.getDefault();
        // On a new fragment sortIndex and sortRev still hold 0 and false, so the adapter starts
        // oldest-first; the stored order is read only further down.
        adapter =  new ColonyAdapter(
                (data != null ? data.getColoniesControlled() : new ArrayList<Colony>()),
                selectedTypes, sortRev ? comparatorsRev[sortIndex] : comparators[sortIndex]);
        nestsListView.setAdapter(adapter);

        // Set command center
        cc = (TextView) rootView.findViewById(R.id.nestsOpenCC);
        cc.setText(global.getLocalizedString(R.string.ccButton));
        cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the dialog
                CommandCenterDialog ccDialog = CommandCenterDialog.newInstance();
                ccDialog.show(getFragmentManager(), CommandCenterDialog.class.getName());
            }
        });

        // Set values
        update();
        // Restores the saved direction and index. These fields reach the adapter only when
        // sortColonies runs.
        sortRev = Util.getBooleanSetting("colony_sort_order_rev", false);
        sortRevView.setText(sortRev ? "\u25B2" : "\u25BC");
        sortIndex = Util.getIntSetting("colony_sort_order", 0);
        // A stored index past the end of comparators, for example 9 when there are seven
        // comparators, falls back to 0, which is oldest-first.
        if (sortIndex >= comparators.length) {
            // Index is out of bounds.  Possibly sort order was removed
            sortIndex = 0;
        }
        // Moves the spinner to the restored index; the spinner's listener is what calls
        // sortColonies.
        sortSpinner.setSelection(sortIndex);

        return rootView;
    }

    /**
     * Views and sort state shared by onCreateView, update and sortColonies. They stay null or at
     * their defaults until onCreateView runs, which is why update and sortColonies check adapter
     * first.
     */
    ColonyAdapter adapter;
    TextView cc;
    TextView subTitle;
    TextView filterView;
    TextView sortRevView;
    int sortIndex = 0;
    boolean sortRev = false;

    @Override
    public void onColonyFilterChanged() {
        // Reloads the stored filter group before update() redraws, so the filter label shows the
        // new group size.
        adapter.setFilterGroup(ColonyFilterGroup.getDefault());
        update();
    }

    @Override
    public void onDataChanged(Data data) {
        // Skips changes without colony data and any that arrive before the adapter exists.
        if (adapter != null && data != null && data.hasColonyData()) {
            update();
        }
    }

    void update() {
        if (adapter == null) {
            return;
        }

        DominantApplication global =  DominantApplication.getInstance();
        Data data = global.getData();

        // Refresh adapter
        if (data != null) {
            // The adapter gets the latest controlled-colony list from global data and is told to
            // redraw.
            adapter.updateColonyList(data.getColoniesControlled());
            adapter.notifyDataSetChanged();
        }

        // Counts the rows the adapter reports and sums their populations, truncating each to int
        // before adding; for example, 12.9 and 3.5 become 12 and 3, for a total of 15.
        if (data != null && adapter != null) {
            int totalSoldiers = 0;
            for (int i=0;i<adapter.getCount();i++) {
                Colony c = adapter.getItem(i);
                totalSoldiers += (int) c.population;
            }

            SpannableStringBuilder sb = new SpannableStringBuilder();
            // %,d inserts locale grouping separators, so 1234 shows as 1,234 in an English locale.
            sb.append(String.format("%,d", adapter.getCount()));
            Util.appendImage(sb, R.drawable.menu_colonies, 16, true);
            sb.append(String.format("%,d", totalSoldiers));
            Util.appendImage(sb, R.drawable.item_warrior, 16, true);
            subTitle.setText(sb);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        int size = adapter.getFilterGroup().size();
        // The count prefix appears only when the group holds at least one filter, for example "3 x
        // " before the icon; with none, only the icon shows.
        if (size > 0) {
            sb.append(size + " x ");
        }
        Util.appendImage(sb, R.drawable.filter, 24, 24, true, ImageSpan.ALIGN_BOTTOM);
        filterView.setText(sb);

        sb = new SpannableStringBuilder();
        // Replaces the localized button text set in onCreateView with an icon alone.
        Util.appendImage(sb, R.drawable.action_colony_settings , 24,24,true,ImageSpan.ALIGN_BOTTOM);
        cc.setText(sb);

        // Only display if player is supporter
        User user = data != null ? data.getUser() : null;
        // Hidden when there is no data, no user, or a user who is not a supporter.
        if (cc != null) {
            cc.setVisibility(user == null || !user.isSupporter() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * How to sort colonies.  The order comparator must match the xml resource
     * entry @array/nestsSort
     */
    static Comparator<Colony> comparators[] = new Comparator[] {
            // Oldest first
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Ascending by founded, so the colony with the earlier founded value comes
                    // first.
                    return left.founded.compareTo(right.founded);
                }
            },

            // Alphabetical name
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    return left.name.compareTo(right.name);
                }
            },

            // Order timeout
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Colonies without ordersExpire sort before any that have one; two without it
                    // compare equal.
                    if (left.ordersExpire == null
                            && right.ordersExpire == null) {
                        return 0;
                    }
                    if (left.ordersExpire == null) {
                        return -1;
                    }
                    if (right.ordersExpire == null) {
                        return 1;
                    }
                    return left.ordersExpire.compareTo(right.ordersExpire);

                }
            },

            // Soldier population
            new Comparator<Colony>(){
                // Negating Double.compare puts larger populations first, for example 50 before 20.
                @Override
                public int compare(Colony left, Colony right) {
                    // Largest first
                    return -Double.compare(left.population, right.population);

                }
            },

            // Location
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Compares country, then area1, then area2, and finally name, returning at the
                    // first difference.
                    int compare = left.getCountryName().compareTo(right.getCountryName());
                    if (compare != 0) {
                        return compare;
                    }

                    compare = left.getArea1Name().compareTo(right.getArea1Name());
                    if (compare != 0) {
                        return compare;
                    }

                    compare = left.getArea2Name().compareTo(right.getArea2Name());
                    if (compare != 0) {
                        return compare;
                    }

                    return left.name.compareTo(right.name);
                }
            },

            // Attention Level
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Subtracting left from right puts higher attention first: for left 2 and
                    // right 5 this gives 3, so left sorts after right. Ties fall back to name.
                    int compare = right.getAttentionLevel() - left.getAttentionLevel();
                    if (compare != 0) {
                        return compare;
                    }

                    return left.name.compareTo(right.name);
                }
            },

            // Distance
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {

                    // Calculate the distances, only if we don't have them
                    if (Float.isNaN(left.distanceFromPlayer)) {
                        left.distanceFromPlayer = Util.distance(left.pos,
                                DominantApplication.getInstance().getPlayerPos());
                    }
                    if (Float.isNaN(right.distanceFromPlayer)) {
                        right.distanceFromPlayer = Util.distance(right.pos,
                                DominantApplication.getInstance().getPlayerPos());
                    }

                    // Closest first
                    return Float.compare(left.distanceFromPlayer, right.distanceFromPlayer);
                }
            },
    };

    /**
     * How to sort colonies in reverse order.  The order comparator must match the xml resource
     * entry @array/nestsSort
     */
    static Comparator<Colony> comparatorsRev[] = new Comparator[] {
            // Newest first
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Mirrors the oldest-first comparator by swapping operands, so later founded
                    // values come first.
                    return right.founded.compareTo(left.founded);
                }
            },

            // Alphabetical name
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Swapped operands give reverse alphabetical order.
                    return right.name.compareTo(left.name);
                }
            },

            // Order timeout
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Here colonies without ordersExpire sort last, the mirror of the forward
                    // comparator; the latest expiry comes first among the rest.
                    if (right.ordersExpire == null
                            && left.ordersExpire == null) {
                        return 0;
                    }
                    if (right.ordersExpire == null) {
                        return -1;
                    }
                    if (left.ordersExpire == null) {
                        return 1;
                    }
                    return right.ordersExpire.compareTo(left.ordersExpire);

                }
            },

            // Soldier population
            new Comparator<Colony>(){
                // Negating the swapped comparison puts smaller populations first, for example 20
                // before 50.
                @Override
                public int compare(Colony left, Colony right) {
                    // Smallest first
                    return -Double.compare(right.population, left.population);

                }
            },

            // Location
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Same country, area1, area2, name chain as the forward version, each step
                    // reversed.
                    int compare = right.getCountryName().compareTo(left.getCountryName());
                    if (compare != 0) {
                        return compare;
                    }

                    compare = right.getArea1Name().compareTo(left.getArea1Name());
                    if (compare != 0) {
                        return compare;
                    }

                    compare = right.getArea2Name().compareTo(left.getArea2Name());
                    if (compare != 0) {
                        return compare;
                    }

                    return right.name.compareTo(left.name);
                }
            },

            // Attention Level
            new Comparator<Colony>(){
                @Override
                public int compare(Colony left, Colony right) {
                    // Lower attention comes first; ties fall back to reverse name order.
                    int compare = left.getAttentionLevel() - right.getAttentionLevel();
                    if (compare != 0) {
                        return compare;
                    }

                    return right.name.compareTo(left.name);
                }
            },

            // Distance
            new Comparator<Colony>(){
                // Uses the same NaN-based caching as the forward distance comparator; the swapped
                // operands put the furthest colony first.
                @Override
                public int compare(Colony left, Colony right) {
                    // Calculate the distances, only if we don't have them
                    if (Float.isNaN(right.distanceFromPlayer)) {
                        right.distanceFromPlayer = Util.distance(right.pos,
                                DominantApplication.getInstance().getPlayerPos());
                    }
                    if (Float.isNaN(left.distanceFromPlayer)) {
                        left.distanceFromPlayer = Util.distance(left.pos,
                                DominantApplication.getInstance().getPlayerPos());
                    }

                    // Furthest first
                    return Float.compare(right.distanceFromPlayer, left.distanceFromPlayer);
                }
            },
    };

    /**
     * Picks the comparator for the current sortIndex and sortRev, hands it to the adapter and
     * redraws the list. It returns early if onCreateView has not yet built the adapter.
     */
    void sortColonies() {
        Log.d("FILTER", "Sort!" + sortIndex);
        if (adapter == null) {
            return;
        }
        adapter.setSortComparator(sortRev ? comparatorsRev[sortIndex] : comparators[sortIndex]);
        adapter.notifyDataSetChanged();
    }
}
