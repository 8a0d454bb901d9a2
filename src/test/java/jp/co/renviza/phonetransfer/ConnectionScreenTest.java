/*
 * Checks that the connection screen first shows its default extension and server, then the saved
 * ones once settings are committed and the screen restarts.
 */
package jp.co.renviza.phonetransfer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {

	@Test
	public void firstLaunchShowsDefaultsThenSavedValues() {
		AppHost host = new AppHost();
		assertEquals("未設定", ((TextView) host.activity.findViewById(R.id.PhoneNum)).getText().toString());
		assertEquals("10.0.0.254", ((TextView) host.activity.findViewById(R.id.ServerIP)).getText().toString());

		AppHost.settings("1001", "192.168.10.5", 51007, "");
		// The new values are expected on screen only after the activity goes through stop, restart
		// and resume.
		host.controller.pause().stop().restart().start().resume();
		assertEquals("1001", ((TextView) host.activity.findViewById(R.id.PhoneNum)).getText().toString());
		assertEquals("192.168.10.5", ((TextView) host.activity.findViewById(R.id.ServerIP)).getText().toString());
	}
}
