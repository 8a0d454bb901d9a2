/*
 * Checks the options menu: Settings and Help each start their activity, and Exit finishes the
 * screen. After destroy, the service has stopped itself and no binding is left. A second test
 * starts Help directly and checks its title, its version text and that its icon is a real, opaque
 * bitmap.
 */
package jp.co.renviza.phonetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.renviza.phonetransfer.help.Help;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuAndHelpTest {

	/**
	 * Looks items up by their shown title, so the test follows the menu text rather than item ids;
	 * a missing title fails at once.
	 */
	private static MenuItem item(RoboMenu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void menuOpensSettingsAndHelpAndExits() {
		AppHost host = new AppHost();
		// RoboMenu collects what onCreateOptionsMenu adds without any menu being shown.
		RoboMenu menu = new RoboMenu(host.activity);
		host.activity.onCreateOptionsMenu(menu);

		host.activity.onOptionsItemSelected(item(menu, "設定"));
		assertEquals("jp.co.renviza.phonetransfer.prefs.Settings",
				shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
		host.activity.onOptionsItemSelected(item(menu, "ヘルプ"));
		assertEquals("jp.co.renviza.phonetransfer.help.Help",
				shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());

		// Exactly one binding exists before Exit.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		host.activity.onOptionsItemSelected(item(menu, "終了"));
		assertTrue(host.activity.isFinishing());
		// The service stop and the unbinding are checked only after destroy has run.
		host.controller.pause().stop().destroy();
		assertTrue(shadowOf(host.service).isStoppedBySelf());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void helpShowsAppNameAndVersion() {
		Intent intent = new Intent().setClassName("jp.co.renviza.phonetransfer", "jp.co.renviza.phonetransfer.help.Help");
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		assertEquals("電話帳転送", ((TextView) help.findViewById(R.id.my_title)).getText().toString());
		assertEquals("バージョン : 1.0", ((TextView) help.findViewById(R.id.help_version)).getText().toString());
		Bitmap icon = ((BitmapDrawable) ((ImageView) help.findViewById(R.id.my_icon)).getDrawable()).getBitmap();
		assertTrue(icon.getWidth() > 1 && icon.getHeight() > 1);
		// A size above one pixel and an opaque centre pixel show that a real image was loaded.
		assertEquals(0xFF, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
	}
}
