/*
 * A dialog for setting orders (worker/warrior split, breed/expand/food split, secret share) for
 * every controlled colony that passes the default colony filter, and for managing named saved
 * orders. onCreateDialog binds all the widgets to fields and wires the sliders, the +/- buttons,
 * the default-order buttons and the saved-order list. onStopTrackingTouch keeps the coupled
 * sliders summing to 100, and onProgressChanged refreshes the labels and the food warning. The Set
 * button is disabled when the dialog appears and enabled by setOrdersEnabled after any change.
 * Pressing Set queues a ColonySettingsAction holding warriors, breed, expand and secret as
 * fractions.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.ColonySettingsAction;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.ColonyFilterGroup;
import eu.obdalia.antdomination.data.Data;

import java.util.ArrayList;
import java.util.Date;

/***
 * Shows a dialog to set the orders for all controlled colonies and manage saved orders
 */
public class CommandCenterDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, DataListener {

    /**
     * Widget references assigned in onCreateDialog; they are null until then, which is why
     * updateSavedOrders checks savedSettingsList before use.
     */
    ViewGroup savedSettingsList;
    View orderDefaultUpdate;
    View orderDefault;
    TextView workersText;
    TextView warriorsText;
    TextView breedText;
    TextView expandText;
    TextView foodText;
    TextView foodWarning;
    TextView secretText;
    TextView expire;
    View savedSettingsAdd;
    EditText savedSettingsName;
    SeekBar warriors;
    SeekBar breed;
    SeekBar expand;
    SeekBar food;
    SeekBar secret;
    SeekBar workers;
    View warriorsGroup;
    View secretGroup;

    double foodEfficiency = 0.4;

    final long HOUR_IN_MS = 3600000;

    /**
     * Returns the parsed number, or 0 when the text is empty, not a number, or outside the int
     * range, since Integer.parseInt throws NumberFormatException in each of those cases.
     */
    int intFromEditText(EditText e) {
        try {
            return Integer.parseInt(e.getText().toString());
        } catch (NumberFormatException e1) {
            return 0;
        }
    }

    public static CommandCenterDialog newInstance() {
        return new CommandCenterDialog();
    }

    /***
     * Main handler for the dialog creation
     *
     * @param savedInstanceState Bundle
     * @return Dialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the view to show
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container once
        // builder.setView attaches it.
        View view = inflater.inflate(R.layout.dialog_command_center, null);

        DominantApplication app = DominantApplication.getInstance();

        // Set titles
        ((TextView) view.findViewById(R.id.ccTitle)).setText(app.getLocalizedString(R.string.ccTitle));

        ((TextView) view.findViewById(R.id.ccSavedOrdersTitle)).setText(app.getLocalizedString(R.string.ccSaved));

        ((TextView) view.findViewById(R.id.ccOrdersTitle)).setText(app.getLocalizedString(R.string.ccOrders));

        ((TextView) view.findViewById(R.id.nestSettingsPopulation)).setText(app.getLocalizedString(R.string.nestSettingsPopulation));
        ((TextView) view.findViewById(R.id.nestSettingsWorkerActions)).setText(app.getLocalizedString(R.string.nestSettingsWorkerActions));
        ((TextView) view.findViewById(R.id.nestSettingsExpandOptions)).setText(app.getLocalizedString(R.string.nestSettingsExpandOptions));

        // These lookups must run before any listener or onDataChanged call below, because those
        // use the fields.
        orderDefault = view.findViewById(R.id.ccSavedOrdersDefault);
        orderDefaultUpdate = view.findViewById(R.id.ccSavedOrdersDefaultUpdate);

        savedSettingsList = (LinearLayout) view.findViewById(R.id.ccSavedOrdersList);
        savedSettingsAdd = view.findViewById(R.id.ccSavedOrdersAdd);
        savedSettingsName = view.findViewById(R.id.ccSavedOrdersName);
        expire = view.findViewById(R.id.ccExpire);
        workersText = view.findViewById(R.id.nestSettingsWorkersText);
        warriorsText = view.findViewById(R.id.nestSettingsWarriorsText);
        breedText = view.findViewById(R.id.nestSettingsBreedText);
        expandText = view.findViewById(R.id.nestSettingsExpandText);
        foodText = view.findViewById(R.id.nestSettingsFoodText);
        foodWarning = view.findViewById(R.id.nestSettingsFoodWarning);
        secretText = view.findViewById(R.id.nestSettingsSecretText);
        workers = view.findViewById(R.id.nestSettingsWorkers);
        warriors = view.findViewById(R.id.nestSettingsWarrios);
        breed = view.findViewById(R.id.nestSettingsBreed);
        expand = view.findViewById(R.id.nestSettingsExpand);
        food = view.findViewById(R.id.nestSettingsFood);
        secret = view.findViewById(R.id.nestSettingsSecret);
        warriorsGroup = view.findViewById(R.id.nestSettingsWarriorsGroup);
        secretGroup = view.findViewById(R.id.nestSettingsSecretGroup);

        // The dialog itself is the listener. onProgressChanged redraws the labels on every change,
        // and onStopTrackingTouch rebalances the coupled bars when a drag ends.
        workers.setOnSeekBarChangeListener(this);
        warriors.setOnSeekBarChangeListener(this);
        breed.setOnSeekBarChangeListener(this);
        expand.setOnSeekBarChangeListener(this);
        food.setOnSeekBarChangeListener(this);
        secret.setOnSeekBarChangeListener(this);

        final View breedDec = view.findViewById(R.id.nestSettingsBreedDec);
        final View breedInc = view.findViewById(R.id.nestSettingsBreedInc);
        final View expandDec = view.findViewById(R.id.nestSettingsExpandDec);
        final View expandInc = view.findViewById(R.id.nestSettingsExpandInc);
        final View secretDec = view.findViewById(R.id.nestSettingsSecretDec);
        final View secretInc = view.findViewById(R.id.nestSettingsSecretInc);
        final View workersDec = view.findViewById(R.id.nestSettingsWorkersDec);
        final View workersInc = view.findViewById(R.id.nestSettingsWorkersInc);
        final View warriorsDec = view.findViewById(R.id.nestSettingsWarriorsDec);
        final View warriorsInc = view.findViewById(R.id.nestSettingsWarriorsInc);

        // One shared handler serves all ten +/- buttons. It tells them apart by comparing view
        // identity against the captured final locals.
        View.OnClickListener clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == breedDec) {
                    dec(breed);
                } else if (view == breedInc) {
                    inc(breed);
                } else if (view == expandDec) {
                    dec(expand);
                } else if (view == expandInc) {
                    inc(expand);
                } else if (view == secretDec) {
                    dec(secret);
                } else if (view == secretInc) {
                    inc(secret);
                } else if (view == workersDec) {
                    dec(workers);
                } else if (view == workersInc) {
                    inc(workers);
                } else if (view == warriorsDec) {
                    dec(warriors);
                } else if (view == warriorsInc) {
                    inc(warriors);
                }
                // Runs after every button click, so Set becomes enabled even when the bar was
                // already at its limit and did not move.
                setOrdersEnabled();
            }

            // The bound 99 lets the value reach 100 at most. onStopTrackingTouch is called by hand
            // because a programmatic setProgress does not fire tracking callbacks. Example:
            // workers 60 becomes 61, and warriors is then reset to 39.
            void inc(SeekBar bar) {
                if (bar.getProgress() <= 99) {
                    bar.setProgress(bar.getProgress() + 1);
                    onStopTrackingTouch(bar);
                }
            }

            // Mirror of inc with a floor of 0, again followed by the rebalancing in
            // onStopTrackingTouch.
            void dec(SeekBar bar) {
                if (bar.getProgress() >= 1) {
                    bar.setProgress(bar.getProgress() - 1);
                    onStopTrackingTouch(bar);
                }
            }
        };

        breedDec.setOnClickListener(clickHandler);
        breedInc.setOnClickListener(clickHandler);
        expandDec.setOnClickListener(clickHandler);
        expandInc.setOnClickListener(clickHandler);
        secretDec.setOnClickListener(clickHandler);
        secretInc.setOnClickListener(clickHandler);
        workersDec.setOnClickListener(clickHandler);
        workersInc.setOnClickListener(clickHandler);
        warriorsDec.setOnClickListener(clickHandler);
        warriorsInc.setOnClickListener(clickHandler);

        // Stores the current orders as the default. Only warriors, breed, expand and secret are
        // saved, as fractions from 0 to 1; workers and food are derived again when the default is
        // loaded.
        orderDefaultUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = Util.getSettings().edit();
                editor.putBoolean("nest_defaults", true);
                // For example, progress 35 is stored as 0.35f.
                editor.putFloat("nest_defaults_warriors", (float) warriors.getProgress() / 100);
                editor.putFloat("nest_defaults_breed", (float) breed.getProgress() / 100);
                editor.putFloat("nest_defaults_expand", (float) expand.getProgress() / 100);
                editor.putFloat("nest_defaults_secret", (float) secret.getProgress() / 100);
                editor.apply();
                Toast.makeText(getContext(), DominantApplication.getInstance().getLocalizedString(R.string.nestSettingsDefaultsSaved), Toast.LENGTH_SHORT).show();
            }
        });

        // Loads the default only once one has been saved, which is marked by the nest_defaults
        // flag; otherwise the click does nothing.
        orderDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings = Util.getSettings();
                if (settings.getBoolean("nest_defaults", false)) {
                    // Converts back to percentages; the (int) cast truncates instead of rounding.
                    int warriorsPercent = (int) (settings.getFloat("nest_defaults_warriors", 0) * 100);
                    int breedPercent = (int) (settings.getFloat("nest_defaults_breed", 0) * 100);
                    int expandPercent = (int) (settings.getFloat("nest_defaults_expand", 0) * 100);
                    int secretPercent = (int) (settings.getFloat("nest_defaults_secret", 0) * 100);
                    // Workers and food are filled in as complements, so the sums
                    // workers+warriors=100 and breed+expand+food=100 hold just as
                    // onStopTrackingTouch enforces them.
                    workers.setProgress(100 - warriorsPercent);
                    warriors.setProgress(warriorsPercent);
                    breed.setProgress(breedPercent);
                    expand.setProgress(expandPercent);
                    food.setProgress(100 - breedPercent - expandPercent);
                    secret.setProgress(secretPercent);
                    setOrdersEnabled();
                }
            }
        });

        // Fills the saved-orders list now that savedSettingsList is bound.
        updateSavedOrders();

        savedSettingsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed first. When Util.addColonySettings returns false, nothing
                // changes and a warning toast is shown; on success the list is rebuilt and the
                // name field cleared.
                if (Util.addColonySettings(savedSettingsName.getText().toString().trim(), getColonySettings())) {
                    updateSavedOrders();
                    savedSettingsName.setText("");
                } else {
                    Toast.makeText(getActivity(), app.getLocalizedString(R.string.ccSavedNameWarning), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setView(view);

        // Setup button handlers
        builder.setPositiveButton(app.getLocalizedString(R.string.dialogSet), new DialogInterface.OnClickListener() {
            // Applies the orders to the controlled colonies that pass the default filter. It
            // returns silently when there is no data or no colony matches. Workers and food are
            // not sent, since they follow from warriors, breed and expand.
            public void onClick(DialogInterface dialog, int id) {
                Data data = DominantApplication.getInstance().getData();
                if (data == null) return;
                ArrayList<Colony> filtered = ColonyFilterGroup.getDefault().filter(data.getColoniesControlled());
                if (filtered == null || filtered.size() <= 0) return;
                ColonySettingsAction action = new ColonySettingsAction(filtered);
                action.setSettings(
                        (double) warriors.getProgress() / 100,
                        (double) breed.getProgress() / 100,
                        (double) expand.getProgress() / 100,
                        (double) secret.getProgress() / 100);
                DominantApplication.getInstance().addActionToQueue(action);
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogCancel), null);

        // Fills the expiry text, the level-dependent group visibility and the food warning before
        // the dialog is first shown.
        onDataChanged(DominantApplication.getInstance().getData());

        // Create the AlertDialog object and return it
        // Disable the set button until the orders have been changed
        alertDialog = builder.create();
        // The positive button exists only once the dialog is shown, so it is disabled in an
        // OnShowListener rather than here; setOrdersEnabled turns it back on.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        return alertDialog;
    }

    /**
     * Set in onCreateDialog and used by setOrdersEnabled to reach the Set button.
     */
    AlertDialog alertDialog;

    /**
     * Syncs the row views with the stored names by index: existing rows are reused, missing rows
     * are inflated and extra rows are cut from the end. Example: 3 names and 5 rows update rows 0
     * to 2, then remove index 3 twice.
     */
    void updateSavedOrders() {
        if (savedSettingsList == null) return;

        String[] settings = Util.getColonySettings();
        // Update existing views or add new ones, then remove the surplus
        for (int i = 0; i < settings.length; i++) {
            View v = savedSettingsList.getChildAt(i);
            if (v != null) {
                updateSavedOrdersView(settings[i], v);
            } else {
                savedSettingsList.addView(updateSavedOrdersView(settings[i], null));
            }
        }
        while (savedSettingsList.getChildCount() > settings.length) {
            savedSettingsList.removeViewAt(settings.length);
        }
    }

    /**
     * Creates a row when v is null. Otherwise it rebinds the existing row, replacing all three
     * listeners so that a reused row acts on its new name and not the one it showed before.
     */
    View updateSavedOrdersView(final String name, View v) {
        DominantApplication app = DominantApplication.getInstance();
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.dialog_command_center_saved_order, null);
        }
        Button set = v.findViewById(R.id.ccSavedOrder);
        set.setText(name);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the stored orders for this name into the sliders.
                applyColonySettings(Util.getColonySettings(name));
            }
        });
        Button update = v.findViewById(R.id.ccSavedOrdersUpdate);
        update.setText(app.getLocalizedString(R.string.ccSavedUpdate));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites this saved entry with the current slider values.
                Util.updateColonySettings(name, getColonySettings());
                Toast.makeText(getActivity(), app.getLocalizedString(R.string.nestSettingsDefaultsSaved), Toast.LENGTH_SHORT).show();
            }
        });
        Button remove = v.findViewById(R.id.ccSavedOrdersRemove);
        remove.setText(app.getLocalizedString(R.string.ccSavedRemove));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the entry, then rebuilds the list so the row disappears.
                Util.removeColonySettings(name);
                updateSavedOrders();
            }
        });
        return v;
    }

    /**
     * Saved orders hold whole percentages, unlike the fractional defaults, so they go straight to
     * setProgress. Workers and food are derived as complements, and each setProgress triggers
     * onProgressChanged to refresh the labels.
     */
    void applyColonySettings(Util.ColonySettings settings) {
        workers.setProgress(100 - settings.warrior);
        warriors.setProgress(settings.warrior);
        breed.setProgress(settings.breed);
        expand.setProgress(settings.expand);
        food.setProgress(100 - settings.breed - settings.expand);
        secret.setProgress(settings.secret);
        setOrdersEnabled();
    }

    /**
     * Captures only the four independent values, for example (30, 20, 10, 0); workers and food are
     * recomputed on load.
     */
    Util.ColonySettings getColonySettings() {
        return new Util.ColonySettings(warriors.getProgress(),
                breed.getProgress(),
                expand.getProgress(),
                secret.getProgress());
    }

    /**
     * Enforces workers+warriors=100 and breed+expand+food=100, with food always taking the
     * remainder. Example: expand 40, breed dragged to 70 gives 110, so breed is capped to 60 and
     * food set to 0. Dragging food itself just snaps it back to the remainder. Bars are matched by
     * view id.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        if (seek.getId() == workers.getId()) {
            warriors.setProgress(100 - workers.getProgress());
        }
        if (seek.getId() == warriors.getId()) {
            workers.setProgress(100 - warriors.getProgress());
        }
        if (seek.getId() == breed.getId()) {
            if (breed.getProgress() + expand.getProgress() > 100) {
                breed.setProgress(100 - expand.getProgress());
            }
            food.setProgress(100 - expand.getProgress() - breed.getProgress());
        }
        if (seek.getId() == expand.getId()) {
            if (breed.getProgress() + expand.getProgress() > 100) {
                expand.setProgress(100 - breed.getProgress());
            }
            food.setProgress(100 - expand.getProgress() - breed.getProgress());
        }
        if (seek.getId() == food.getId()) {
            food.setProgress(100 - expand.getProgress() - breed.getProgress());
        }
        setOrdersEnabled();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Rewrites all six labels whatever bar changed, including changes made in code. It then
     * recalculates the food warning, because the worker and food shares feed into it.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DominantApplication instance = DominantApplication.getInstance();

        workersText.setText(instance.getLocalizedString(R.string.nestSettingsWorkers, workers.getProgress()));
        warriorsText.setText(instance.getLocalizedString(R.string.nestSettingsWarriors, warriors.getProgress()));
        breedText.setText(instance.getLocalizedString(R.string.nestSettingsBreed, breed.getProgress()));
        expandText.setText(instance.getLocalizedString(R.string.nestSettingsExpand, expand.getProgress()));
        foodText.setText(instance.getLocalizedString(R.string.nestSettingsFood, food.getProgress()));
        secretText.setText(instance.getLocalizedString(R.string.nestSettingsSecret, secret.getProgress()));
        calcFoodWarning();
    }

    /**
     * Counts filtered controlled colonies whose food rate is below 0.1. The rate is workers% ×
     * food% / 10000 × the colony's foodEfficiency × its fungus factor. Example: workers 50 and
     * food 40 give 0.2; with efficiency 0.4 and factor 1 the rate is 0.08, so a warning is
     * counted. When there is no data the warning is left unchanged.
     */
    void calcFoodWarning() {
        Data data = DominantApplication.getInstance().getData();
        if(data == null) return;
        int numFoodWarnings = 0;
        for (Colony c : ColonyFilterGroup.getDefault().filter(data.getColoniesControlled())) {
            double foodRate = (float)workers.getProgress()*(float)food.getProgress()/10000*c.foodEfficiency * c.getFungusFoodFactor();
            if (foodRate < 0.1) {
                numFoodWarnings++;
            }
        }
        if (numFoodWarnings > 0) {
            DominantApplication instance = DominantApplication.getInstance();
            // Shown as the count followed by the localized warning, for example "2 * ...".
            foodWarning.setText(numFoodWarnings + " * " + instance.getLocalizedString(R.string.nestSettingsFoodWarning));
            foodWarning.setVisibility(View.VISIBLE);
        } else {
            foodWarning.setVisibility(View.GONE);
        }
    }

    void setOrdersEnabled() {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    /***
     * Listener to update dialog if data changes
     *
     * @param data The data
     */
    @Override
    public void onDataChanged(Data data) {
        // The data argument is replaced with the application's current data, so this method can be
        // called with any value, as onCreateDialog does. Without data it leaves the views
        // unchanged.
        DominantApplication instance = DominantApplication.getInstance();

        data = instance.getData();
        if(data == null) return;

        // 45min, doubled for each higher level; level 1 until the user is loaded
        Date d = new Date(System.currentTimeMillis() + (long)(Math.pow(2.0, (data.getUser() != null ? data.getUser().experienceLevel : 1) - 1))*45*60*1000);
        // Example: experienceLevel 3 gives 2² × 45 = 180 minutes from now; d fills both format
        // arguments.
        expire.setText(instance.getLocalizedString(R.string.nestSettingsExpire, d, d));
        // The warriors controls appear from level 5 and the secret controls from level 8; both
        // stay hidden until the user is loaded.
        warriorsGroup.setVisibility(data.getUser() != null && data.getUser().experienceLevel >= 5 ? View.VISIBLE : View.GONE);
        secretGroup.setVisibility(data.getUser() != null && data.getUser().experienceLevel >= 8 ? View.VISIBLE : View.GONE);

        // Recomputed here because the set of controlled colonies and their factors may have
        // changed with the new data.
        calcFoodWarning();
    }

}
