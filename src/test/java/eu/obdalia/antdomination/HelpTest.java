/*
 * Opens the help tab as a signed-in player and checks its WebView client: a wiki link stays in the
 * WebView, and any other link goes to an ACTION_VIEW intent. The back key first walks the
 * WebView's history and only then leaves help for the map, without finishing the activity.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import eu.obdalia.antdomination.fragments.HelpFragment;
import eu.obdalia.antdomination.fragments.MapFragment;

public class HelpTest extends GameFixture {
	/**
	 * The page the help tab loads first; its history entries are pushed by hand below.
	 */
	static final String MAIN_PAGE = "https://antgame.example/da-wiki/index.php/Main_Page";

	@Test
	@SuppressWarnings("deprecation")
	public void wikiLinksStayInTheWebViewAndBackGoesThroughItsHistory() {
		startSignedIn(PLAYER_KEY);
		activity.findViewById(R.id.mainBottomHelp).performClick();
		ShadowLooper.idleMainLooper();
		WebView web = (WebView) activity.findViewById(R.id.helpWebview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(MAIN_PAGE, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(MAIN_PAGE); // Robolectric's WebView loads nothing; the history is kept by hand

		WebViewClient client = shadow.getWebViewClient();
		String wikiLink = "https://antgame.example/da-wiki/index.php/Colonies";
		assertFalse(client.shouldOverrideUrlLoading(web, wikiLink));
		shadow.pushEntryToHistory(wikiLink); // the WebView follows a link its client does not take over
		// The wiki link must not have started any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		String otherLink = "https://game.example/da-wiki/index.php?title=End_User_License_Agreement";
		assertTrue(client.shouldOverrideUrlLoading(web, otherLink));
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(otherLink, outside.getDataString());

		// With two history entries, the first back returns to the main page and stays on the help
		// tab.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(MAIN_PAGE, web.getUrl());
		assertTrue(activity.getCurrentFragment() instanceof HelpFragment);

		// With nothing left to go back to, the second back switches to the map tab.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getCurrentFragment() instanceof MapFragment);
		assertFalse(activity.isFinishing());
	}
}
