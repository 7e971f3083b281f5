/*
 * Exercises push delivery under Robolectric. push wraps the given event objects in one
 * reply-shaped message, hands it to MyGcmListenerService.onMessageReceived and then drains the
 * main looper. One test checks that a push arriving while the activity runs is merged into the
 * game data and the event list and raises no notification. Another pauses the activity and checks
 * that only the event kinds the notification settings allow reach a single notification. The third
 * runs the registration service started at sign-in and checks the token it sends and the topic it
 * joins.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import eu.obdalia.antdomination.gcm.MyGcmListenerService;
import eu.obdalia.antdomination.gcm.RegistrationIntentService;
import eu.obdalia.antdomination.ui.EventDialog;
import eu.obdalia.antdomination.ui.SettingsNotificationsDialog;

public class PushTest extends GameFixture {
	/**
	 * Three events in the reply's event format, with ids 106 to 108 and rising times; the tests
	 * expect the second to be muted by the animals setting and the first and third to contribute
	 * text.
	 */
	static final String ATTACK = "{\"i\":106,\"t\":1756000500,\"c\":10,\"n\":3002,\"nn\":\"Red Outpost\",\"u\":{\"i\":1002,\"n\":\"Bertil\",\"s\":2}}";
	static final String ANIMAL = "{\"i\":107,\"t\":1756000600,\"c\":24,\"d\":4,\"n\":3002,\"nn\":\"Red Outpost\",\"u\":{\"i\":0}}";
	static final String SYSTEM = "{\"i\":108,\"t\":1756000700,\"c\":28,\"m\":\"Server restarts\",\"u\":{\"i\":0}}";

	/** Delivers a push whose message is a reply with these events, as GCM delivers it. */
	void push(String... events) {
		Bundle bundle = new Bundle();
		// The events are joined with commas into one "e" array, so push(ATTACK, ANIMAL, SYSTEM)
		// sends one message holding three events, not three pushes.
		bundle.putString("message", "{\"r\":1,\"e\":[" + String.join(",", events) + "]}");
		// A new service instance is built and created for each push, and onMessageReceived is
		// called directly, so no GCM connection is involved.
		Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("from", bundle);
		// Runs the tasks the service queued on the main looper, so the assertions after push see
		// their effect.
		ShadowLooper.idleMainLooper();
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void pushWhileRunningIsMergedAndShownAsAReply() {
		startSignedIn(PLAYER_KEY);
		// The Events tab is opened first so the test can check that its list grows to 7 rows once
		// the pushed event is merged.
		activity.findViewById(R.id.mainBottomEvents).performClick();
		ShadowLooper.idleMainLooper();
		push(ATTACK);
		assertEquals(106, app.getData().lastEventId);
		assertEquals(7, ((ListView) activity.findViewById(R.id.eventsListView)).getAdapter().getCount());
		assertEquals("Bertil attacked Red Outpost",
				((TextView) shown(EventDialog.class).getDialog().findViewById(R.id.eventTitle)).getText().toString());
		// While the app runs, the pushed event opens an EventDialog instead of a notification.
		assertEquals(0, notifications().size());
	}

	@Test
	public void pushWhileNotRunningNotifiesOnlyTheKindsTheSettingsAllow() {
		startSignedIn(PLAYER_KEY);
		activity.findViewById(R.id.mainBottomSettings).performClick();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.settingsNotifications).performClick();
		AlertDialog settings = (AlertDialog) shown(SettingsNotificationsDialog.class).getDialog();
		((CheckBox) settings.findViewById(R.id.settingsNotifyAnimals)).setChecked(false);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With the activity paused the app reports it is not running, the state in which pushes
		// become notifications.
		controller.pause();
		assertFalse(app.getIsRunning());

		push(ANIMAL);
		// With animals unchecked, a push holding only the animal event produces no notification at
		// all.
		assertEquals(0, notifications().size());
		push(ATTACK, ANIMAL, SYSTEM);
		assertEquals(1, notifications().size());
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals("Message from the game", notification.extras.getString(Notification.EXTRA_TITLE));
		// The one notification joins the attack and system texts with no separator, so the animal
		// event between them was left out.
		assertEquals("Bertil attacked Red OutpostServer restarts", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("all", notification.getChannelId());
	}

	@Test
	public void registrationSendsTheTokenAndSubscribesToGlobal() throws Exception {
		startSignedIn(PLAYER_KEY);
		// Sign-in is expected to have started RegistrationIntentService; that same intent is run
		// by hand through handleIntent, since Robolectric only records started services.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
		settle();
		// Asking InstanceID again with the same sender id gives the token the service obtained,
		// which must equal the gcm field of the first command 19 request.
		String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
		assertEquals(token, commands(19).get(0).getJSONObject("u").getString("gcm"));
		assertTrue(GcmPubSub.getInstance(app).getTopics().contains("/topics/global"));
	}
}
