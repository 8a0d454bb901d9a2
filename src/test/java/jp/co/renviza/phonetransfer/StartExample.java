/*
 * Runs the app for inspection rather than checking it: nothing is asserted. System properties that
 * are given are copied into the preferences, the connection screen's fields are printed, and with
 * transfer set, a full transfer runs and the resulting contacts are printed.
 */
package jp.co.renviza.phonetransfer;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric and prints the connection screen: mvn -q test -Dtest=StartExample
 * -Dserver=, -Dport=, -Dextension= and -Dpassword= are entered as on the settings screen;
 * -Dtransfer=true (with -Dserver) then presses Start and OK and prints the result and the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		// Pairs each -D property name with the preference key it is stored under; a property left
		// out keeps whatever is already stored.
		String[][] keys = { { "server", "server" }, { "port", "telephone_sendport" },
				{ "extension", "phone_number" }, { "password", "telephone_sendpass" } };
		for (String[] key : keys) {
			if (System.getProperty(key[0]) != null) {
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
						.putString(key[1], System.getProperty(key[0])).commit();
			}
		}
		// Paused and resumed after writing, as the tests do, before the fields are read.
		host.controller.pause().resume();
		System.out.println("内線番号: " + ((TextView) host.activity.findViewById(R.id.PhoneNum)).getText());
		System.out.println("主装置: " + ((TextView) host.activity.findViewById(R.id.ServerIP)).getText());
		System.out.println("[" + ((TextView) host.activity.findViewById(R.id.StartButton)).getText() + "]");
		// Boolean.getBoolean is true only when the transfer property equals true, ignoring case;
		// without a server, nothing is sent.
		if (Boolean.getBoolean("transfer") && System.getProperty("server") != null) {
			host.startTransfer();
			// Waits up to 60 s for the result, three times what the local tests allow.
			System.out.println(AppHost.text(AppHost.awaitResult(60000)));
			for (String contact : AppHost.contacts().values()) {
				System.out.println(contact);
			}
		}
	}
}
