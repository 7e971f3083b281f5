package eu.obdalia.antdomination;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eu.obdalia.antdomination.ui.SplashDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsWithSplashAndTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DominantApplication);
		DominantActivity activity = Robolectric.buildActivity(DominantActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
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
}
