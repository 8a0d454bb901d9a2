/*
 * Checks under Robolectric that Settings shows stored values as summaries, and that its edit
 * dialogs store accepted input and keep the old value when input is refused. Both tests share
 * prefs, the default SharedPreferences of the Robolectric application. enter clicks a list row,
 * fills the dialog's EditText and presses OK. refused builds on enter and expects an alert to
 * appear.
 */
package jp.co.renviza.phonetransfer.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.renviza.phonetransfer.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Summaries are expected to follow what is committed here, so the assertions hold only if
	 * Settings reads this same default store.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * This is a depth-first search. It returns the view itself if it matches, otherwise the first
	 * match among its descendants in child order, or null if there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the preference at position from the list, enters text and presses OK; returns the dialog. */
	private static Dialog enter(Settings settings, int position, String text) {
		// In these tests, rows 0 to 3 are phone_number, server, telephone_sendport and
		// telephone_sendpass.
		settings.getListView().performItemClick(null, position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		return dialog;
	}

	/** Enters text that the code refuses: the alert shows and the stored value stays. */
	private void refused(Settings settings, int position, String key, String text, String alert) {
		String before = prefs.getString(key, null);
		Dialog dialog = enter(settings, position, text);
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		// A refused OK must leave a new latest dialog, the alert. The entered text is the failure
		// message, so a failure names the input that caused it.
		assertNotSame(text, dialog, shown);
		// Each expected alert joins two parts with " / ", and for the server the second part is
		// empty.
		assertEquals(text, alert, AppHost.text(shown));
		shown.dismiss();
		assertEquals(before, prefs.getString(key, null));
	}

	@Test
	public void summariesShowStoredValues() {
		prefs.edit().putString("phone_number", "").putString("server", "10.0.0.1")
				.putString("telephone_sendport", "051007").putString("telephone_sendpass", "secret").commit();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// An empty phone number and an empty password both show 未設定, while a set password shows an
		// empty summary and never its text.
		assertEquals("未設定", settings.findPreference("phone_number").getSummary());
		assertEquals("10.0.0.1", settings.findPreference("server").getSummary());
		// A stored "051007" shows as 51007, yet "51007x" later shows exactly as stored, so only
		// text that reads as a number is rewritten.
		assertEquals("51007", settings.findPreference("telephone_sendport").getSummary());
		assertEquals("", settings.findPreference("telephone_sendpass").getSummary());

		// These values are committed after the activity is built, so summaries must follow changes
		// to the store without reopening the screen.
		prefs.edit().putString("phone_number", "1001").putString("telephone_sendpass", "").commit();
		assertEquals("1001", settings.findPreference("phone_number").getSummary());
		assertEquals("未設定", settings.findPreference("telephone_sendpass").getSummary());
		prefs.edit().putString("telephone_sendport", "51007x").commit();
		assertEquals("51007x", settings.findPreference("telephone_sendport").getSummary());
	}

	@Test
	public void dialogsStoreValidValuesAndRefuseOthers() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		enter(settings, 0, "1001");
		assertEquals("1001", prefs.getString("phone_number", null));
		enter(settings, 1, "192.168.1.20");
		assertEquals("192.168.1.20", prefs.getString("server", null));
		enter(settings, 2, "51008");
		assertEquals("51008", prefs.getString("telephone_sendport", null));
		assertEquals("192.168.1.20", settings.findPreference("server").getSummary());

		refused(settings, 0, "phone_number", "10-1", "エラー / ダイヤル以外の記号が含まれています");
		// Each address is refused for one reason: three parts, a part above 255, or a leading
		// zero.
		for (String address : new String[] { "192.168.1", "10.0.0.256", "010.0.0.1" }) {
			refused(settings, 1, "server", address, "IPアドレスを入力してください / ");
		}
		// 0 and 70000 fall outside 1 to 65535, and an empty entry is refused with the same alert.
		for (String port : new String[] { "0", "70000", "" }) {
			refused(settings, 2, "telephone_sendport", port, "エラー / 1～65535の値を入力してください");
		}

		// password: typed hidden, the checkbox shows it, OK stores it
		settings.getListView().performItemClick(null, 3, 3);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = ((PasswordPreference) settings.findPreference("telephone_sendpass")).getEditText();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		edit.setText("pass1234");
		// The checkbox changes only the variation, to a visible password; the typed text stays.
		find(dialog.getWindow().getDecorView(), CheckBox.class).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
		assertEquals("pass1234", edit.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("pass1234", prefs.getString("telephone_sendpass", null));
		// No alert follows an accepted OK, so the password dialog is still the latest one.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// one built in code has the checkbox too
		settings.getPreferenceScreen().addPreference(new PasswordPreference(settings));
		AppHost.idle();
		// The added preference becomes row 4, after the four declared ones, and its dialog must
		// carry the checkbox too.
		settings.getListView().performItemClick(null, 4, 4);
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class));
	}
}
