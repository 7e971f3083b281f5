/*
 * Turns a list of World items into rows that show a title, a description and an image, plus a
 * warning for inactive worlds. Tapping an active row that is not the selected world hands its
 * World to a WorldListener. Each row keeps its child views in a ViewHolder stored in the view tag.
 * Besides normal adapter use, updateOnLinearView binds the same rows into a plain ViewGroup by
 * child index.
 */
package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.data.World;

import java.util.ArrayList;

public class WorldAdapter extends ArrayAdapter<World>
{
    public interface WorldListener
    {
        void onWorldSelected(World w);
    }

    /**
     * Same list handed to the superclass. Only the null check in updateOnLinearView reads it;
     * counts and items come from the ArrayAdapter.
     */
    ArrayList<World> list;
    WorldListener listener;

    public WorldAdapter(ArrayList<World> items, WorldListener listener) {
        super(DominantApplication.getInstance(), R.layout.list_command, items);
        list = items;
        this.listener = listener;
    }

    /**
     * Cached child views of one row, stored as the row's tag so a recycled row skips findViewById.
     * world holds the item currently bound, which the click handler reads.
     */
    private class ViewHolder {
        World world;
        TextView title;
        TextView desc;
        ImageView image;
        TextView warning;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        DominantApplication app = DominantApplication.getInstance();
        World world = getItem(position);
        ViewHolder viewHolder = null;

        LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with no parent, hence the InflateParams suppression, so layout params
            // declared on the layout root are not applied.
            convertView = inflater.inflate(R.layout.list_command, null);
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.commandText1);
            viewHolder.desc = convertView.findViewById(R.id.commandText2);
            viewHolder.image = convertView.findViewById(R.id.commandImage);
            viewHolder.warning = convertView.findViewById(R.id.commandWarning);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Prepare element
        viewHolder.world = world;
        viewHolder.title.setText(world.getTitle());
        viewHolder.desc.setText(world.getDescription());
        viewHolder.image.setImageBitmap(world.getImage());
        // The style is reset on every bind because a recycled row may still be bold-italic from a
        // world that was selected earlier.
        viewHolder.title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        viewHolder.desc.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        if (world.isActive()) {
            viewHolder.warning.setVisibility(View.GONE);
            if (world.equals(app.getSelectedWorld())) {
                // Bold italic marks the currently selected world. This row gets no click listener,
                // and a recycled row loses the one it had.
                viewHolder.title.setTypeface(viewHolder.title.getTypeface(), Typeface.BOLD_ITALIC);
                viewHolder.desc.setTypeface(viewHolder.desc.getTypeface(), Typeface.BOLD_ITALIC);
                convertView.setOnClickListener(null);
            } else {
                // The listener reads the World from the view's tag at click time instead of
                // capturing world, so a recycled row acts on whatever it is bound to now. It also
                // rechecks isActive and a null listener.
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        World w = holder.world;
                        if (w.isActive() && listener != null)
                            listener.onWorldSelected(w);
                    }
                });
            }
        } else {
            // Inactive worlds show their own warning text and do not take the selected-world
            // styling.
            viewHolder.warning.setText(world.getWarning());
            viewHolder.warning.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Mirrors the adapter into container, where child i is row i: existing children are rebound in
     * place, missing ones are appended, and extra ones are trimmed from the end. Example: 5
     * children and 3 worlds rebinds children 0 to 2, then removes index 3 twice.
     */
    public void updateOnLinearView(ViewGroup container)
    {
        if (list == null) return;

        for (int i = 0; i < getCount(); i++)
        {
            View existingView = container.getChildAt(i);
            if (existingView != null) {
                // Update the existing view
                getView(i, existingView, container);
            } else {
                // Add missing view
                View view = getView(i, null, container);
                container.addView(view);
            }
        }

        // Delete the items that exceed the new length
        while (container.getChildCount() > getCount())
            container.removeViewAt(getCount());
    }
}
