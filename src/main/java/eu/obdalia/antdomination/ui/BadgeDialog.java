/*
 * Shows a dialog for one badge, rendering its title, description, image, a current/max count and a
 * per-level history. newInstance parcels the Badge array into the fragment arguments,
 * onCreateDialog reads it back and looks up the views, and onDataChanged fills them. onDataChanged
 * sorts the array and takes its first element as the badge whose title, image and thresholds are
 * shown. Every element adds its date to the level row matching its value. The views are looked up
 * in onCreateDialog, so onDataChanged must not run before it.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Badge;

import java.util.ArrayList;
import java.util.Arrays;

public class BadgeDialog extends DialogFragment {
    static final String ARG_BADGE = "badge";

    TextView titleView;
    TextView descView;
    ImageView imageView;
    TextView currentView;
    TextView historyView;

    AlertDialog alertDialog;

    /**
     * Copies the list into a sized array so putParcelableArray receives a Badge[]; the list must
     * hold at least one badge, since onDataChanged reads element 0.
     */
    public static BadgeDialog newInstance(ArrayList<Badge> badges) {
        BadgeDialog frag = new BadgeDialog();
        Bundle args = new Bundle();
        Badge[] array = new Badge[badges.size()];
        array = badges.toArray(array);

        args.putParcelableArray(ARG_BADGE, array);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments read back from saved state hold a Parcelable[], so the entries are copied
        // into a Badge[].
        Parcelable[] parcels = getArguments().getParcelableArray(ARG_BADGE);
        Badge[] data = Arrays.copyOf(parcels, parcels.length, Badge[].class);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_badge, null);
        titleView = (TextView)view.findViewById(R.id.badgeTitle);
        descView = (TextView)view.findViewById(R.id.badgeDescription);
        imageView = (ImageView)view.findViewById(R.id.badgeImage);
        currentView = (TextView)view.findViewById(R.id.badgeCurrent);
        historyView = (TextView)view.findViewById(R.id.badgeHistory);

        // Runs only after all five views are looked up, because onDataChanged writes to each of
        // them.
        onDataChanged(data);

        DominantApplication applicationInstance = DominantApplication.getInstance();
        builder.setView(view);
        builder.setNeutralButton(applicationInstance.getLocalizedString(R.string.dialogClose), null);
        alertDialog = builder.create();
        // A tap outside does not close the dialog; the neutral Close button has a null listener,
        // so it only dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    public void onDataChanged(Badge[] data) {
        // Sorts in place by Badge's natural ordering, so the caller's array is reordered and
        // data[0] is whichever badge sorts first.
        Arrays.sort(data);
        titleView.setText(data[0].getTitle());
        descView.setText(data[0].getTypeDescription());
        imageView.setImageDrawable(data[0].getImage());

        SpannableStringBuilder textCurrent = new SpannableStringBuilder();
        // Puts the current count on one line and the max in parentheses below it, e.g. current 7
        // and max 10 give "7" then "(10)".
        textCurrent.append(Integer.toString(data[0].current)).append("\n(").append(Integer.toString(data[0].max)).append(")");
        currentView.setText(textCurrent);

        SpannableStringBuilder text = new SpannableStringBuilder();
        // Builds rows for levels 3 to 6 only. Each row is an icon, the threshold data[0] gives for
        // that level, and one " - date" suffix per badge whose value equals the level, so several
        // badges at one level list several dates.
        int[] levels = { 3, 4, 5, 6};
        int upcomingLevelStartPos = -1;
        for(int level : levels) {
            // Records where the first level above data[0].value begins; e.g. value 4 leaves rows 3
            // and 4 plain and greys from row 5 on, while value 6 or more leaves it at -1 and
            // nothing is greyed.
            if(upcomingLevelStartPos == -1 && level > data[0].value) upcomingLevelStartPos = text.length();
            Util.appendImage(text, Constants.BADGE_VALUE_IMAGES[level], 16, true);
            text.append(Integer.toString(data[0].getThresholdForValue(level)));
            for(Badge entry : data) {
                if(level == entry.value) {
                    text.append(" - ")
                            .append(DominantApplication.getInstance().getLocalizedString(R.string.eventDate, entry.datetime));
                }
            }
            text.append("\n");
        }
        // Grey out the levels not reached yet
        if(upcomingLevelStartPos >= 0)
            text.setSpan(new ForegroundColorSpan(0xff777777), upcomingLevelStartPos, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        historyView.setText(text);


    }




}
