/*
 * Builds the settings screen: each control gets a localized label from the application, its state
 * from a saved setting, and a listener that writes the setting back. Showing direction and screen
 * rotation are also applied to the activity at once, and a language change is stored and followed
 * by resetting the application's language setting. The notifications title and text open a
 * notifications dialog, and a debug button opens a log dialog. The translation and wiki help group
 * is shown only when user data exists with an experience level of 2 or more, and is hidden
 * otherwise; the two clean-data debug buttons are always hidden.
 */
package eu.obdalia.antdomination.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.User;
import eu.obdalia.antdomination.ui.DebugDialog;
import eu.obdalia.antdomination.ui.SettingsNotificationsDialog;

public class SettingsFragment extends BaseFragment {

  Spinner languageSpinner;
  CheckBox showNavigateToActions;
  CheckBox showDirection;
  Spinner rotationSpinner;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    markSelected(R.id.mainBottomSettings);
    rootView = inflater.inflate(R.layout.fragment_settings, container, false);
    DominantApplication app = DominantApplication.getInstance();

    ((TextView) rootView.findViewById(R.id.settingsTitle))
      .setText(app.getLocalizedString(R.string.settingsTitle));

    // One listener is shared by the title and the description so tapping either opens the
    // notifications dialog.
    View.OnClickListener notificationListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettingsNotificationsDialog.newInstance().
          show(getFragmentManager(), SettingsNotificationsDialog.class.getName());
      }
    };
    TextView notificationsTitle = (TextView) rootView.findViewById(R.id.settingsNotifications);
    notificationsTitle.setText(app.getLocalizedString(R.string.settingsNotifications));
    notificationsTitle.setOnClickListener(notificationListener);
    TextView notificationsDescription = (TextView) rootView.findViewById(R.id.settingsNotificationsDescription);
    notificationsDescription.setText(app.getLocalizedString(R.string.settingsNotificationsDescription));
    notificationsDescription.setOnClickListener(notificationListener);

    ((TextView) rootView.findViewById(R.id.settingsMapTitle))
        .setText(app.getLocalizedString(R.string.settingsMap));
    showDirection = (CheckBox) rootView.findViewById(R.id.settingsMapShowDirection);
    showDirection.setText(app.getLocalizedString(R.string.settingsMapShowDirection));
    // Unchecked when the setting was never saved.
    showDirection.setChecked(Util.getBooleanSetting("show_direction", false));
    showDirection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Storing the value and updating the activity both happen in setShowDirection.
          setShowDirection(isChecked);
      }
    });
    
    ((TextView) rootView.findViewById(R.id.settingsScreenRotationTitle))
        .setText(app.getLocalizedString(R.string.settingsScreenRotation));
    // Spinner position i maps to ROTATION_VALUES[i], so the rotation entries are read in this
    // order: sensor, landscape, portrait.
    final int[] ROTATION_VALUES = new int[] {
        ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
    rotationSpinner = Util.getSpinner(getActivity(), rootView, R.id.settingsScreenRotation,
                                      R.array.settingsScreenRotations, null);
    // Without a saved value this is sensor, position 0; a saved value matching none of the three
    // leaves the spinner at its default position.
    int setOrientation = Util.getIntSetting("rotation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    for (int i = 0; i < ROTATION_VALUES.length; i++) {
      if (setOrientation == ROTATION_VALUES[i]) {
        rotationSpinner.setSelection(i);
      }
    }
    rotationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen value is saved and the activity's requested orientation changes immediately.
        Util.setIntSetting("rotation", ROTATION_VALUES[position]);
        getActivity().setRequestedOrientation(ROTATION_VALUES[position]);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    
    ((TextView) rootView.findViewById(R.id.settingsLanguage))
        .setText(app.getLocalizedString(R.string.settingsLanguage));
    // Entry 0 is the default when no language is saved or none matches, which is why the loop
    // starts at 1. Example: a saved value equal to LANG_SPINNER[2] gives setLang 2.
    String preferredLang = Util.getStringSetting("lang", null);
    int setLang = 0;
    if (preferredLang != null) {
      for (int i = 1; i < Constants.LANG_SPINNER.length; i++) {
        if (preferredLang.equals(Constants.LANG_SPINNER[i])) {
          setLang = i;
        }
      }
    }
    languageSpinner = (Spinner) rootView.findViewById(R.id.settingsLanguageSpinner);
    // The saved position is set before the listener is attached.
    languageSpinner.setSelection(setLang);
    languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The entry at the chosen position, entry 0 included, is stored as the language.
        applyLanguage(Constants.LANG_SPINNER[position]);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) { }
    });

    ((TextView) rootView.findViewById(R.id.settingsShow))
    .setText(app.getLocalizedString(R.string.settingsShowHide));

    // Show navigate to actions
    showNavigateToActions = (CheckBox) rootView.findViewById(R.id.settingsShowNavigateToActions);
    showNavigateToActions.setText(app.getLocalizedString(R.string.settingsShowNavigateToActions));
    // Checked when the setting was never saved.
    showNavigateToActions.setChecked(Util.getBooleanSetting("navigate_to", true));
    showNavigateToActions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Util.setBooleanSetting("navigate_to", isChecked);
      }
    });

    ((TextView) rootView.findViewById(R.id.settingsHelpOut))
      .setText(app.getLocalizedString(R.string.settingsHelpOut));

    // Help out with translation
    Data data = DominantApplication.getInstance().getData();
    // Without data or a user the help group is hidden below.
    User user = data != null ? data.getUser(): null;
    if (user != null && user.experienceLevel >= 2) {
      View.OnClickListener clickHelpOutTranslate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens the translation site in whatever app handles a web link.
          Intent translateIntent = new Intent(Intent.ACTION_VIEW);
          translateIntent.setData(Uri.parse("https://translate.example/"));
          startActivity(translateIntent);
        }
      };
      TextView title = (TextView) rootView.findViewById(R.id.settingsTranslateTitle);
      title.setText(app.getLocalizedString(R.string.settingsTranslateTitle));
      title.setOnClickListener(clickHelpOutTranslate);
      TextView translateInfo = (TextView) rootView.findViewById(R.id.settingsTranslateInfo);
      translateInfo.setText(app.getLocalizedString(R.string.settingsTranslateInfo));
      translateInfo.setOnClickListener(clickHelpOutTranslate);
      Button button = (Button) rootView.findViewById(R.id.settingsTranslateOpen);
      button.setText(app.getLocalizedString(R.string.settingsTranslateOpen));
      button.setOnClickListener(clickHelpOutTranslate);

      // Help out with Wiki 
      ((TextView) rootView.findViewById(R.id.settingsTranslateWikiTitle))
        .setText(app.getLocalizedString(R.string.settingsTranslateWikiTitle));
      ((TextView) rootView.findViewById(R.id.settingsTranslateWikiInfo))
        .setText(app.getLocalizedString(R.string.settingsTranslateWikiInfo));
      button = (Button) rootView.findViewById(R.id.settingsTranslateWikiRequest);
      button.setText(app.getLocalizedString(R.string.settingsTranslateWikiRequest));
      button.setOnClickListener(new View.OnClickListener() { 
        @Override
        public void onClick(View v) {
          // The subject takes the user's name, read again from the application data at click time.
          Intent intent = new Intent(Intent.ACTION_SENDTO, 
              Uri.parse("mailto:wiki-requests@mail.example"));
    
          intent.putExtra(Intent.EXTRA_SUBJECT, "DA Wiki account request: " +
              DominantApplication.getInstance().getData().getUser().name);
          intent.putExtra(Intent.EXTRA_TEXT,
              "I want to help out translate or update the DominAnt wiki\n\n" +
              "[WRITE HOW YOU CAN HELP OUT HERE]");
          
          // A chooser lets the user pick which mail app sends the request.
          startActivity(Intent.createChooser(intent, "Select your e-mailer"));
        }
      });
    } else {
      // Hides the whole translation and wiki group for users below level 2 or without user data.
      rootView.findViewById(R.id.settingsTranslateGroup).setVisibility(View.GONE);
    }
    
    ((TextView) rootView.findViewById(R.id.settingsDebug))
    .setText(app.getLocalizedString(R.string.settingsDebug));

    Button debugLog = (Button) rootView.findViewById(R.id.settingsDebugLog);
    debugLog.setText(app.getLocalizedString(R.string.settingsDebugLog));
    debugLog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Shown through the fragment manager, tagged with the dialog's class name.
        DebugDialog.newInstance().
          show(getFragmentManager(), DebugDialog.class.getName());
      }
    });
    

    // Both clean-data debug buttons are hidden unconditionally.
    rootView.findViewById(R.id.debugCleanUserData).setVisibility(View.GONE);
    rootView.findViewById(R.id.debugCleanDeviceKey).setVisibility(View.GONE);
    return rootView;
  }

  /**
   * Saves the value, then passes it to the hosting activity, which must be a DominantActivity for
   * the cast to succeed.
   */
  void setShowDirection(boolean value) {
    Util.setBooleanSetting("show_direction", value);
    ((DominantActivity) getActivity()).setShowDirection(value);
  }
  
  /**
   * Stores the language code, then calls resetLanguageSetting on the application.
   */
  void applyLanguage(String lang) {
    Util.setStringSetting("lang", lang);
    DominantApplication.getInstance().resetLanguageSetting();
  }
}
