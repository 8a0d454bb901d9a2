package jp.co.renviza.phonetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.renviza.phonetransfer.db.TelephoneDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ContactsProviderStandIn;
import standin.PbxStandIn;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogsTest {

	/** A peer that takes one connection, answers the service start with reply and waits for the app to close; no reply: it closes. */
	static class Peer implements Closeable {
		/**
		 * Port 0 lets the system choose a free port; tests read it back with
		 * server.getLocalPort().
		 */
		final ServerSocket server = new ServerSocket(0);
		/**
		 * Released on accept, so the cancel test can show that no connection was ever made.
		 */
		final CountDownLatch connected = new CountDownLatch(1);
		/**
		 * Released only after a reply was written and the app's side reached end of stream.
		 */
		final CountDownLatch closed = new CountDownLatch(1);

		Peer(byte[] reply) throws IOException {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					connected.countDown();
					DataInputStream in = new DataInputStream(s.getInputStream());
					// Reads exactly the 23-byte start message, the two length bytes plus the 21
					// they announce, before answering.
					in.readFully(new byte[23]);
					// Returning leaves the try block, which closes the socket, so the app sees end
					// of stream right after sending.
					if (reply == null) {
						return;
					}
					// An empty reply writes nothing and leaves the app waiting, which is how the
					// timeout and cancel tests get a silent peer.
					s.getOutputStream().write(reply);
					// Draining until -1 keeps the connection open until the app closes it.
					while (in.read() != -1) {
						// wait for the app to close
					}
					closed.countDown();
				} catch (IOException e) {
					// closed
				}
			}).start();
		}

		@Override
		public void close() throws IOException {
			// Closing the server socket makes a pending accept throw, so the thread ends even when
			// nothing connected.
			server.close();
		}
	}

	/** Runs a transfer and returns its result dialog's text, then dismisses it. */
	static String transfer(AppHost host, String extension, int port, String password) throws Exception {
		AppHost.settings(extension, "127.0.0.1", port, password);
		host.startTransfer();
		AlertDialog dialog = AppHost.awaitResult(20000);
		// Dismissed before returning, so the next call's awaitResult cannot pick up this dialog
		// again.
		dialog.dismiss();
		return AppHost.text(dialog);
	}

	@Test
	public void pbxRefusalsShowTheirDialogs() throws Exception {
		// One PbxStandIn serves all four refusals; each extension line in the phonebook text sets
		// up the case asserted for it below.
		try (PbxStandIn pbx = TransferTest.pbx("E,1001,pass1234,1\nE,1002,pass5678\nE,1003,pass9999,2\n"
				+ "C,1,山田太郎,ﾔﾏﾀﾞﾀﾛｳ,0312345678\nP:1001,1,鈴木一郎,ｽｽﾞｷｲﾁﾛｳ,2001\n")) {
			AppHost host = new AppHost();
			assertEquals("エラー / 認証結果NGです", transfer(host, "1001", pbx.getPort(), "wrong"));
			// A raw client logs in as 1001 first and stays connected while the app tries the same
			// login, which the PBX turns away as another terminal in use.
			try (Socket other = new Socket("127.0.0.1", pbx.getPort())) {
				OutputStream out = other.getOutputStream();
				// Same layout that MessageSend writes for type 1: length 21, type 1, four
				// extension bytes, and the password zero-padded to sixteen.
				out.write(new byte[] { 0, 21, 1, '1', '0', '0', '1', 'p', 'a', 's', 's', '1', '2', '3', '4', 0, 0, 0, 0, 0, 0, 0, 0 });
				byte[] reply = new byte[4];
				new DataInputStream(other.getInputStream()).readFully(reply);
				// Byte 3 of the reply must be 0 before the app's own login is attempted.
				assertEquals(0, reply[3]);
				assertEquals("エラー / 他の端末が通信中です", transfer(host, "1001", pbx.getPort(), "pass1234"));
			}
			assertEquals("エラー / 指定内線が未実装です", transfer(host, "1002", pbx.getPort(), "pass5678"));
			assertEquals("エラー / 指定電話帳が未設定です", transfer(host, "1003", pbx.getPort(), "pass9999"));
		}
	}

	@Test
	public void networkAndMessageFaultsShowTheirDialogs() throws Exception {
		AppHost host = new AppHost();
		int free;
		// Binding port 0 and closing at once yields a port that almost surely has no listener, so
		// the app's connection is refused.
		try (ServerSocket probe = new ServerSocket(0)) {
			free = probe.getLocalPort();
		}
		// Dialogs for network and message faults end in a number: 8 here, and 2 in the three
		// below, which matches status 2, the authentication wait that the cancel test polls for.
		assertEquals("エラー / ネットワーク障害が発生しました（8）", transfer(host, "1001", free, "pass1234"));
		// A reply of 0,2,2,3 leads to the not-supported dialog.
		try (Peer peer = new Peer(new byte[] { 0, 2, 2, 3 })) {
			assertEquals("エラー / 電話帳転送がサポートされていません", transfer(host, "1001", peer.server.getLocalPort(), "pass1234"));
		}
		// 0,2,4,0, which MessageRulesTest feeds in status 4, counts as an analysis error while the
		// authentication result is still awaited.
		try (Peer peer = new Peer(new byte[] { 0, 2, 4, 0 })) {
			assertEquals("エラー / メッセージ解析中にエラーが発生しました（2）", transfer(host, "1001", peer.server.getLocalPort(), "pass1234"));
		}
		// the PBX closes its side: a network error at once, not a timeout
		try (Peer peer = new Peer(null)) {
			assertEquals("エラー / ネットワーク障害が発生しました（2）", transfer(host, "1001", peer.server.getLocalPort(), "pass1234"));
		}
		// a stored port that is not a number fails as an unreachable PBX
		AppHost.settings("1001", "127.0.0.1", free, "pass1234");
		// Only the port is replaced, with text that does not parse as a number.
		PreferenceManager.getDefaultSharedPreferences(host.activity).edit().putString("telephone_sendport", "51007x").commit();
		host.startTransfer();
		assertEquals("エラー / ネットワーク障害が発生しました（8）", AppHost.text(AppHost.awaitResult(20000)));
	}

	@Test
	public void silentPbxTimesOutWithOneDialog() throws Exception {
		// An empty reply: the peer accepts and reads but never answers.
		try (Peer peer = new Peer(new byte[0])) {
			AppHost host = new AppHost();
			AppHost.settings("1001", "127.0.0.1", peer.server.getLocalPort(), "pass1234");
			long start = System.currentTimeMillis();
			host.startTransfer();
			AlertDialog dialog = AppHost.awaitResult(20000);
			// The timeout must not come before 10 s.
			assertTrue(System.currentTimeMillis() - start >= 10000);
			assertEquals("エラー / 主装置がタイムアウトしました（2）", AppHost.text(dialog));
			// The peer reaching end of stream shows that the app closed its socket after the
			// timeout.
			assertTrue(peer.closed.await(5, TimeUnit.SECONDS));
			Thread.sleep(500);
			AppHost.idle();
			// Half a second later the timeout dialog is still the latest, so closing the
			// connection raised no second dialog.
			assertSame(dialog, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void cancelStopsTheTransferUnlessRegistering() throws Exception {
		try (Peer peer = new Peer(new byte[0])) {
			AppHost host = new AppHost();
			AppHost.settings("1001", "127.0.0.1", peer.server.getLocalPort(), "pass1234");

			// Cancel on the attention dialog starts nothing
			host.activity.findViewById(R.id.StartButton).performClick();
			AppHost.idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppHost.idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// No connection within 500 ms shows that Cancel started nothing.
			assertFalse(peer.connected.await(500, TimeUnit.MILLISECONDS));

			host.startTransfer();
			// Right after OK, the latest dialog is the progress dialog.
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			// waiting for the authentication result
			while (host.service.getStatus() != 2) {
				// Polled from the test thread, since the status changes on the transfer's own
				// thread.
				Thread.sleep(10);
			}

			// while registering (status 10) the transfer cannot be stopped
			host.service.setStatus((byte) 10);
			// Status 10 is set directly rather than reached through the protocol.
			AlertDialog cancel = back(progress);
			assertEquals("注意 / 電話帳転送を中止しますか？", AppHost.text(cancel));
			cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			// The refusal is shown as a toast, and the progress dialog stays registered under
			// CONTACT_PROGRESS.
			assertEquals("中止できません", ShadowToast.getTextOfLatestToast());
			assertSame(progress, shadowOf(host.activity).getDialogById(Contact.CONTACT_PROGRESS));

			// OK removes the progress dialog and stops the transfer; no error dialog follows
			host.service.setStatus((byte) 2);
			// Back at status 2, the same confirmation now stops the transfer.
			cancel = back(progress);
			cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			assertNull(shadowOf(host.activity).getDialogById(Contact.CONTACT_PROGRESS));
			assertTrue(peer.closed.await(5, TimeUnit.SECONDS));
			Thread.sleep(500);
			AppHost.idle();
			// The confirmation is still the latest dialog, so no error dialog followed the cancel,
			// and the status has returned to NO_STATUS.
			assertSame(cancel, ShadowDialog.getLatestDialog());
			assertEquals(Contact.NO_STATUS, host.service.getStatus());
		}
	}

	/** Back on the progress dialog; returns the confirmation that it shows. */
	private static AlertDialog back(ProgressDialog progress) {
		// Back reaches the progress dialog itself as a key-down, and the app answers with a
		// confirmation dialog.
		progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A contacts provider that fails every insert. */
	public static class RefusingContacts extends ContactsProviderStandIn {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A null result is how a content provider reports a failed insert.
			return null;
		}
	}

	private static String lastError() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		// Action plus the integer result extra, 0 when the extra is absent.
		return last.getAction() + " " + last.getIntExtra(Contact.INTENT_RESULT_VALUE, 0);
	}

	@Test
	public void databaseAndContactsFailuresAreReported() {
		// Built without AppHost, so only the service, the DAO and ContactRegist are involved.
		ContactService service = Robolectric.buildService(ContactService.class).create().get();
		Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
		TelephoneDataDao dao = new TelephoneDataDao(service, service);

		// a database that cannot be opened: 6, and the contacts cannot be listed: 4
		File database = service.getDatabasePath("TELEPHONE_DATA");
		// A directory where the TELEPHONE_DATA database file would go makes every open fail.
		assertTrue(database.mkdirs());
		// Deleting reports 0 rows and broadcasts error 6; listing then returns null, and
		// registering finds nothing and broadcasts error 4.
		assertEquals(0, dao.deleteTelephoneData());
		assertEquals(Contact.INTENT_ACTION_ERROR + " 6", lastError());
		assertNull(dao.listTelephoneData());
		assertEquals(0, new ContactRegist(service).registContacts());
		assertEquals(Contact.INTENT_ACTION_ERROR + " 4", lastError());

		// the contacts provider refuses the entry: 4
		assertTrue(database.delete());
		assertEquals(1, dao.saveTelephoneData(new String[][] {
				{ "0", "1", "1", "山田太郎", "ﾔﾏﾀﾞﾀﾛｳ", "0", "0", "0312345678", "0", "0", "", "0", "0", "", "0", "0", "" } }));
		// Counting broadcasts shows that the refused insert yields exactly one, error 4.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		assertEquals(0, new ContactRegist(service).registContacts());
		assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		assertEquals(Contact.INTENT_ACTION_ERROR + " 4", lastError());
	}
}
