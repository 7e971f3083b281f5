/*
 * Shows and edits the profile of the user that Data.getUser() returns with no id, in three tabs:
 * status with supporter state, experience, energy and a friend invite; user info with name,
 * country and description; and badges. onCreateDialog builds the views, buttons and tab listener,
 * then calls update. update refreshes supporter text and badges on each call but fills the
 * editable fields only once, behind the initialized flag, so later data changes do not overwrite
 * what the user typed. onDataChanged calls update only when a user is present. Save builds a
 * UserDataAction for the activity and is visible only on the user-info tab.
 */
package eu.obdalia.antdomination.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.ShowSupporterDialogAction;
import eu.obdalia.antdomination.actions.UserDataAction;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.User;

public class UserdataDialog extends DialogFragment implements DataListener {

    TabLayout tabs;
    Button supporterButton;
    TextView supporterText;
    EditText nameEdit;
    EditText descriptionEdit;
    ImageView speciesImage;
    TextView speciesText;
    Spinner countrySpinner;
    /**
     * Country code from the spinner; it stays null until the spinner listener first fires and is
     * sent as is on Save.
     */
    String country;
    LinearLayout badgeList;
    BadgeAdapter badgeAdapter;

    ProgressBar energyProgress;
    ProgressBar expProgress;
    TextView exp;
    TextView energy;
    TextView energyTitle;

    /**
     * Panes in tab order: 0 status, 1 user info, 2 badges.
     */
    View[] tabContent = null;
    int selectedTab = 0;
    AlertDialog alertDialog;
    /**
     * Becomes true once update has filled the editable fields from a loaded user; Save does
     * nothing before that, and later updates leave the fields alone.
     */
    boolean initialized = false;

    public static UserdataDialog newInstance() {
        return new UserdataDialog();
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.dialog_userdata, null);

        final DominantApplication app = DominantApplication.getInstance();

        /**
         * Status screen
         */
        tabs = (TabLayout)view.findViewById(R.id.userdataTabs);
        {
            tabs.getTabAt(0).setText(app.getLocalizedString(R.string.userdataTabStatus));
            tabs.getTabAt(1).setText(app.getLocalizedString(R.string.userdataTitle));
            tabs.getTabAt(2).setText(app.getLocalizedString(R.string.userdataTabBadges));
            tabContent = new View[3];
            tabContent[0] = view.findViewById(R.id.userdataContentStatus);
            tabContent[1] = view.findViewById(R.id.userdataContentUserInfo);
            tabContent[2] = view.findViewById(R.id.userdataContentBadges);
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectedTab = tabs.getSelectedTabPosition();
                    // Saved so that onShow reopens this tab next time.
                    app.setIntUserPreference("userdata_tab", selectedTab, false);
                    UserdataDialog.this.onTabSelected();
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Showing the dialog on the tab already selected (tab 0) lands here, and it
                    // needs its content and Save button set as well.
                    UserdataDialog.this.onTabSelected();
                }
            });

            // BADGES screen
            badgeList = (LinearLayout)view.findViewById(R.id.userdataContentBadges);

            // Supporter status
            supporterText = (TextView)view.findViewById(R.id.userdataSupporterText);
            supporterText.setText(app.getLocalizedString(R.string.userdataSupporterText));
            supporterButton = (Button)view.findViewById(R.id.userdataSupporterButton);
            supporterButton.setText(app.getLocalizedString(R.string.userdataSupporterBecome));
            // Hands the supporter dialog to the activity and closes this one.
            supporterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DominantActivity)getActivity()).handleAction(new ShowSupporterDialogAction());
                    dismiss();
                }
            });
            // USER INFO screen

            nameEdit = (EditText)view.findViewById(R.id.userdataName);
            descriptionEdit = (EditText)view.findViewById(R.id.userdataDescription);
            speciesImage = (ImageView)view.findViewById(R.id.userdataSpeciesImage);
            speciesText = (TextView)view.findViewById(R.id.userdataSpeciesText);
            TextView t = (TextView)view.findViewById(R.id.userdataExperienceTitle);
            t.setText(app.getLocalizedString(R.string.userdataExperienceTitle));
            exp = (TextView)view.findViewById(R.id.userdataExperience);
            expProgress = (ProgressBar)view.findViewById(R.id.userdataExperienceProgress);
            energyTitle = (TextView)view.findViewById(R.id.userdataEnergyTitle);
            energyTitle.setText(app.getLocalizedString(R.string.userdataEnergyTitle));
            energy = (TextView)view.findViewById(R.id.userdataEnergy);
            energyProgress = (ProgressBar)view.findViewById(R.id.userdataEnergyProgress);

            // mutate gives this bar its own drawable state, so the color filter does not spread to
            // other views that share the same drawable.
            Drawable draw = energyProgress.getProgressDrawable().mutate();
            draw.setColorFilter(0xFFFFFF00, PorterDuff.Mode.MULTIPLY);
            energyProgress.setProgressDrawable(draw);

            t = (TextView)view.findViewById(R.id.userdataNameTitle);
            t.setText(app.getLocalizedString(R.string.userdataName));
            t = (TextView)view.findViewById(R.id.userdataCountryTitle);
            t.setText(app.getLocalizedString(R.string.userdataCountry));
            t = (TextView)view.findViewById(R.id.userdataDescriptionTitle);
            t.setText(app.getLocalizedString(R.string.userdataDescription));
            t = (TextView)view.findViewById(R.id.userdataSpeciesTitle);
            t.setText(app.getLocalizedString(R.string.userdataSpecies));
            countrySpinner = (Spinner)view.findViewById(R.id.userdataCountry);

            t = (TextView)view.findViewById(R.id.userdataFriendsTitle);
            t.setText(app.getLocalizedString(R.string.userdataFriendsTitle));
            Button b = (Button)view.findViewById(R.id.userdataFriendsInvite);
            b.setText(app.getLocalizedString(R.string.userdataFriendsInvite));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no data or user, the invite text is built from empty name and species
                    // strings; otherwise species indexes SPECIES_NAME.
                    Data data = app.getData();
                    String user = "";
                    String species = "";
                    if (data != null && data.getUser() != null) {
                        user = data.getUser().name;
                        species = app.getLocalizedString(Constants.SPECIES_NAME[data.getUser().species]);
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, app.getLocalizedString(R.string.userdataFriendsInviteContent, user, species));
                    sendIntent.setType("text/plain");
                    // The chooser lets the user pick which app sends the plain-text invite.
                    getActivity().startActivity(Intent.createChooser(sendIntent, app.getLocalizedString(R.string.userdataFriendsInviteShare)));
                }
            });
        }
        builder.setView(view);

        builder.setPositiveButton(app.getLocalizedString(R.string.dialogSave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Before initialized the fields hold loading text and are disabled, so saving them
                // is skipped.
                if (!initialized) return;
                UserDataAction action = new UserDataAction()
                        .setCountry(country)
                        .setDescription(descriptionEdit.getText().toString());
                Data data = app.getData();
                // A name is sent only if the field is still editable and, after trimming, is longer
                // than one character and differs from the current name.
                if (nameEdit.isEnabled() && data != null && data.getUser() != null) {
                    // Example: "  A  " trims to "A", length 1, and is not sent; "Bo" is sent only
                    // if it differs from the current name. The field is disabled when
                    // hasChangedName is set, which also skips this check.
                    if (nameEdit.getText().toString().trim().length() > 1 && !nameEdit.getText().toString().trim().equals(data.getUser().name))
                        action.setUserName(nameEdit.getText().toString().trim());
                }
                ((DominantActivity) getActivity()).handleAction(action);
            }
        });
        // A null listener still closes the dialog when tapped.
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Buttons exist only once the dialog is shown, so selecting the tab here lets
        // onTabSelected find the Save button; tab 0, already selected, arrives through
        // onTabReselected.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TabLayout.Tab tab = tabs.getTabAt(app.getIntUserPreference("userdata_tab", 0));
                tab.select();
            }
        });
        // Fills the fields from cached data at creation; with no user yet, update shows loading
        // placeholders.
        update();
        return alertDialog;
    }

    void update() {
        DominantApplication app = DominantApplication.getInstance();

        // Without Data nothing is touched, and the fields keep their inflated contents.
        Data data = app.getData();
        if (data == null) return;


        User user = data.getUser();

        if (user != null) {
            // Supporter text and button change only for supporters; nothing switches them back for
            // a non-supporter.
            if (user.isSupporter()) {
                supporterText.setText(app.getLocalizedString(R.string.userdataSupporterUntil, user.getSupporterUntil()));
                supporterButton.setText(app.getLocalizedString(R.string.userdataSupporterExtend));
            }

            if (badgeAdapter == null)
                badgeAdapter = new BadgeAdapter(user.badges, getFragmentManager());
            else
                badgeAdapter.setList(user.badges);
            if (badgeList != null)
                badgeAdapter.updateOnLinearView(badgeList);
        }

        // No user yet: show loading text and disable both fields until a later update brings the
        // user.
        if (!initialized && user == null) {
            nameEdit.setText(R.string.loading);
            descriptionEdit.setText(R.string.loading);
            nameEdit.setEnabled(false);
            descriptionEdit.setEnabled(false);
            return;
        }

        // Runs only on the first update that has a user, so edits made afterwards survive data
        // refreshes.
        if (!initialized && user != null) {
            nameEdit.setText(user.name);
            if (user.hasChangedName)
                nameEdit.setEnabled(false);
            else
                nameEdit.setEnabled(true);

            descriptionEdit.setText(user.description);
            descriptionEdit.setEnabled(true);

            // Position 0 is used when the country is empty or matches no code; the match ignores
            // case. The spinner shows COUNTRY_NAMES but the listener reads COUNTRY_CODES by the
            // same index, so both arrays must share their order.
            int spinnerCount = 0;
            if (user.country != null && !user.country.equals("")) {
                for (int i=0;i<Constants.COUNTRY_CODES.length;i++) {
                    if (user.country.equalsIgnoreCase(Constants.COUNTRY_CODES[i])) {
                        spinnerCount = i;
                        break;
                    }
                }
            }
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, Constants.COUNTRY_NAMES);
            countrySpinner.setAdapter(adapter);
            countrySpinner.setSelection(spinnerCount);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Turns the spinner position into a country code for Save.
                    country = Constants.COUNTRY_CODES[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // With nothing selected an empty code is sent.
                    country = "";

                }
            });

            // Experience thresholds double for each level, starting at 1000
            int level = 0;
            // The loop finds the threshold band holding experience. Example: 3500 gives level
            // 1000, max 2000, then level 2000, max 4000 and stops, so the bar shows 1500 of 2000
            // and 500 remain. Below 1000 the loop never runs, leaving level 0 and max 1000.
            int max = 1000;
            while (max <= user.experience) {
                level = max;
                max *= 2;
            }
            exp.setText(app.getLocalizedString(R.string.userdataExperience, user.experience, user.experienceLevel, max - user.experience));
            expProgress.setMax(max - level);
            expProgress.setProgress(user.experience - level);
            // Energy title, text and bar are hidden together when energyMax is zero or below.
            if (user.energyMax > 0) {
                energyTitle.setVisibility(View.VISIBLE);
                energy.setVisibility(View.VISIBLE);
                energyProgress.setVisibility(View.VISIBLE);
                energy.setText(app.getLocalizedString(R.string.userdataEnergy, user.energy, user.energyMax));
                energyProgress.setMax(user.energyMax);
                energyProgress.setProgress(user.energy);
            } else {
                energyTitle.setVisibility(View.GONE);
                energy.setVisibility(View.GONE);
                energyProgress.setVisibility(View.GONE);
            }

            // For species 0 or below, the image and text keep their layout defaults; a positive
            // value must index all three species arrays.
            if (user.species > 0) {
                speciesImage.setImageResource(Constants.SPECIES_IMAGE[user.species]);
                speciesText.setText(app.getLocalizedString(Constants.SPECIES_NAME[user.species])+ " - " + app.getLocalizedString(Constants.SPECIES_DESC[user.species]));
            }

            // Set last, after every editable field and listener is in place.
            initialized = true;

        }

    }

    @Override
    public void onDataChanged(Data data) {
        // Skips updates until a user exists, so the loading placeholders stay until then.
        if (data == null || data.getUser() == null) return;
        update();
    }

    /**
     * Save shows only on tab 1, the only tab with editable fields; getButton can be null before
     * the dialog is shown, hence the check.
     */
    void onTabSelected() {
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (b != null) {
            b.setVisibility(selectedTab == 1? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < tabContent.length; i++) {
            tabContent[i].setVisibility(i == selectedTab ? View.VISIBLE : View.GONE);
        }
    }

}
