/*
 * Builds a Robolectric app in which binding to ContactService yields one real service instance,
 * contacts queries reach ContactsProviderStandIn, and ContactActivity is fully set up. Tests write
 * preferences with settings, act on the screen, then call idle or awaitResult, because work posted
 * to the main thread runs only when its looper is drained.
 */
package jp.co.renviza.phonetransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ContactsProviderStandIn;

/**
 * The host's part that Android would play: the real ContactService handed to bindService, the
 * contacts provider stand-in, and the connection screen launched.
 */
public class AppHost {

	public final ContactService service;
	public final ActivityController<ContactActivity> controller;
	public final ContactActivity activity;

	public AppHost() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ContactService.class).create().get();
		// The binder is registered for this component before setup, so the activity's bindService
		// is answered with this very service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ContactService.class), service.onBind(null));
		// Installed before setup, so every contacts query the app makes reaches this provider
		// class.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		controller = Robolectric.buildActivity(ContactActivity.class).setup();
		activity = controller.get();
		// Runs the tasks posted during setup, so the screen has settled when the constructor
		// returns.
		idle();
	}

	/** Stores the settings as the settings screen would. */
	public static void settings(String extension, String server, int port, String password) {
		// commit writes synchronously, so the next read sees the values; the port is stored as
		// text, the way the other settings are.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("phone_number", extension).putString("server", server)
				.putString("telephone_sendport", Integer.toString(port))
				.putString("telephone_sendpass", password).commit();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Start → attention dialog OK. */
	public void startTransfer() {
		activity.findViewById(R.id.StartButton).performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Runs the main looper until a dialog other than the progress dialog shows, for at most ms. */
	public static AlertDialog awaitResult(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it has to be excluded by type, or a showing
			// progress dialog would end the wait early.
			if (dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
			// Gives the transfer's background threads time before the next idle pass.
			Thread.sleep(20);
		}
		throw new AssertionError("no result dialog within " + ms + " ms");
	}

	/** name|kana|number label... per contact, in insertion order */
	public static Map<Long, String> contacts() {
		// A TreeMap keys contacts by raw contact id, so they come out in ascending id order.
		Map<Long, String> byContact = new TreeMap<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Data.CONTENT_URI, null, null, null, "_id")) {
			while (c.moveToNext()) {
				long id = c.getLong(c.getColumnIndexOrThrow(Data.RAW_CONTACT_ID));
				boolean name = StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(c.getColumnIndexOrThrow(Data.MIMETYPE)));
				String item = name ? c.getString(c.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME)) + "|"
						+ c.getString(c.getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME))
						: " " + c.getString(c.getColumnIndexOrThrow(Phone.NUMBER)) + " "
								+ c.getString(c.getColumnIndexOrThrow(Phone.LABEL));
				// merge appends each row to its contact's string: a name row A|B and then a phone
				// row " 123 L" give "A|B 123 L".
				byContact.merge(id, item, String::concat);
			}
		}
		return byContact;
	}

	/** Title / message of an alert dialog; no message reads as empty. */
	public static String text(AlertDialog dialog) {
		CharSequence message = shadowOf(dialog).getMessage();
		return shadowOf(dialog).getTitle() + " / " + (message == null ? "" : message);
	}
}
