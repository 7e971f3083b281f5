/*
 * Shows badges in up to three grouped sections (performance, country and area1), each led by a
 * static title badge. It serves a ListView or, through updateOnLinearView, a plain ViewGroup.
 * fixLists splits the full list into the groups, keeping only badges that report isCurrentBest.
 * getCount and getItem work on these groups rather than on the ArrayAdapter's own list. The groups
 * are built lazily, and setList marks them stale by nulling performanceList. Tapping a non-title
 * row opens a BadgeDialog with every badge in the full list that isSame as the tapped one.
 */
package eu.obdalia.antdomination.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Badge;

import java.util.ArrayList;

public class BadgeAdapter extends ArrayAdapter<Badge> {
    /**
     * Static title rows that getItem returns at the head of each non-empty group; the same
     * instances serve every adapter.
     */
    private static final Badge performanceTitle = new Badge(R.string.badgePerformance);
    private static final Badge countryTitle = new Badge(R.string.badgePopulateCountry);
    private static final Badge area1Title = new Badge(R.string.badgePopulateArea1);
    /**
     * list is the full badge list, and the other three are derived from it by fixLists. Only
     * performanceList is checked to decide whether to rebuild, since fixLists always assigns all
     * three together.
     */
    ArrayList<Badge> list, performanceList, countryList, area1List;

    FragmentManager fm;

    @SuppressWarnings("WeakerAccess")
    public BadgeAdapter(ArrayList<Badge> list, FragmentManager fm) {
        super(DominantApplication.getInstance(), R.layout.list_command, list);
        this.list = list;
        this.fm = fm;
    }

    /**
     * Badges that are not current best go into no group. Country wins over area1, and anything
     * else falls into performance.
     */
    private void fixLists() {
        performanceList = new ArrayList<>();
        countryList = new ArrayList<>();
        area1List = new ArrayList<>();
        for (Badge b : list) {
            if (!b.isCurrentBest()) {
                continue;
            }
            if (b.isCountryBadge()) {
                countryList.add(b);
            }
            else if (b.isArea1Badge()) {
                area1List.add(b);
            }
            else {
                performanceList.add(b);
            }
        }
    }

    /**
     * Walks the groups in order, each taking one title slot plus its entries; empty groups take no
     * slots. For example, 2 performance and 3 country badges give: 0 performance title, 1–2
     * performance badges, 3 country title, 4–6 country badges. Positions past the end return null.
     * This method does not build the groups, so until they exist it returns null.
     */
    @Nullable
    @Override
    public Badge getItem(int position) {
        if (performanceList != null && performanceList.size() > 0) {
            if (position == 0) {
                return performanceTitle;
            }
            position--;
            if (position < performanceList.size()) {
                return performanceList.get(position);
            }
            position -= performanceList.size();
        }
        if (countryList != null && countryList.size() > 0) {
            if (position == 0) {
                return countryTitle;
            }
            position--;
            if (position < countryList.size()) {
                return countryList.get(position);
            }
            position -= countryList.size();
        }

        if (area1List != null && area1List.size() > 0) {
            if (position == 0) {
                return area1Title;
            }
            position--;
            if (position < area1List.size()) {
                return area1List.get(position);
            }
            position -= area1List.size();
        }

        return null;
    }

    /**
     * Returns the number of entries, including title entries for each group.
     * @return how many entries there are in the list including titles.
     */
    @Override
    public int getCount() {
        // Builds the groups on first use or after setList.
        if (performanceList == null) {
            fixLists();
        }

        // Uses the same slot scheme as getItem. For example, 2 performance, 0 country and 1 area1
        // give 3 + 0 + 2 = 5.
        int ret = 0;
        if (performanceList.size() > 0) {
            ret += performanceList.size() + 1;
        }
        if (countryList.size() > 0) {
            ret += countryList.size() + 1;
        }
        if (area1List.size() > 0) {
            ret += area1List.size() + 1;
        }
        return ret;
    }

    private class ViewHolder {
        ImageView image;
        TextView text1, text2, textWarning;
        Badge badge;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Makes sure the groups exist before getItem reads them.
        if (performanceList == null) {
            fixLists();
        }

        final DominantApplication ma = DominantApplication.getInstance();
        View view = convertView;
        final Badge badge = getItem(position);

        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater) ma.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        // Kept on the holder so the click handler can read the badge from the view's tag, which
        // stays correct when the view is reused for another badge.
        holder.badge = badge;

        holder.text1.setText(badge.getTitle());
        CharSequence desc = badge.getListDescription();
        if (desc != null) {
            holder.text2.setText(desc);
            holder.text2.setVisibility(View.VISIBLE);
        }
        else {
            holder.text2.setVisibility(View.GONE);
        }
        holder.textWarning.setVisibility(View.GONE);
        Drawable d = badge.getImage();
        if (d == null) {
            holder.image.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.text1.getLayoutParams();
            // Without an image, the title moves left and gets an 8dp top margin. The image branch
            // sets the margin back to 0 and drops the rule for recycled rows.
            params.topMargin = Util.dpToPx(8);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else {
            holder.image.setImageDrawable(d);
            holder.image.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)holder.text1.getLayoutParams()).topMargin = 0;
            ((RelativeLayout.LayoutParams)holder.text1.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        }

        // The handler reads the badge from the tag rather than capturing it, so a reused view
        // opens the badge it currently shows. Title rows ignore taps.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Badge b = ((ViewHolder)v.getTag()).badge;
                if (b.getTitleOnly()) {
                    return;
                }
                BadgeDialog pd = BadgeDialog.newInstance(findAllBadgesOfType(list, b));
                pd.show(fm, BadgeDialog.class.getName());
            }
        });

        return view;
    }

    /**
     * Matches against the given source with type.isSame, so passing the full list also picks up
     * badges that were left out of the current-best groups. Returns an empty list when nothing
     * matches.
     */
    public ArrayList<Badge> findAllBadgesOfType(ArrayList<Badge> source, Badge type) {
        ArrayList<Badge> result = new ArrayList<>();
        for (Badge b : source) {
            if (type.isSame(b)) {
                result.add(b);
            }
        }
        return result;
    }

    /**
     * Passing the list already held does nothing. Otherwise the new badges are added into the
     * existing list, which is the ArrayAdapter's backing list, so anything holding that list sees
     * them. The new list is adopted directly only while list is null.
     */
    public void setList(ArrayList<Badge> pendingList) {
        if (pendingList == list) {
            return;
        }
        if (list != null) {
            list.clear();
            for (Badge a : pendingList) {
                list.add(a);
            }
        }
        else {
            list = pendingList;
        }
        // invalidate lists.
        performanceList = null;
    }

    /**
     * Rebinds existing children in place, appends any missing rows and removes extras from the
     * end. It does nothing while no list is set.
     */
    public void updateOnLinearView(ViewGroup parent) {
        if (list == null) {
            return;
        }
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

        // Removes the first surplus child each pass. For example, 6 children and a count of 4
        // remove index 4 twice.
        while (parent.getChildCount() > getCount()) {
            parent.removeViewAt(getCount());
        }
    }
}
