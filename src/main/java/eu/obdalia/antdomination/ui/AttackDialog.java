/*
 * Dialog for attacking one colony: it shows the colony's image, name and population plus the
 * player's warrior count, and enables the attack button only when no warning applies. Pressing the
 * button queues an AttackAction. The colony id comes from the fragment arguments, and displayData
 * looks the colony up again in the application Data on every call. It is called from
 * onCreateDialog and from the location and data listener callbacks. A row of arrow icons in the
 * pending layout mirrors the number of pending queued actions.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.AttackAction;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;

public class AttackDialog extends DialogFragment implements LocationListener, DataListener {
    public static final String ARG_ID = "id";

    ImageView colonyImage;
    TextView colonyTitle, colonySize, warriorCount, warning;
    Button attackButton;
    LinearLayout pendingLayout;
    long colonyId;
    /**
     * Last population and warrior values appended to the labels. Both start at 0, and a change in
     * either makes displayData append new lines.
     */
    int lastWarriorCount, lastColonySize;

    public static AttackDialog newInstance(long id) {
        AttackDialog dialog = new AttackDialog();

        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once here; every later displayData looks the colony up by this id.
        colonyId = getArguments().getLong(ARG_ID, 0);

        DominantApplication ma = DominantApplication.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_attack, null);

        TextView attackWarriorTitle = dialogView.findViewById(R.id.attackWarriorTitle);
        attackWarriorTitle.setText(ma.getLocalizedString(R.string.item_warrior));

        colonyImage = dialogView.findViewById(R.id. attackColonyImage);
        colonyTitle = dialogView.findViewById(R.id. attackColonyTitle);
        colonySize = dialogView.findViewById(R.id. attackColonySize);
        pendingLayout = dialogView.findViewById(R.id. attackPendingLayout);
        warriorCount = dialogView.findViewById(R.id. attackWarriorCount);
        warning = dialogView.findViewById(R.id. attackWarning);
        attackButton = dialogView.findViewById(R.id. attackButton);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        Util.appendImage(sb, R.drawable.mis_reward_arrow, 20);
        sb.append("\n").append(ma.getLocalizedString(R.string.actionAttack));
        attackButton.setText(sb);
        attackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The arrow row grows by one at once, counting this attack on top of what the
                // queue reports. Later onDataChanged calls show the queue count alone.
                showPending(1);
                DominantApplication.getInstance().addActionToQueue(new AttackAction(colonyId, 0f));
            }
        });

        displayData();

        builder.setView(dialogView);
        builder.setNegativeButton(ma.getLocalizedString(R.string.dialogCancel), null);

        // Create the AlertDialog object and return it
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    void displayData() {
        DominantApplication ma = DominantApplication.getInstance();
        Data data = ma.getData();
        Colony c = null;
        if (data != null) {
            c = data.getColony(colonyId);
        }
        // With no Data or no such colony, the button is disabled and a loading title is shown.
        // Resetting the last values makes the labels append again once the colony is found.
        if (c == null) {
            attackButton.setEnabled(false);
            attackButton.setAlpha(0.5f);

            colonyTitle.setText(ma.getLocalizedString(R.string.loading));
            colonySize.setText("");
            // Back to the start values, so the values are written again once the colony is back.
            lastColonySize = 0;
            lastWarriorCount = 0;
            return;
        }

        float d = Util.distance(c.pos, ma.getPlayerPos());
        float maxDist = ma.getUserRadiusInner();
        String warningText = null;
        // Each later check overwrites warningText, so only the last failing condition is shown:
        // same species beats uninhabited, uninhabited beats missing warriors, and missing warriors
        // beats distance. For example, a colony that is both too far and uninhabited shows only
        // the uninhabited message.
        if (d > maxDist) {
            warningText = ma.getLocalizedString(R.string.actionInnerRadiusTooFar, Math.ceil(d), maxDist);
        }

        int size = (int)Math.floor(c.population);
        // The inventory count is floored, so 0.9 gives 0 warriors and the need-warriors warning.
        int warriors = (int)Math.floor(data.getInventoryCount(8));
        if (warriors < 1) {
            warningText = ma.getLocalizedString(R.string.actionAttackNeedWarriors);
        }
        if (!c.isPopulated()) {
            warningText = ma.getLocalizedString(R.string.nestTitleDescUninhabited);
        }
        if (c.isSameSpecies()) {
            warningText = ma.getLocalizedString(R.string.rs_attack_on_non_enemy);
        }

        if (warningText == null) {
            warning.setVisibility(View.GONE);
            attackButton.setEnabled(true);
            attackButton.setAlpha(1f);
        }
        else {
            warning.setVisibility(View.VISIBLE);
            warning.setText(warningText);

            attackButton.setEnabled(false);
            attackButton.setAlpha(0.5f);
        }

        colonyImage.setImageBitmap(c.getImage());
        colonyTitle.setText(c.name);
        // The labels keep a history: on any change, the new values are appended on a new line, so
        // a population going from 12 to 9 shows "12\n9". Both labels get a line even if only one
        // value changed.
        if(lastColonySize != size || lastWarriorCount != warriors) {
            colonySize.setText((colonySize.getText().length() > 0 ? colonySize.getText() + "\n" : "") + size);
            warriorCount.setText((warriorCount.getText().length() > 0 ? warriorCount.getText() + "\n" : "") + warriors);
            lastWarriorCount = warriors;
            lastColonySize = size;
        }
    }

    void showPending(int add) {
        // Returns quietly when the views are not bound yet.
        if (pendingLayout == null) {
            return;
        }
        // The target icon count is getPendingActionsCount(10) plus add. Icons are added or removed
        // at the end until the child count matches; for example, 2 pending with add 1 gives 3
        // icons.
        int size = DominantApplication.getInstance().getPendingActionsCount(10) + add;
        while (pendingLayout.getChildCount() < size) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.mis_reward_arrow);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pendingLayout.addView(imageView);
        }
        while (pendingLayout.getChildCount() > size) {
            pendingLayout.removeViewAt(pendingLayout.getChildCount() - 1);
        }
    }

    @Override
    public void onLocationChanged() {
        displayData();
    }

    @Override
    public void onDataChanged(Data data) {
        // The dialog is redrawn only when the data holds this colony or item data, but the pending
        // row is refreshed on every call.
        if (data != null && (data.getColony(colonyId) != null || data.hasItemData())) {
            displayData();
        }
        showPending(0);
    }
}
