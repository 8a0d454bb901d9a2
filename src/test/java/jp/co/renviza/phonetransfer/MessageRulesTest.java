/*
 * Exercises MessageSend and MessageAnalyis on bytes alone: send writes into a
 * ByteArrayOutputStream, and analysis receives arrays built by record, phonebook and concat. Every
 * message starts with a two-byte big-endian length that counts the bytes after it. feed passes
 * each returned status into the next call. analyzeMsgTelephoneData then saves what the phonebook
 * messages collected, and TelephoneDataDao reads it back.
 */
package jp.co.renviza.phonetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import jp.co.renviza.phonetransfer.db.TelephoneData;
import jp.co.renviza.phonetransfer.db.TelephoneDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

	private final ContactService service = Robolectric.buildService(ContactService.class).create().get();

	/** 172-byte record: kind, memory, group, name, kana, then numbers given as key codes */
	static byte[] record(int kind, int memory, String name, String kana, int[]... keys) {
		// Memory is big-endian in bytes 1 and 2 (300 gives 1 and 44), the name fills 4 to 23, the
		// kana 24 to 37, and number n starts at 38 + 34n, so the fourth slot has only 32 bytes;
		// lengths are never checked.
		byte[] r = new byte[172];
		r[0] = (byte) kind;
		r[1] = (byte) (memory >> 8);
		r[2] = (byte) memory;
		r[3] = 1;
		byte[] sjisName = name.getBytes(Charset.forName("Shift_JIS"));
		byte[] sjisKana = kana.getBytes(Charset.forName("Shift_JIS"));
		System.arraycopy(sjisName, 0, r, 4, sjisName.length);
		System.arraycopy(sjisKana, 0, r, 24, sjisKana.length);
		for (int n = 0; n < keys.length; n++) {
			for (int i = 0; i < keys[n].length; i++) {
				r[38 + n * 34 + i] = (byte) keys[n][i];
			}
		}
		return r;
	}

	/** framed type-5 message holding the records */
	static byte[] phonebook(boolean last, byte[]... records) {
		// The length counts type, flag, count and records: 23 records give 6 + 23 * 172 = 3962,
		// written as 15 and 122; the count fits in one byte.
		int length = 6 + records.length * 172;
		byte[] m = new byte[2 + length];
		m[0] = (byte) (length >> 8);
		m[1] = (byte) length;
		m[2] = 5;
		m[3] = (byte) (last ? 1 : 0);
		m[6] = (byte) records.length;
		for (int i = 0; i < records.length; i++) {
			System.arraycopy(records[i], 0, m, 8 + i * 172, 172);
		}
		return m;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/** Feeds the stream in reads of at most 2048 bytes, as ReceiveThread does; returns each result. */
	static String feed(MessageAnalyis analysis, byte[] stream, int tellKind, int status) {
		StringBuilder results = new StringBuilder();
		for (int at = 0; at < stream.length; at += 2048) {
			byte[] read = Arrays.copyOfRange(stream, at, Math.min(stream.length, at + 2048));
			status = analysis.analyzeMessage(read, read.length, (byte) tellKind, (byte) status);
			results.append(status).append(' ');
		}
		return results.toString().trim();
	}

	@Test
	public void sendFramesEachMessageType() {
		PreferenceManager.getDefaultSharedPreferences(service).edit()
				.putString("phone_number", "1001").putString("telephone_sendpass", "pw").commit();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MessageSend send = new MessageSend(service, out);
		// Type 1 is 23 bytes: the length 21 covers the type, four extension bytes and the password
		// zero-padded to sixteen.
		assertEquals(1, send.sendMessage((byte) 1, (byte) 0, (byte) 1));
		assertArrayEquals(new byte[] { 0, 21, 1, '1', '0', '0', '1', 'p', 'w', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				out.toByteArray());
		out.reset();
		// With 1 as the second argument, type 3 carries it in byte 3 ahead of the extension, while
		// type 6 writes 0 there.
		assertEquals(1, send.sendMessage((byte) 3, (byte) 1, (byte) 3));
		assertArrayEquals(new byte[] { 0, 6, 3, 1, '1', '0', '0', '1' }, out.toByteArray());
		out.reset();
		assertEquals(1, send.sendMessage((byte) 6, (byte) 1, (byte) 6));
		assertArrayEquals(new byte[] { 0, 2, 6, 0 }, out.toByteArray());

		// no stream: network error with the status
		assertEquals(0, new MessageSend(service, null).sendMessage((byte) 3, (byte) 0, (byte) 3));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent error = sent.get(sent.size() - 1);
		assertEquals(Contact.INTENT_ACTION_ERROR + " 5 3", error.getAction() + " "
				+ error.getIntExtra(Contact.INTENT_RESULT_VALUE, 0) + " " + error.getByteExtra(Contact.INTENT_STATUS_VALUE, (byte) 0));
	}

	@Test
	public void analysisJoinsSplitReadsAndPhonebooksOverSeveralMessages() {
		MessageAnalyis analysis = new MessageAnalyis(service);
		// authentication result split over two reads
		assertEquals(2, analysis.analyzeMessage(new byte[] { 0 }, 1, (byte) 0, (byte) 2));
		assertEquals(3, analysis.analyzeMessage(new byte[] { 2, 2, 0, 9 }, 3, (byte) 0, (byte) 2));

		// common phonebook: group result, then 30 records in a message of 23 and one of 7
		byte[][] common = new byte[30][];
		for (int i = 0; i < 30; i++) {
			common[i] = record(0, i + 1, "共通" + i, "ｷｮｳﾂｳ", new int[] { 1 + i % 9 });
		}
		byte[] stream = concat(new byte[] { 0, 2, 4, 0 }, phonebook(false, Arrays.copyOfRange(common, 0, 23)),
				phonebook(true, Arrays.copyOfRange(common, 23, 30)));
		// The stream is 4 + 3964 + 1212 = 5180 bytes, read as 2048, 2048 and 1084. The first two
		// reads end mid-message and return 5, and the third holds the last message and returns 7.
		// The own phonebook, fed with kind 1, ends in 6 instead.
		assertEquals("5 5 7", feed(analysis, stream, 0, 4));
		// own phonebook
		assertEquals("6", feed(analysis, concat(new byte[] { 0, 2, 4, 0 },
				phonebook(true, record(1, 1, "個別", "ｺﾍﾞﾂ", new int[] { 2, 10, 10, 1 }))), 1, 4));
		// the buffer is empty again after the last message
		assertEquals("5", feed(analysis, new byte[] { 0, 2, 4, 0 }, 1, 4));

		// Saving gives 31 rows in record order; key code 1 + i % 9 makes record 29 dial 3, and
		// codes 2, 10, 10, 1 dial 2001.
		assertEquals(1, analysis.analyzeMsgTelephoneData((byte) 10));
		List<TelephoneData> rows = new TelephoneDataDao(service, service).listTelephoneData();
		assertEquals(31, rows.size());
		assertEquals("共通0 1", rows.get(0).getName() + " " + rows.get(0).getDial1());
		assertEquals("共通29 3", rows.get(29).getName() + " " + rows.get(29).getDial1());
		assertEquals("個別 2001", rows.get(30).getName() + " " + rows.get(30).getDial1());
	}

	@Test
	public void recordsDecodeKeyCodesAndShiftJis() {
		MessageAnalyis analysis = new MessageAnalyis(service);
		// The name is ten full-width characters, exactly the 20-byte name field in Shift_JIS.
		byte[] stream = concat(new byte[] { 0, 2, 4, 0 }, phonebook(true, record(0, 300, "山田太郎ＡＢＣＤＥＦ", "ﾔﾏﾀﾞﾀﾛｳ",
				new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, new int[] {}, new int[] { 13, 10, 0, 1 },
				new int[] { 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
						12, 12, 12, 12, 12, 12, 12, 12, 12, 11 })));
		assertEquals("6", feed(analysis, stream, 1, 4));
		assertEquals(1, analysis.analyzeMsgTelephoneData((byte) 10));
		TelephoneData row = new TelephoneDataDao(service, service).listTelephoneData().get(0);
		// Codes 1 to 9 read as digits, 10 as 0, 11 as * and 12 as #; 13 and 0 add nothing, so
		// 13,10,0,1 reads 01. All 32 codes of the last slot are kept.
		assertEquals("山田太郎ＡＢＣＤＥＦ|ﾔﾏﾀﾞﾀﾛｳ|1234567890*#||01|###############################*",
				String.join("|", row.getName(), row.getKana(), row.getDial1(), row.getDial2(), row.getDial3(), row.getDial4()));
	}
}
