/*
 * Edits a colony's population split (workers versus warriors), its task split (breed, expand,
 * food) and a secret share, each as a seekbar value read as a percentage. onCreateDialog binds the
 * views and wires the seekbars and the plus/minus buttons to this class, then displayColonyData
 * loads the colony's current ratios. onStopTrackingTouch rebalances partner bars so that workers
 * plus warriors, and breed plus expand plus food, each stay at 100. onProgressChanged refreshes
 * every label and the low-food warning. Save converts four of the values to fractions for the
 * ColonySettingsAction handed to the activity, and defaults for those same four can be saved to
 * and reapplied from shared preferences.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.ColonySettingsAction;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.World;

import java.util.Date;

public class ColonySettingsDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String ARG_ACTION = "action";

    /**
     * Restored from the arguments in onCreateDialog; displayColonyData looks the colony up by its
     * colony field, and Save fills in its settings.
     */
    ColonySettingsAction action;

    TextView title, expire;
    TextView workersText, warriorsText, breedText, expandText, foodText, foodWarning, secretText;
    SeekBar workers, warriors, breed, expand, food, secret;
    View warriorsGroup, secretGroup;
    Button saveDefaultsButton, applyDefaultsButton;

    /**
     * Defaults used by calcFoodWarning until displayColonyData copies the colony's own values in.
     */
    double foodEfficiency = 0.4;
    double fungusFoodFactor = 1;

    public static ColonySettingsDialog newInstance(ColonySettingsAction action) {
        ColonySettingsDialog f = new ColonySettingsDialog();

        // Supply action argument
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACTION, action);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        action = getArguments().getParcelable(ARG_ACTION);
        DominantApplication application = DominantApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_nest_settings, null);

        title = (TextView)view.findViewById(R.id.nestSettingsTitle);
        expire = (TextView)view.findViewById(R.id.nestSettingsExpire);

        workersText = (TextView)view.findViewById(R.id.nestSettingsWorkersText);
        warriorsText = (TextView)view.findViewById(R.id.nestSettingsWarriorsText);
        breedText = (TextView)view.findViewById(R.id.nestSettingsBreedText);
        expandText = (TextView)view.findViewById(R.id.nestSettingsExpandText);
        foodText = (TextView)view.findViewById(R.id.nestSettingsFoodText);
        foodWarning = (TextView)view.findViewById(R.id.nestSettingsFoodWarning);
        secretText = (TextView)view.findViewById(R.id.nestSettingsSecretText);

        workers = (SeekBar)view.findViewById(R.id.nestSettingsWorkers);
        warriors = (SeekBar)view.findViewById(R.id.nestSettingsWarrios);
        breed = (SeekBar)view.findViewById(R.id.nestSettingsBreed);
        expand = (SeekBar)view.findViewById(R.id.nestSettingsExpand);
        food = (SeekBar)view.findViewById(R.id.nestSettingsFood);
        secret = (SeekBar)view.findViewById(R.id.nestSettingsSecret);

        warriorsGroup = view.findViewById(R.id.nestSettingsWarriorsGroup);
        secretGroup = view.findViewById(R.id.nestSettingsSecretGroup);

        saveDefaultsButton = (Button)view.findViewById(R.id.nestSettingsSaveDefaults);
        applyDefaultsButton = (Button)view.findViewById(R.id.nestSettingsApplyDefaults);

        // Listeners are attached only after every view above is bound, because onProgressChanged
        // touches all label views and seekbars. They are attached before displayColonyData so that
        // its setProgress calls can refresh the labels.
        workers.setOnSeekBarChangeListener(this);
        warriors.setOnSeekBarChangeListener(this);
        breed.setOnSeekBarChangeListener(this);
        expand.setOnSeekBarChangeListener(this);
        food.setOnSeekBarChangeListener(this);
        secret.setOnSeekBarChangeListener(this);

        View breedDec = view.findViewById(R.id.nestSettingsBreedDec);
        View breedInc = view.findViewById(R.id.nestSettingsBreedInc);
        View expandDec = view.findViewById(R.id.nestSettingsExpandDec);
        View expandInc = view.findViewById(R.id.nestSettingsExpandInc);
        View secretDec = view.findViewById(R.id.nestSettingsSecretDec);
        View secretInc = view.findViewById(R.id.nestSettingsSecretInc);
        View workersDec = view.findViewById(R.id.nestSettingsWorkersDec);
        View workersInc = view.findViewById(R.id.nestSettingsWorkersInc);
        View warriorsDec = view.findViewById(R.id.nestSettingsWarriorsDec);
        View warriorsInc = view.findViewById(R.id.nestSettingsWarriorsInc);

        // Set text and handle click
        ((TextView)view.findViewById(R.id.nestSettingsPopulation)).setText(application.getLocalizedString(R.string.nestSettingsPopulation));
        ((TextView)view.findViewById(R.id.nestSettingsWorkerActions)).setText(application.getLocalizedString(R.string.nestSettingsWorkerActions));
        ((TextView)view.findViewById(R.id.nestSettingsExpandOptions)).setText(application.getLocalizedString(R.string.nestSettingsExpandOptions));
        ((TextView)view.findViewById(R.id.nestSettingsDefaults)).setText(application.getLocalizedString(R.string.nestSettingsDefaults));

        saveDefaultsButton.setText(application.getLocalizedString(R.string.nestSettingsSaveDefaults));
        applyDefaultsButton.setText(application.getLocalizedString(R.string.nestSettingsApplyDefaults));

        // One listener serves all ten plus/minus views; it tells them apart by identity against
        // the captured locals and steps the matching seekbar by one.
        View.OnClickListener inc_dec_onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == breedDec) {
                    this.dec(breed);
                } else if (v == breedInc) {
                    this.inc(breed);
                } else if (v == expandDec) {
                    this.dec(expand);
                } else if (v == expandInc) {
                    this.inc(expand);
                } else if (v == secretDec) {
                    this.dec(secret);
                } else if (v == secretInc) {
                    this.inc(secret);
                } else if (v == workersDec) {
                    this.dec(workers);
                } else if (v == workersInc) {
                    this.inc(workers);
                } else if (v == warriorsDec) {
                    this.dec(warriors);
                } else if (v == warriorsInc) {
                    this.inc(warriors);
                }
            }

            void inc(SeekBar seekBar) {
                // Steps up only from 99 or below, so a button never pushes progress past 100; dec
                // likewise stops at 0.
                if (seekBar.getProgress() <= 99) {
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    // Resolves to the dialog's onStopTrackingTouch, so a button step rebalances
                    // the partner bars just as releasing a drag would.
                    onStopTrackingTouch(seekBar);
                }
            }

            void dec(SeekBar seekBar) {
                if (seekBar.getProgress() >= 1) {
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    onStopTrackingTouch(seekBar);
                }
            }
        };
        breedDec.setOnClickListener(inc_dec_onClick);
        breedInc.setOnClickListener(inc_dec_onClick);
        expandDec.setOnClickListener(inc_dec_onClick);
        expandInc.setOnClickListener(inc_dec_onClick);
        secretDec.setOnClickListener(inc_dec_onClick);
        secretInc.setOnClickListener(inc_dec_onClick);
        workersDec.setOnClickListener(inc_dec_onClick);
        workersInc.setOnClickListener(inc_dec_onClick);
        warriorsDec.setOnClickListener(inc_dec_onClick);
        warriorsInc.setOnClickListener(inc_dec_onClick);

        displayColonyData();

        saveDefaultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences mSettings = Util.getSettings();
                SharedPreferences.Editor editor = mSettings.edit();
                // The flag lets apply tell saved defaults from never-saved ones. Only warriors,
                // breed, expand and secret are stored, as fractions (30 becomes 0.3), since
                // workers and food follow from them.
                editor.putBoolean("nest_defaults", true);
                editor.putFloat("nest_defaults_warriors", ((float)warriors.getProgress() / 100));
                editor.putFloat("nest_defaults_breed", ((float)breed.getProgress() / 100));
                editor.putFloat("nest_defaults_expand", ((float)expand.getProgress() / 100));
                editor.putFloat("nest_defaults_secret", ((float)secret.getProgress() / 100));
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the confirmation toast does not wait on storage.
                editor.apply();
                DominantApplication application = DominantApplication.getInstance();
                Toast.makeText(getContext(), application.getLocalizedString(R.string.nestSettingsDefaultsSaved), Toast.LENGTH_SHORT).show();
            }
        });
        applyDefaultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences mSettings = Util.getSettings();
                // Does nothing until defaults have been saved at least once.
                if (mSettings.getBoolean("nest_defaults", false)) {
                    // Scaled back with rounding, so 0.3 stored as a float returns to 30 even if
                    // the float is slightly off.
                    int w = Math.round(mSettings.getFloat("nest_defaults_warriors", 0) * 100);
                    int b = Math.round(mSettings.getFloat("nest_defaults_breed", 0) * 100);
                    int e = Math.round(mSettings.getFloat("nest_defaults_expand", 0) * 100);
                    int s = Math.round(mSettings.getFloat("nest_defaults_secret", 0) * 100);

                    // Workers and food are derived the same way onStopTrackingTouch derives them:
                    // saved warriors 30, breed 40 and expand 25 give workers 70 and food 35.
                    workers.setProgress(100 - w);
                    warriors.setProgress(w);
                    breed.setProgress(b);
                    expand.setProgress(e);
                    food.setProgress(100 - b - e);
                    secret.setProgress(s);
                }
            }
        });

        // Display data
        builder.setView(view);

        // Action buttons
        builder.setPositiveButton(application.getLocalizedString(R.string.dialogSave), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the four independent shares are sent, as fractions; workers and food are
                // implied as the complements of warriors and of breed plus expand.
                action.setSettings(
                        (double)warriors.getProgress() / 100,
                        (double)breed.getProgress() / 100,
                        (double)expand.getProgress() / 100,
                        (double)secret.getProgress() / 100);
                ((DominantActivity)getActivity()).handleAction(action);
            }
        });
        builder.setNeutralButton(application.getLocalizedString(R.string.dialogCancel), null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Copies the colony's food factors, title, expiry text, ratios and feature visibility into the
     * views. It does nothing when the data or the colony is missing, leaving the layout as
     * inflated.
     */
    void displayColonyData() {
        DominantApplication application = DominantApplication.getInstance();
        Data data = application.getData();
        if (data == null) {
            return;
        }
        Colony colony = data.getColony(action.colony);

        if (colony != null) {
            foodEfficiency = colony.foodEfficiency;
            fungusFoodFactor = colony.getFungusFoodFactor();

            title.setText(application.getLocalizedString(R.string.nestSettingsTitle, colony.name));

            // Until the user is loaded, the level 1 expiry is shown.
            int expL = data.getUser() != null ? data.getUser().experienceLevel : 1;
            World world = application.getSelectedWorld();
            if (world != null && world.hasSharedColonies()) {
                // Worlds with shared colonies use the level 1 expiry
                expL = 1;
            }
            // Expiry doubles with each experience level, starting from 45 minutes: level 1 gives
            // 45 minutes and level 3 gives 4 × 45 = 180 minutes. The power is cast to long before
            // multiplying by 2,700,000 ms so that high levels do not overflow int; level 11, for
            // example, needs about 2.76 billion ms.
            Date expDate = new Date(System.currentTimeMillis() + ((long)Math.pow(2, (expL - 1)) * 45 * 60 * 1000));
            // The same Date fills both format arguments of the expiry string.
            expire.setText(application.getLocalizedString(R.string.nestSettingsExpire, expDate, expDate));

            // Ratios are fractions; multiplying by 100 and rounding gives the seekbar value, so
            // 0.333 becomes 33.
            workers.setProgress((int)Math.round((colony.ratioWorker * 100)));
            warriors.setProgress((int)Math.round((colony.ratioWarrior * 100)));
            breed.setProgress((int)Math.round((colony.ratioBreed * 100)));
            expand.setProgress((int)Math.round((colony.ratioExpand * 100)));
            food.setProgress((int)Math.round((colony.ratioFood * 100)));
            secret.setProgress((int)Math.round((colony.ratioSecret * 100)));

            // The warriors controls appear in shared-colony worlds or from user level 5, and the
            // secret controls from level 8; with no user loaded and no shared colonies, both stay
            // hidden.
            warriorsGroup.setVisibility(((world != null && world.hasSharedColonies()) || (data.getUser() != null && data.getUser().experienceLevel >= 5)) ? View.VISIBLE : View.GONE);
            secretGroup.setVisibility(((world != null && world.hasSharedColonies()) || (data.getUser() != null && data.getUser().experienceLevel >= 8)) ? View.VISIBLE : View.GONE);

            // Run explicitly so the warning reflects the colony's food factors copied above,
            // whatever the seekbar callbacks did.
            calcFoodWarning();
        }
    }

    // Keep sum at 100
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs only when a drag ends or a plus/minus step calls it, so partner bars lag behind
        // during a drag. Workers and warriors mirror each other: releasing workers at 70 sets
        // warriors to 30.
        if (seekBar.getId() == workers.getId()) {
            warriors.setProgress(100 - workers.getProgress());
        }
        if (seekBar.getId() == warriors.getId()) {
            workers.setProgress(100 - warriors.getProgress());
        }
        if (seekBar.getId() == breed.getId()) {
            // If breed and expand together exceed 100, the bar just moved gives way: breed 60 with
            // expand 50 is cut to 50, leaving food 0. Food always takes the remainder.
            if (breed.getProgress() + expand.getProgress() > 100) {
                breed.setProgress(100 - expand.getProgress());
            }
            food.setProgress(100 - expand.getProgress() - breed.getProgress());
        }
        if (seekBar.getId() == expand.getId()) {
            if (breed.getProgress() + expand.getProgress() > 100) {
                expand.setProgress(100 - breed.getProgress());
            }
            food.setProgress(100 - expand.getProgress() - breed.getProgress());
        }
        // Food cannot be set directly; dragging it snaps back to 100 minus expand and breed.
        if (seekBar.getId() == food.getId()) {
            food.setProgress(100 - expand.getProgress() - breed.getProgress());
        }
    }

    /**
     * Rebuilds all six labels, not just the moved bar's, each as an icon followed by the localized
     * percentage, then rechecks the food warning. It also fires for programmatic setProgress
     * calls, so rebalanced partners update too.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DominantApplication application = DominantApplication.getInstance();
        workersText.setText(Util.appendImage(new SpannableStringBuilder(), R.drawable.prop_worker, 16, true).append(application.getLocalizedString(R.string.nestSettingsWorkers, workers.getProgress())));
        warriorsText.setText(Util.appendImage(new SpannableStringBuilder(), R.drawable.prop_warrior, 16, true).append(application.getLocalizedString(R.string.nestSettingsWarriors, warriors.getProgress())));
        breedText.setText(Util.appendImage(new SpannableStringBuilder(), R.drawable.prop_breed, 16, true).append(application.getLocalizedString(R.string.nestSettingsBreed, breed.getProgress())));
        expandText.setText(Util.appendImage(new SpannableStringBuilder(), R.drawable.action_help_expand, 16, true).append(application.getLocalizedString(R.string.nestSettingsExpand, expand.getProgress())));
        foodText.setText(Util.appendImage(new SpannableStringBuilder(), R.drawable.item_food, 16, true).append(application.getLocalizedString(R.string.nestSettingsFood, food.getProgress())));
        secretText.setText(Util.appendImage(new SpannableStringBuilder(), R.drawable.action_help_expand, 16, true).append(application.getLocalizedString(R.string.nestSettingsSecret, secret.getProgress())));

        calcFoodWarning();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    void calcFoodWarning() {
        DominantApplication application = DominantApplication.getInstance();
        // The integer product is divided by 10000: workers 50 and food 40 give 2000 / 10000 = 0.2.
        double p = workers.getProgress() * food.getProgress() / 10000.0F;
        // With the default efficiency of 0.4 and factor of 1, that yields 0.08, below the 0.1
        // threshold, so the warning shows; workers 60 and food 50 give 0.12 and hide it.
        if (p * foodEfficiency * fungusFoodFactor < 0.1) {
            foodWarning.setText(application.getLocalizedString(R.string.nestSettingsFoodWarning));
            foodWarning.setVisibility(View.VISIBLE);
        } else {
            foodWarning.setVisibility(View.GONE);
        }
    }
}
