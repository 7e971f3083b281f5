/*
 * Exercises the Settings tab of a signed-in player. Each test taps views or picks spinner entries
 * through helpers that idle the main looper afterwards. It then checks both the setting read back
 * through Util and its effect on the activity: the requested orientation, the interface language,
 * sensor listeners, started intents and the clipboard. The notification dialog is checked for
 * storing its checkboxes on the positive button and showing them again when reopened.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.antdomination.ui.DebugDialog;
import eu.obdalia.antdomination.ui.SettingsNotificationsDialog;

public class SettingsTest extends GameFixture {
	/** Taps the Settings tab of a signed-in player. */
	void openSettings() {
		startSignedIn(PLAYER_KEY);
		tap(R.id.mainBottomSettings);
	}

	void tap(int id) {
		activity.findViewById(id).performClick();
		// Idling runs what the click posted before the test reads the result.
		ShadowLooper.idleMainLooper();
	}

	/** Picks an entry of a settings spinner, as its drop-down does. */
	void pick(int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void rotationIsStoredAndTheActivityFollows() {
		openSettings();
		pick(R.id.settingsScreenRotation, 1);
		// Entry 1 of the rotation spinner stores SCREEN_ORIENTATION_LANDSCAPE under rotation, and
		// the activity requests that orientation straight away.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Util.getIntSetting("rotation", -1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void chosenLanguageIsUsedFromThenOn() {
		openSettings();
		assertEquals("Settings", text(R.id.settingsTitle));
		pick(R.id.settingsLanguageSpinner, 2);
		// Entry 2 stores de; screens opened after the change use German, the spinner shows the
		// choice when the tab is reopened, and entry 1 brings the localized strings back to
		// English.
		assertEquals("de", Util.getStringSetting("lang", null));
		tap(R.id.mainBottomHelp);
		assertEquals("Hilfe", text(R.id.helpTitle));
		tap(R.id.mainBottomSettings);
		assertEquals("Einstellungen", text(R.id.settingsTitle));
		assertEquals(2, ((Spinner) activity.findViewById(R.id.settingsLanguageSpinner)).getSelectedItemPosition());
		pick(R.id.settingsLanguageSpinner, 1);
		assertEquals("Colonies", app.getLocalizedString(R.string.nestsTitle));
	}

	@Test
	@Config(qualifiers = "de")
	public void withoutAChoiceTheDeviceLanguageIsUsed() {
		openSettings();
		assertEquals("Einstellungen", text(R.id.settingsTitle));
		assertEquals(0, ((Spinner) activity.findViewById(R.id.settingsLanguageSpinner)).getSelectedItemPosition());
		assertNull(Util.getStringSetting("lang", null));
	}

	@Test
	public void directionAndNavigateToChoicesAreStored() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Gravity and magnetic field sensors are added to the shadow SensorManager before the
		// settings open; the test expects orientationSensor to be registered while the direction
		// setting is on and removed when it is off.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		openSettings();
		tap(R.id.settingsMapShowDirection);
		assertTrue(Util.getBooleanSetting("show_direction", false));
		assertTrue(shadowOf(sensors).hasListener(activity.orientationSensor));
		tap(R.id.settingsMapShowDirection);
		assertFalse(Util.getBooleanSetting("show_direction", true));
		assertFalse(shadowOf(sensors).hasListener(activity.orientationSensor));

		// Navigate-to actions start checked, so a single tap stores false.
		assertTrue(((CheckBox) activity.findViewById(R.id.settingsShowNavigateToActions)).isChecked());
		tap(R.id.settingsShowNavigateToActions);
		assertFalse(Util.getBooleanSetting("navigate_to", true));
	}

	@Test
	public void notificationChoicesAreStoredAndReadBack() {
		openSettings();
		tap(R.id.settingsNotifications);
		AlertDialog dialog = alert(SettingsNotificationsDialog.class);
		// The badge and idle-colony boxes start checked and one tap turns each off; after the
		// positive button both read back false while the untouched animals setting stays true.
		dialog.findViewById(R.id.settingsNotifyBadge).performClick();
		dialog.findViewById(R.id.settingsNotifyColonyIdle).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(Util.getBooleanSetting("notify_badge", true));
		assertFalse(Util.getBooleanSetting("notify_colony_idle", true));
		assertTrue(Util.getBooleanSetting("notify_animals", false));

		// Reopening through the description view must show the stored states rather than the
		// defaults.
		tap(R.id.settingsNotificationsDescription);
		dialog = alert(SettingsNotificationsDialog.class);
		assertFalse(((CheckBox) dialog.findViewById(R.id.settingsNotifyBadge)).isChecked());
		assertFalse(((CheckBox) dialog.findViewById(R.id.settingsNotifyColonyIdle)).isChecked());
		assertTrue(((CheckBox) dialog.findViewById(R.id.settingsNotifyChatTagged)).isChecked());
	}

	@Test
	public void translateAndWikiLinksStartTheirIntents() {
		openSettings();
		tap(R.id.settingsTranslateOpen);
		Intent translate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, translate.getAction());
		assertEquals("https://translate.example/", translate.getDataString());

		tap(R.id.settingsTranslateWikiRequest);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The wiki request wraps a mailto intent in a chooser, with the player's name in the
		// subject.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:wiki-requests@mail.example", mail.getDataString());
		assertEquals("DA Wiki account request: Antonia", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void debugLogIsShownAndCopied() {
		openSettings();
		tap(R.id.settingsDebugLog);
		AlertDialog dialog = alert(DebugDialog.class);
		String shownLog = ((TextView) dialog.findViewById(R.id.debugContent)).getText().toString();
		// The log already records the activity's onPostResume by the time the tab is open.
		assertTrue(shownLog.contains("act:onPostResume"));
		dialog.findViewById(R.id.debugCopy).performClick();
		ShadowLooper.idleMainLooper();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// startsWith lets the copied log be longer than the text the dialog showed; the copy is
		// confirmed with the localized toast.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(shownLog));
		assertEquals(app.getLocalizedString(R.string.actionCopyDone), ShadowToast.getTextOfLatestToast());
	}
}
