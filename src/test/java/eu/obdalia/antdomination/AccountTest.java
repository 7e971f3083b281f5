/*
 * The account tests run DominantActivity in Robolectric on top of GameFixture. They press buttons
 * inside the dialogs that are showing and then check the JSON requests the fixture's server
 * recorded, either whole with server.requests() or by command code with commands(n). Each test
 * starts its own activity and stores it in the fixture's controller and activity fields. Most call
 * settle() after a click before reading the requests, because responses arrive asynchronously. The
 * helpers at the end chain together: startNewPlayer opens registration, submitName and registerAs
 * finish it, and pickSpecies and openProfile reach dialogs through the top bar's user button.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.obdalia.antdomination.data.Badge;
import eu.obdalia.antdomination.ui.BadgeAdapter;
import eu.obdalia.antdomination.ui.BadgeDialog;
import eu.obdalia.antdomination.ui.FakeItemDialog;
import eu.obdalia.antdomination.ui.InventoryPickerDialog;
import eu.obdalia.antdomination.ui.MissionsDialog;
import eu.obdalia.antdomination.ui.RegisterDialog;
import eu.obdalia.antdomination.ui.SelectSpeciesDialog;
import eu.obdalia.antdomination.ui.SplashDialog;
import eu.obdalia.antdomination.ui.SupporterDialog;
import eu.obdalia.antdomination.ui.UserdataDialog;
import eu.obdalia.antdomination.ui.WorldSelectDialog;

/** Player account jobs: sign-in, registration, species, profile, supporter, worlds, missions, inventory. */
public class AccountTest extends GameFixture {

	/**
	 * Cancelling the account picker must leave the splash dialog open, show the failure code 12501
	 * in a toast and send nothing. A second attempt that does pick an account must close the
	 * splash dialog and send that account's token in u.atoken.
	 */
	@Test
	public void signInFromSplashSendsTheTokenAfterACancelledPicker() throws Exception {
		app.setStringUserPreference("key", PLAYER_KEY, true);
		controller = Robolectric.buildActivity(DominantActivity.class).setup();
		activity = controller.get();
		button(shown(SplashDialog.class), DialogInterface.BUTTON_POSITIVE).performClick();
		answerPicker(Activity.RESULT_CANCELED, new Intent());
		assertEquals("Sign in to google account failed: 12501", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(SplashDialog.class).getDialog().isShowing());
		// An empty request list proves that nothing reaches the server before sign-in succeeds.
		assertTrue(server.requests().isEmpty());

		button(shown(SplashDialog.class), DialogInterface.BUTTON_POSITIVE).performClick();
		answerPicker(Activity.RESULT_OK, pickedAccount("antonia@example.org"));
		settle();
		assertNull(shown(SplashDialog.class));
		assertEquals("idtoken-antonia@example.org", server.requests().get(0).getJSONObject("u").getString("atoken"));
		// This checks that at least one command with code 16 follows the token.
		assertFalse(commands(16).isEmpty());
	}

	@Test
	public void statusEightAsksForSignInAndTheNextRequestCarriesTheToken() throws Exception {
		// The list is shared between the server's handler thread and the test thread, which is why
		// it is a CopyOnWriteArrayList.
		final List<JSONObject> got = new CopyOnWriteArrayList<>();
		serveInstead(new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
					got.add(request);
					JSONArray cr = new JSONArray(), cs = request.getJSONArray("c");
					// The loop runs only from the second request on, so the first reply carries an
					// empty cr array. Later replies answer each command with r 1 and that
					// command's own s value.
					for (int i = 0; got.size() > 1 && i < cs.length(); i++)
						cr.put(new JSONObject().put("r", 1).put("s", cs.getJSONObject(i).getLong("s")));
					// Only the first reply sets ul to 8. The test expects that reply to start the
					// account picker, while every later reply sets ul to 1.
					byte[] reply = new JSONObject().put("r", 1).put("ul", got.size() == 1 ? 8 : 1).put("cr", cr).toString().getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(200, reply.length);
					exchange.getResponseBody().write(reply);
				} catch (Exception e) {
					// The failure is wrapped so that handle() can still throw IOException. The
					// finally block closes the exchange on both success and error, so the client
					// never waits on an open response.
					throw new IOException(e);
				} finally {
					exchange.close();
				}
			}
		});
		app.setStringUserPreference("key", PLAYER_KEY, true);
		// As in startNewPlayer, this call is made before the activity starts, so the installation
		// is already signed in when it comes up.
		GoogleSignIn.getSignedInAccountFromIntent(pickedAccount("antonia@example.org"));
		controller = Robolectric.buildActivity(DominantActivity.class).setup();
		activity = controller.get();
		// The test waits for two things: a picker started for a result and no action still
		// running. Only then is the request count stable.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null && !app.actionRunning));
		// Exactly one request has been sent at this point: the one answered with ul 8.
		assertEquals(1, got.size());
		answerPicker(Activity.RESULT_OK, pickedAccount("antonia@example.org"));
		assertTrue(waitFor(() -> got.size() >= 2));
		assertEquals("idtoken-antonia@example.org", got.get(1).getJSONObject("u").getString("atoken"));
		// The token-bearing second request must also carry a command with code 16.
		assertTrue(got.get(1).getJSONArray("c").toString().contains("\"c\":16"));
		settle();
	}

	@Test
	public void registrationSendsNameAndCountryAndATakenNameKeepsTheDialog() throws Exception {
		// The country spinner position is taken as the index of "AT" in COUNTRY_CODES, because the
		// spinner rows follow that array.
		Dialog dialog = startNewPlayer("key-dora");
		((Spinner) dialog.findViewById(R.id.registerCountry)).setSelection(Arrays.asList(Constants.COUNTRY_CODES).indexOf("AT"));
		submitName(dialog, "Bertil");
		final View occupied = dialog.findViewById(R.id.registerNameOccupied);
		// The assertions expect the server to reject the first name: the occupied notice appears
		// and the dialog stays open.
		assertTrue(waitFor(() -> occupied.getVisibility() == View.VISIBLE));
		assertTrue(dialog.isShowing());

		submitName(dialog, "Dora");
		assertTrue(waitFor(() -> shown(RegisterDialog.class) == null));
		settle();
		JSONObject last = server.requests().get(server.requests().size() - 1);
		assertEquals("Dora", last.getJSONObject("u").getString("n"));
		List<JSONObject> userData = commands(19);
		// The country does not travel with the name. It arrives in the u.dc field of the last
		// code-19 command.
		assertEquals("AT", userData.get(userData.size() - 1).getJSONObject("u").getString("dc"));
		assertEquals("Dora", text(activity.findViewById(R.id.mainTopUserinfo)));
	}

	/**
	 * The species view id is chosen so that the species sent and the image index are both 2.
	 */
	@Test
	public void pickingASpeciesSendsItAndShowsItsPicture() throws Exception {
		registerAs("Dora");
		pickSpecies(R.id.selectSpecies2);
		List<JSONObject> userData = commands(19);
		assertEquals(2, userData.get(userData.size() - 1).getJSONObject("u").getInt("s"));
		ImageView image = activity.findViewById(R.id.mainTopSpeciesImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(Constants.SPECIES_IMAGE[2], shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void badgesStayTheSameThroughAParcel() {
		startSignedIn(PLAYER_KEY);
		for (Badge badge : app.getData().getUser().badges) {
			Parcel parcel = Parcel.obtain();
			badge.writeToParcel(parcel, 0);
			// The parcel position is rewound so that createFromParcel reads from the first byte
			// that was written.
			parcel.setDataPosition(0);
			Badge copy = Badge.CREATOR.createFromParcel(parcel);
			assertTrue(copy.isSame(badge));
			assertEquals(badge.isCurrentBest(), copy.isCurrentBest());
		}
	}

	/**
	 * The status tab is checked first, then the edit tab. After a save, reopening the profile must
	 * show the saved description and country. It must also show the name field disabled, which is
	 * why the name is asserted once only, in the top bar.
	 */
	@Test
	public void profileShowsStatusSavesUserInfoListsBadgesAndInvites() throws Exception {
		startSignedIn(PLAYER_KEY);
		Dialog dialog = openProfile();
		assertEquals("600000 experience, level 10, 424000 to the next level", text(dialog.findViewById(R.id.userdataExperience)));
		assertEquals("40 of 100", text(dialog.findViewById(R.id.userdataEnergy)));
		((TabLayout) dialog.findViewById(R.id.userdataTabs)).getTabAt(1).select();
		// Running the main looper lets the tab switch take effect before the fields on the second
		// tab are read.
		ShadowLooper.idleMainLooper();
		assertEquals("Red ants forever", text(dialog.findViewById(R.id.userdataDescription)));
		Spinner country = dialog.findViewById(R.id.userdataCountry);
		assertEquals("AT", Constants.COUNTRY_CODES[country.getSelectedItemPosition()]);

		((EditText) dialog.findViewById(R.id.userdataName)).setText("Toni");
		((EditText) dialog.findViewById(R.id.userdataDescription)).setText("Queen of reds");
		country.setSelection(Arrays.asList(Constants.COUNTRY_CODES).indexOf("DE"));
		ShadowLooper.idleMainLooper();
		button(shown(UserdataDialog.class), DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		List<JSONObject> userData = commands(19);
		JSONObject sent = userData.get(userData.size() - 1).getJSONObject("u");
		// Name, description and country are compared in one string built from the u fields n, dd
		// and dc of the last code-19 command.
		assertEquals("Toni Queen of reds DE", sent.getString("n") + " " + sent.getString("dd") + " " + sent.getString("dc"));
		assertEquals("Toni", text(activity.findViewById(R.id.mainTopUserinfo)));

		dialog = openProfile();
		assertFalse(dialog.findViewById(R.id.userdataName).isEnabled());
		assertEquals("Queen of reds", text(dialog.findViewById(R.id.userdataDescription)));
		assertEquals("DE", Constants.COUNTRY_CODES[((Spinner) dialog.findViewById(R.id.userdataCountry)).getSelectedItemPosition()]);

		// The second of the two badge rows is clicked and must open a BadgeDialog.
		ViewGroup badges = dialog.findViewById(R.id.userdataContentBadges);
		assertEquals(2, badges.getChildCount());
		badges.getChildAt(1).performClick();
		assertNotNull(shown(BadgeDialog.class));

		dialog.findViewById(R.id.userdataFriendsInvite).performClick();
		// The invite starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent, and that
		// intent's text must contain the new name.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Toni"));
	}

	/**
	 * Opening the supporter dialog must close the profile. Prices come from the inventory's SKU
	 * details.
	 */
	@Test
	public void supporterDialogShowsPricesAndOnlyAPaidPurchaseIsSynced() throws Exception {
		startSignedIn(PLAYER_KEY);
		openProfile().findViewById(R.id.userdataSupporterButton).performClick();
		Dialog dialog = shown(SupporterDialog.class).getDialog();
		assertNull(shown(UserdataDialog.class));
		assertEquals("You are not a supporter.", text(dialog.findViewById(R.id.supporterStatus)));
		assertEquals("One week: 0,99 \u20ac", text(dialog.findViewById(R.id.supporterWeek)));
		assertTrue(text(dialog.findViewById(R.id.supporterMonth)).contains("2,99 \u20ac"));
		assertTrue(text(dialog.findViewById(R.id.supporterYear)).contains("19,99 \u20ac"));
		dialog.findViewById(R.id.supporterWeek).performClick();
		settle();
		// With BillingService.paid false, buy() yields null and the listener gets no purchase. So
		// no code-43 command is sent.
		assertTrue(commands(43).isEmpty());

		// paid is static and shared by every test. The finally block resets it even if the click
		// fails, so later tests start unpaid.
		BillingService.paid = true;
		try {
			dialog.findViewById(R.id.supporterYear).performClick();
			settle();
		} finally {
			BillingService.paid = false;
		}
		// The first purchase in the pu array of the code-43 command is the serialized form built
		// by Purchase.toJSON.
		JSONObject purchase = commands(43).get(0).getJSONArray("pu").getJSONObject(0);
		assertEquals("supporty", purchase.getString("sku"));
		assertEquals("1001", purchase.getString("developerPayload"));
	}

	/**
	 * Row 2 selects world 3, which is requested at /da/actiong.php and hides the level and mission
	 * icons. Row 1 selects world 2, which goes to /da-test/actiong.php.
	 */
	@Test
	public void pickingAWorldReloadsItAndATestServerWorldUsesTheTestUrl() throws Exception {
		startSignedIn(PLAYER_KEY);
		View worldButton = activity.findViewById(R.id.mainTopWorld);
		assertEquals(View.VISIBLE, worldButton.getVisibility());
		worldButton.performClick();
		ViewGroup worlds = shown(WorldSelectDialog.class).getDialog().findViewById(R.id.worldSelectList);
		assertEquals(3, worlds.getChildCount());
		worlds.getChildAt(2).performClick();
		assertEquals("Loading\u2026", ShadowToast.getTextOfLatestToast());
		assertNull(shown(WorldSelectDialog.class));
		settle();
		assertEquals(3, server.requests().get(server.requests().size() - 1).getInt("w"));
		assertEquals("/da/actiong.php", server.paths().get(server.paths().size() - 1));
		assertEquals(View.GONE, activity.findViewById(R.id.mainTopLevel).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.mainTopMission).getVisibility());

		worldButton.performClick();
		worlds = shown(WorldSelectDialog.class).getDialog().findViewById(R.id.worldSelectList);
		worlds.getChildAt(1).performClick();
		settle();
		assertEquals(2, server.requests().get(server.requests().size() - 1).getInt("w"));
		assertEquals("/da-test/actiong.php", server.paths().get(server.paths().size() - 1));
	}

	@Test
	public void missionsListTasksClaimTheDoneOneAndShowARewardItem() throws Exception {
		startSignedIn(PLAYER_KEY);
		ImageView icon = activity.findViewById(R.id.mainTopMission);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The mission icon is tinted 0x77ffff00 before the list is opened. The assertion after
		// opening expects a background colour of 0, so viewing clears the highlight.
		assertEquals(0x77ffff00, ((ColorDrawable) icon.getBackground()).getColor());
		icon.performClick();
		ViewGroup missions = shown(MissionsDialog.class).getDialog().findViewById(R.id.missionList);
		assertEquals(2, missions.getChildCount());
		assertEquals(0, ((ColorDrawable) icon.getBackground()).getColor());
		View done = missions.getChildAt(0), open = missions.getChildAt(1);
		assertEquals("1 / 1", text(((ViewGroup) done.findViewById(R.id.missionTasks)).getChildAt(0).findViewById(R.id.missionTaskProgressText)));
		assertEquals(2, ((ViewGroup) open.findViewById(R.id.missionTasks)).getChildCount());
		assertEquals(View.INVISIBLE, open.findViewById(R.id.missionClaim).getVisibility());
		// Only the finished mission shows its claim button. The open mission, which has two tasks,
		// keeps its button invisible.
		assertEquals(View.VISIBLE, done.findViewById(R.id.missionClaim).getVisibility());

		done.findViewById(R.id.missionClaim).performClick();
		settle();
		// Claiming sends a code-64 command whose mi value is 11.
		assertEquals(11, commands(64).get(0).getInt("mi"));

		// The reward text holds a ClickableSpan. Calling its onClick must open an item dialog that
		// has its action row hidden and a non-empty title.
		TextView reward = done.findViewById(R.id.missionReward);
		((Spanned) reward.getText()).getSpans(0, reward.length(), ClickableSpan.class)[0].onClick(reward);
		Dialog item = shown(FakeItemDialog.class).getDialog();
		assertEquals(View.GONE, item.findViewById(R.id.itemActions).getVisibility());
		assertTrue(text(item.findViewById(R.id.itemTitle)).length() > 0);
	}

	@Test
	public void inventoryListsThePlayersItems() {
		startSignedIn(PLAYER_KEY);
		activity.findViewById(R.id.mainTopInventory).performClick();
		Dialog dialog = shown(InventoryPickerDialog.class).getDialog();
		// The signed-in player's inventory has eight rows, and the free-swarm button stays hidden.
		assertEquals(8, ((ViewGroup) dialog.findViewById(R.id.invPickItems)).getChildCount());
		assertEquals(View.GONE, dialog.findViewById(R.id.invFreeButton).getVisibility());
	}

	/**
	 * A freshly registered player with a species but no swarm gets a visible free button. Clicking
	 * it sends exactly one code-63 command.
	 */
	@Test
	public void aNewPlayerWithoutSwarmGetsTheFreeSwarm() throws Exception {
		registerAs("Dora");
		pickSpecies(R.id.selectSpecies3);
		activity.findViewById(R.id.mainTopInventory).performClick();
		View free = shown(InventoryPickerDialog.class).getDialog().findViewById(R.id.invFreeButton);
		assertEquals(View.VISIBLE, free.getVisibility());
		free.performClick();
		settle();
		assertEquals(1, commands(63).size());
	}

	// Helpers

	static View button(DialogFragment fragment, int which) {
		// The cast throws ClassCastException if the fragment's dialog is not an AlertDialog.
		return ((AlertDialog) fragment.getDialog()).getButton(which);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Starts a signed-in installation the server does not know, and returns the registration dialog. */
	Dialog startNewPlayer(String key) {
		app.setStringUserPreference("key", key, true);
		GoogleSignIn.getSignedInAccountFromIntent(pickedAccount("new@example.org"));
		controller = Robolectric.buildActivity(DominantActivity.class).setup();
		activity = controller.get();
		// Waiting until no action is running as well makes sure the registration dialog is not
		// checked while the first exchange is still in flight.
		assertTrue(waitFor(() -> shown(RegisterDialog.class) != null && !app.actionRunning));
		return shown(RegisterDialog.class).getDialog();
	}

	static void submitName(Dialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.registerName)).setText(name);
		// Pending main-looper tasks run after the text change and before the submit click.
		ShadowLooper.idleMainLooper();
		dialog.findViewById(R.id.registerSubmit).performClick();
	}

	void registerAs(String name) {
		// The installation key is "key-" plus the name, so each registered name gets its own
		// installation.
		submitName(startNewPlayer("key-" + name), name);
		assertTrue(waitFor(() -> shown(RegisterDialog.class) == null));
		settle();
	}

	void pickSpecies(int speciesView) {
		// The same top-bar button opens species selection here, while openProfile expects it to
		// open the user data dialog. Which dialog appears depends on the player's state.
		activity.findViewById(R.id.mainTopUser).performClick();
		SelectSpeciesDialog dialog = shown(SelectSpeciesDialog.class);
		dialog.getDialog().findViewById(speciesView).performClick();
		button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	Dialog openProfile() {
		activity.findViewById(R.id.mainTopUser).performClick();
		return shown(UserdataDialog.class).getDialog();
	}

	@Test
	public void badgeDialogOpensFromArgumentsReadBackFromAParcel() {
		startSignedIn(PLAYER_KEY);
		BadgeDialog dialog = BadgeDialog.newInstance(app.getData().getUser().badges);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(dialog.getArguments());
		parcel.setDataPosition(0);
		// Reading the arguments back with Badge's class loader lets the Badge parcelables be
		// rebuilt, and the dialog must still show from these copied arguments.
		dialog.setArguments(parcel.readBundle(Badge.class.getClassLoader()));
		dialog.showNow(activity.getSupportFragmentManager(), BadgeDialog.class.getName());
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void savingTheNameWithATrailingSpaceSendsNoRename() throws Exception {
		startSignedIn(PLAYER_KEY);
		Dialog dialog = openProfile();
		((TabLayout) dialog.findViewById(R.id.userdataTabs)).getTabAt(1).select();
		((EditText) dialog.findViewById(R.id.userdataName)).setText("Antonia ");
		// The name is set with a trailing space. The last code-19 command must then omit n
		// entirely rather than send a rename.
		button(shown(UserdataDialog.class), DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		List<JSONObject> userData = commands(19);
		assertFalse(userData.get(userData.size() - 1).getJSONObject("u").has("n"));
	}

	@Test
	public void profileOpensOnTheStatusTabWithoutSave() {
		startSignedIn(PLAYER_KEY);
		openProfile();
		// The profile opens on the status tab, where the positive button is GONE.
		assertEquals(View.GONE, button(shown(UserdataDialog.class), DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void badgeRowReusedFromATitleRowKeepsItsTextBesideTheImage() {
		startSignedIn(PLAYER_KEY);
		BadgeAdapter adapter = new BadgeAdapter(app.getData().getUser().badges, null);
		LinearLayout parent = new LinearLayout(activity);
		// The row built for position 0 is passed back as convertView for position 1. The test then
		// checks that its title text no longer has the ALIGN_PARENT_LEFT rule, which reads as 0.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		RelativeLayout.LayoutParams title = (RelativeLayout.LayoutParams) row.findViewById(R.id.commandText1).getLayoutParams();
		assertEquals(0, title.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
	}

	@Test
	public void worldRowsReboundInAnotherOrderMarkOnlyTheSelectedWorld() {
		startSignedIn(PLAYER_KEY);
		activity.findViewById(R.id.mainTopWorld).performClick();
		ViewGroup worlds = shown(WorldSelectDialog.class).getDialog().findViewById(R.id.worldSelectList);
		// The world list is reversed in place and the dialog is told the data changed. The
		// selected world moves from row 0 to row 2, and the styles must follow it.
		Collections.reverse(app.getData().getWorlds());
		shown(WorldSelectDialog.class).onDataChanged(app.getData());
		assertEquals(Typeface.NORMAL, ((TextView) worlds.getChildAt(0).findViewById(R.id.commandText1)).getTypeface().getStyle());
		assertEquals(Typeface.BOLD_ITALIC, ((TextView) worlds.getChildAt(2).findViewById(R.id.commandText1)).getTypeface().getStyle());
	}
}
