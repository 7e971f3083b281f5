/*
 * Binds score entries to rows of the list_score layout and lets the visible rows be narrowed by a
 * text filter. setData replaces the contents of the shared list in place and notifies the view.
 * setFilter stores a normalized term. While a term is set, getCount and getItem both walk the list
 * and count only entries that filterMatch accepts, so a row position maps to the n-th matching
 * entry. getView reuses row views through a holder kept in the view tag. It also attaches a tap
 * handler that opens a species dialog or a player dialog, depending on the entry.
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

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.ScoreItem;

import java.util.ArrayList;

public class ScoreAdapter extends ArrayAdapter<ScoreItem> {

    /**
     * The same list handed to the superclass constructor. setData edits it in place rather than
     * replacing the reference, so the superclass and the filtered lookups read the same contents.
     */
    ArrayList<ScoreItem> list;
    /**
     * Null means no filtering; otherwise the term is trimmed, lowercased and never empty.
     */
    private String filter = null;

    public ScoreAdapter(ArrayList<ScoreItem> list) {
        super(DominantApplication.getInstance(), R.layout.list_score, list);
        this.list = list;
    }

    /**
     * Copies the new entries into the existing list, then notifies the view so it asks getCount
     * and getView again.
     */
    public void setData (ArrayList<ScoreItem> data) {
        this.list.clear();
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // With a filter active, position counts only matching entries, so this resolves to a
        // matching entry rather than to that index of the list.
        final ScoreItem item = getItem(position);

        LayoutInflater inflater = (LayoutInflater) DominantApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // Without a recycled row, inflate one and cache its child views in a holder on the tag, so
        // later reuse skips the findViewById lookups.
        if (convertView == null) {
            // Inflating with a null parent is what the InflateParams suppression on this method
            // covers.
            convertView = inflater.inflate(R.layout.list_score, null);

            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.scoreText1);
            holder.text2 = (TextView) convertView.findViewById(R.id.scoreText2);
            holder.score = (TextView) convertView.findViewById(R.id.scoreScore);
            holder.image = (ImageView) convertView.findViewById(R.id.scoreImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item = item;
        holder.text1.setText(item.getNameWithOrder());
        holder.text2.setText(item.getDescription());
        holder.score.setText(item.getScore());
        holder.image.setImageResource(item.getImage());

        // A recycled row may still carry the listener of a previous entry, so every branch sets or
        // clears it. The last branch removes any stale listener, so other rows do nothing on tap.
        if (item.isSpecies()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment manager comes from whichever activity is active at tap time,
                    // not from the one active when the row was built.
                    SpeciesDialog dlg = SpeciesDialog.newInstance(item.getSpecies(), item.getAreaLevel(), item.getAreaId());
                    dlg.show(DominantApplication.getActiveActivity().getSupportFragmentManager(), SpeciesDialog.class.getName());
                }
            });
        } else if (item.isPlayer()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDialog dlg = UserDialog.newInstance(item.getUserId(), item.getPlayerName(), item.getSpecies());
                    dlg.show(DominantApplication.getActiveActivity().getSupportFragmentManager(), UserDialog.class.getName());
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    private class ViewHolder {
        ScoreItem item;
        TextView text1;
        TextView text2;
        ImageView image;
        TextView score;
    }

    /**
     * Example: "  Formica " becomes "formica", while null or "   " turns filtering off.
     */
    public void setFilter(String filter) {
        if (filter == null) {
            this.filter = null;
        } else {
            this.filter = filter.trim().toLowerCase();
            if (this.filter.length() == 0) {
                this.filter = null;
            }
        }
    }

    @Nullable
    @Override
    public ScoreItem getItem(int index) {
        // Unfiltered, the position is a plain index lookup in the superclass.
        if (filter == null) {
            return super.getItem(index);
        }
        if (list == null) {
            return null;
        }
        // Example: if only list entries 1 and 4 match, index 0 returns entry 1 and index 1 returns
        // entry 4. Any index past the last match returns null.
        int sequence = 0;
        for (ScoreItem item : list) {
            if (item.filterMatch(filter)) {
                if (sequence == index) {
                    return item;
                }
                sequence++;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        if (filter == null) {
            return super.getCount();
        }
        if (list == null) {
            return 0;
        }
        // Uses the same filterMatch test as getItem, so every position below this count resolves
        // to an entry. Each call walks the whole list.
        int count = 0;
        for (ScoreItem item : list) {
            if (item.filterMatch(filter)) {
                count++;
            }
        }
        return count;
    }
}
