/*
 * Stand-in for the office PBX (主装置) that serves the phonebook to 電話帳転送 over TCP. It is not
 * the PBX's software: it answers the app's messages from a phonebook file that the user writes.
 *
 *   java stubs/standin/PbxStandIn.java phonebook.txt 51007
 *
 * Phonebook file (UTF-8, # starts a comment):
 *   E,<extension>,<password>[,<group>]               an extension that may connect
 *   C,<memory>,<name>,<kana>,<number>[,<number>...]    common phonebook entry (at most 4 numbers)
 *   P:<extension>,<memory>,<name>,<kana>,<number>[,...] that extension's own phonebook entry
 *
 * Every message is a 2-byte big-endian length, then that many bytes, the first being the type.
 */
package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PbxStandIn implements Closeable {

	private static final Charset SJIS = Charset.forName("Shift_JIS");
	private static final int RECORD_SIZE = 172;
	/** The app reads 2048 bytes at a time into a 4096-byte buffer, so a message has to stay
	 *  within 2049 bytes for any split of the stream to fit: 11 records. */
	private static final int RECORDS_PER_MESSAGE = 11;

	/** extension → { password, group or null } */
	private final Map<String, String[]> extensions = new HashMap<>();
	/** "" → common phonebook, extension → its own phonebook; each entry is the file's fields */
	private final Map<String, List<String[]>> phonebooks = new HashMap<>();
	private final ServerSocket server;
	/** the connection whose service start was accepted, until it closes */
	private Socket session;

	/** Reads the phonebook and listens on port (0 takes a free one). */
	public PbxStandIn(Path phonebook, int port) throws IOException {
		for (String line : Files.readAllLines(phonebook, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(",", -1);
			if (f[0].equals("E")) {
				extensions.put(f[1], new String[] { f[2], f.length > 3 && !f[3].isEmpty() ? f[3] : null });
			} else if (f[0].equals("C") || f[0].startsWith("P:")) {
				String book = f[0].equals("C") ? "" : f[0].substring(2);
				phonebooks.computeIfAbsent(book, k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
			} else {
				throw new IOException("unknown line: " + line);
			}
		}
		server = new ServerSocket(port);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Accepts connections on a background thread, each served on its own thread. */
	public PbxStandIn start() {
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] msg = new byte[in.readUnsignedShort()];
				in.readFully(msg);
				if (msg.length == 0 || msg[0] == 6) { // service end
					return;
				}
				if (msg[0] == 1) { // service start: extension (4), password (16)
					String[] ext = extensions.get(text(msg, 1, 4));
					if (ext == null || !ext[0].equals(text(msg, 5, 16))) {
						send(out, 2, 1);
					} else if (!claim(s)) {
						send(out, 2, 2);
					} else {
						send(out, 2, 0);
					}
				} else if (msg[0] == 3) { // data request: kind (0 common, 1 own), extension (4)
					String extension = text(msg, 2, 4);
					String[] ext = extensions.get(extension);
					List<String[]> book = phonebooks.get(msg[1] == 0 ? "" : extension);
					if (ext == null || ext[1] == null) {
						send(out, 4, 1);
					} else if (book == null) {
						send(out, 4, 2);
					} else {
						send(out, 4, 0);
						sendPhonebook(out, msg[1], Integer.parseInt(ext[1]), book);
					}
				}
			}
		} catch (IOException e) {
			// the app closed the connection
		} finally {
			release(socket);
		}
	}

	private synchronized boolean claim(Socket socket) {
		if (session != null && session != socket) {
			return false;
		}
		session = socket;
		return true;
	}

	private synchronized void release(Socket socket) {
		if (session == socket) {
			session = null;
		}
	}

	private void sendPhonebook(OutputStream out, int kind, int group, List<String[]> book) throws IOException {
		for (int first = 0; first < book.size(); first += RECORDS_PER_MESSAGE) {
			int count = Math.min(RECORDS_PER_MESSAGE, book.size() - first);
			byte[] msg = new byte[6 + count * RECORD_SIZE];
			msg[0] = 5;
			msg[1] = (byte) (first + count == book.size() ? 1 : 0);
			msg[4] = (byte) count;
			for (int i = 0; i < count; i++) {
				record(msg, 6 + i * RECORD_SIZE, kind, group, book.get(first + i));
			}
			write(out, msg);
		}
	}

	/** kind, memory (2), group, name (20, Shift_JIS), kana (12), then 4 × icon, attribute, number (32 key codes) */
	private static void record(byte[] msg, int at, int kind, int group, String[] entry) throws IOException {
		int memory = Integer.parseInt(entry[0]);
		msg[at] = (byte) kind;
		msg[at + 1] = (byte) (memory >> 8);
		msg[at + 2] = (byte) memory;
		msg[at + 3] = (byte) group;
		sjis(msg, at + 4, 20, entry[1]);
		sjis(msg, at + 24, 12, entry[2]);
		for (int n = 0; n < 4 && 3 + n < entry.length; n++) {
			String number = entry[3 + n];
			if (number.length() > 32) {
				throw new IOException("number longer than 32 digits: " + number);
			}
			for (int i = 0; i < number.length(); i++) {
				int key = "1234567890*#".indexOf(number.charAt(i)) + 1;
				if (key == 0) {
					throw new IOException("not a dial character in " + number);
				}
				msg[at + 38 + n * 34 + i] = (byte) key;
			}
		}
	}

	/** Shift_JIS text cut to whole characters within size bytes, zero-filled. */
	private static void sjis(byte[] msg, int at, int size, String text) {
		byte[] bytes = text.getBytes(SJIS);
		while (bytes.length > size) {
			text = text.substring(0, text.length() - 1);
			bytes = text.getBytes(SJIS);
		}
		System.arraycopy(bytes, 0, msg, at, bytes.length);
	}

	/** Zero-padded ASCII field of the app's message. */
	private static String text(byte[] msg, int at, int size) {
		int end = at;
		while (end < Math.min(at + size, msg.length) && msg[end] != 0) {
			end++;
		}
		return new String(msg, at, end - at, StandardCharsets.ISO_8859_1);
	}

	private static void send(OutputStream out, int type, int result) throws IOException {
		write(out, new byte[] { (byte) type, (byte) result });
	}

	private static void write(OutputStream out, byte[] msg) throws IOException {
		byte[] framed = new byte[msg.length + 2];
		framed[0] = (byte) (msg.length >> 8);
		framed[1] = (byte) msg.length;
		System.arraycopy(msg, 0, framed, 2, msg.length);
		out.write(framed);
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java stubs/standin/PbxStandIn.java <phonebook.txt> <port>");
			System.exit(2);
		}
		PbxStandIn pbx = new PbxStandIn(Paths.get(args[0]), Integer.parseInt(args[1])).start();
		System.out.println("PBX stand-in listening on port " + pbx.getPort());
		Thread.currentThread().join();
	}
}
