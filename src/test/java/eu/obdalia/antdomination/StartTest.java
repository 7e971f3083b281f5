/*
 * Robolectric checks on startup and on vertical scrolling. One test builds DominantActivity and
 * asserts that the splash dialog is up with a positive button and that all seven bottom tabs are
 * shown. The other drives a SwipeScrollView through a down and two moves and asserts on which move
 * it starts intercepting.
 */
package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eu.obdalia.antdomination.ui.SplashDialog;
import eu.obdalia.antdomination.ui.SwipeScrollView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsWithSplashAndTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DominantApplication);
		DominantActivity activity = Robolectric.buildActivity(DominantActivity.class).setup().get();
		// Runs the work queued on the main looper, so anything posted during setup, such as a
		// fragment transaction, has happened before the lookup.
		ShadowLooper.idleMainLooper();
		// The lookup only succeeds if the splash was added under SplashDialog's class name as its
		// tag.
		DialogFragment splash = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SplashDialog.class.getName());
		assertNotNull(splash);
		AlertDialog dialog = (AlertDialog) splash.getDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		int[] tabs = {R.id.mainBottomMap, R.id.mainBottomColonies, R.id.mainBottomChat, R.id.mainBottomScore,
				R.id.mainBottomEvents, R.id.mainBottomSettings, R.id.mainBottomHelp};
		for (int id : tabs)
			assertTrue(activity.findViewById(id).isShown());
	}

	@Test
	public void swipeScrollViewLeavesSidewaysSwipesToItsChild() {
		SwipeScrollView scroll = new SwipeScrollView(RuntimeEnvironment.getApplication(), null);
		View child = new View(scroll.getContext());
		child.setMinimumHeight(2000);
		scroll.addView(child);
		// An exact 400 by 400 measure and layout make the viewport much shorter than the 2000 px
		// child, so the view has room to scroll vertically.
		scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 400, 400);
		long t = SystemClock.uptimeMillis();
		assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0)));
		// This move is 100 right and 30 down from the down event, mostly sideways, so it is left
		// to the child.
		assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 130, 0)));
		// This move ends 110 right and 130 down from the start, or 10 right and 100 down from the
		// last move, so it is intercepted.
		assertTrue(scroll.onInterceptTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 210, 230, 0)));
	}
}
