/*
 * Shows one checkbox per notification setting, loaded from and saved to the app's shared
 * preferences. Three parallel arrays describe each setting by position: its view id, its label
 * string and its preference key. The loops index them together, so entry i of each must refer to
 * the same setting. Save writes the state of every box; Cancel or an outside tap discards the
 * changes.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;

public class SettingsNotificationsDialog extends DialogFragment {

    /**
     * Entry i here, in settingStringId and in settingName belongs to one setting. A new setting
     * needs a slot at the same index in all three arrays, since the loops run over settingName's
     * length.
     */
    int[] settingId = {
            R.id.settingsNotifyAnimals,
            R.id.settingsNotifyEnemyAttacks,
            R.id.settingsNotifyEnemyInteraction,
            R.id.settingsNotifyFriendlyInteraction,
            R.id.settingsNotifyColonyOutOfOrders,
            R.id.settingsNotifyChatTagged,
            R.id.settingsNotifyBadge,
            R.id.settingsNotifyColonyIdle,
    };
    int[] settingStringId = {
            R.string.settingsNotifyAnimals,
            R.string.settingsNotifyEnemyAttacks,
            R.string.settingsNotifyEnemyInteraction,
            R.string.settingsNotifyFriendlyInteraction,
            R.string.settingsNotifyColonyOutOfOrders,
            R.string.settingsNotifyChatTagged,
            R.string.settingsNotifyBadge,
            R.string.settingsNotifyColonyIdle,
    };
    String[] settingName = {
            "notify_animals",
            "notify_e_attack",
            "notify_e_interaction",
            "notify_f_interaction",
            "notify_c_orders",
            "notify_chat_tagged",
            "notify_badge",
            "notify_colony_idle",
    };
    /**
     * Sized from settingId and filled in onCreateDialog; the save handler reads the boxes from
     * here.
     */
    CheckBox[] settingView = new CheckBox[settingId.length];

    public static SettingsNotificationsDialog newInstance() {
        return new SettingsNotificationsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences prefs = Util.getSettings();

        DominantApplication app = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_settings_notifications, null);

        TextView title = (TextView) contentView.findViewById(R.id.settingsNotificationsTitle);
        title.setText(app.getLocalizedString(R.string.settingsNotifications));

        TextView localInfo = (TextView) contentView.findViewById(R.id.settingsNotificationsLocal);
        localInfo.setText(app.getLocalizedString(R.string.settingsLocal));

        for (int i = 0; i < settingName.length; i++) {
            settingView[i] = (CheckBox) contentView.findViewById(settingId[i]);
            settingView[i].setText(app.getLocalizedString(settingStringId[i]));
            // A key that was never saved reads as true, so every notification starts enabled.
            settingView[i].setChecked(prefs.getBoolean(settingName[i], true));
        }

        builder.setView(contentView);

        builder.setPositiveButton(app.getLocalizedString(R.string.dialogSave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Every key is written, changed or not. apply stores the values in the background
                // without blocking the click.
                SharedPreferences.Editor editor = Util.getSettings().edit();
                for (int i = 0; i < settingName.length; i++) {
                    editor.putBoolean(settingName[i], settingView[i].isChecked());
                }
                editor.apply();
            }
        });

        builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);

        AlertDialog dialog = builder.create();

        // An outside tap cancels without saving.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
