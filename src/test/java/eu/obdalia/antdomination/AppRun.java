/*
 * The screen is drawn in two layers. The activity's decor view is drawn into an ARGB_8888 bitmap
 * the size of the window. Every DialogFragment that has a showing dialog lives in its own window,
 * so its decor view is drawn afterwards, shifted to its location on screen, and appears on top.
 * texts() walks a view tree and collects the visible, non-empty TextView texts in brackets for the
 * console. settle() is called on both sides of a one-second sleep so that replies arriving after
 * the first settle are applied before drawing.
 */
package eu.obdalia.antdomination;


import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import eu.obdalia.antdomination.ui.SplashDialog;

/**
 * The start command (see README): the game server stand-in and the app in Robolectric on a new installation;
 * signs in as the account picker answers, gives a GPS fix, lets the first requests complete, then writes
 * target/screen.png and prints what the top bar and any open dialog show.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends GameFixture {
	@Test
	public void run() throws Exception {
		controller = Robolectric.buildActivity(DominantActivity.class).setup();
		activity = controller.get();
		DialogFragment splash = shown(SplashDialog.class);
		((android.app.AlertDialog) splash.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answerPicker(Activity.RESULT_OK, pickedAccount("player@example.org"));
		fix(LAT, LNG);
		settle();
		Thread.sleep(1000);
		settle();

		View screen = activity.getWindow().getDecorView();
		// The window size is only known after setup() has laid out the activity.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("Top bar: " + texts(activity.findViewById(R.id.mainTopUser)) + texts(activity.findViewById(R.id.mainTopInventory)));
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment) {
				Dialog dialog = ((DialogFragment) fragment).getDialog();
				if (dialog != null && dialog.isShowing()) {
					View view = dialog.getWindow().getDecorView();
					int[] at = new int[2];
					view.getLocationOnScreen(at);
					// save and restore keep each dialog's translation from adding onto the next
					// one's.
					canvas.save();
					canvas.translate(at[0], at[1]);
					view.draw(canvas);
					canvas.restore();
					System.out.println("Dialog " + fragment.getClass().getSimpleName() + ": " + texts(view));
				}
			}
		}
		// The stream is closed by try-with-resources. A missing target directory makes
		// FileOutputStream throw FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	/**
	 * An invisible view contributes nothing, and neither does anything inside it, so a GONE group
	 * hides its whole subtree. A TextView showing "Level 3" yields "[Level 3] ", while an empty
	 * one yields "". Other groups concatenate their children in order.
	 */
	static String texts(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "] " : "";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
