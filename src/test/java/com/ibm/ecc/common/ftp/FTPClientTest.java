/*
 * Tests FTPClient against the embedded server of FtpServerSupport and against two scripted socket
 * peers. Before each test a fresh client is subclassed to record every data socket it opens, given
 * a listener that logs commands and replies in order, then connected and logged in. After each
 * test it is disconnected. The tests check reply codes, size and date queries, listing, downloads
 * and uploads in several forms, offsets, progress events, MODE Z and cleanup after failed
 * transfers.
 */
package com.ibm.ecc.common.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecc.common.ftp.exception.DownloadException;
import com.ibm.ecc.common.ftp.exception.FTPException;
import com.ibm.ecc.common.ftp.exception.ListException;
import com.ibm.ecc.common.ftp.exception.LoginException;
import com.ibm.ecc.common.ftp.exception.UploadException;
import com.ibm.ecc.common.ftp.handler.TransferEventIfc;
import com.ibm.ecc.common.ftp.handler.TransferStatusListenerIfc;
import com.ibm.ecc.common.ftp.list.ListContentIfc;
import com.ibm.ecc.common.ftp.list.ListRecordIfc;
import com.ibm.ecc.common.ftp.msg.ClientMessageListenerIfc;
import com.ibm.ecc.common.ftp.msg.RecivedMessageEventIfc;
import com.ibm.ecc.common.ftp.msg.SendMessageEventIfc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPClientTest extends FtpServerSupport {

	private FTPClient client;

	/**
	 * Each sent command and each received reply, in order; a reply is kept as "<- " plus its text.
	 */
	private final List messages = new ArrayList();

	/**
	 * Each data socket the client opens.
	 */
	private final List dataSockets = new ArrayList();

	@TempDir
	Path local;

	@BeforeEach
	void connectAndLogin() throws Exception {
		// Calls the real createDataSocket and only records the result, so
		// failedTransfersCloseWhatTheyOpened can later check that every data socket was closed.
		client = new FTPClient() {
			protected Socket createDataSocket(String ip, int port) throws FTPException {
				Socket socket = super.createDataSocket(ip, port);
				dataSockets.add(socket);
				return socket;
			}
		};
		// Added before connect so the greeting is captured too; replies get the "<- " prefix so a
		// test can tell them from commands by text alone.
		client.addClientMessageListener(new ClientMessageListenerIfc() {
			public void messageSent(SendMessageEventIfc event) {
				messages.add(event.getSendMessage());
			}

			public void messageRecived(RecivedMessageEventIfc event) {
				messages.add("<- " + event.getRecivedMessage());
			}
		});
		assertTrue(client.connect("127.0.0.1", port));
		assertTrue(client.login(USER, PASSWORD));
	}

	@AfterEach
	void disconnect() throws Exception {
		client.disconnect();
	}

	@Test
	void connectPassesGreetingToListenersAndLogsIn() {
		// Index 0 is the 220 greeting read during connect, and index 1 is the USER command sent by
		// login.
		assertTrue(((String) messages.get(0)).startsWith("<- 220"));
		assertEquals("USER " + USER, messages.get(1));
		assertTrue(client.isLogined());
	}

	@Test
	void wrongPasswordGivesLoginException() throws Exception {
		FTPClient other = new FTPClient();
		// A second connection keeps the shared client logged in; it is closed here because the
		// after-each step only disconnects the shared one.
		other.connect("127.0.0.1", port);
		assertThrows(LoginException.class, () -> other.login(USER, "wrong"));
		assertFalse(other.isLogined());
		other.disconnect();
	}

	@Test
	void executeReturnsReplyCode() throws Exception {
		// execute returns the three-digit reply code instead of throwing on a failure reply: 257
		// for a made folder, 550 for removing one that does not exist.
		assertEquals("257", client.execute("MKD made"));
		assertTrue(new File(home, "made").isDirectory());
		assertEquals("550", client.execute("RMD missing"));
	}

	@Test
	void sizeAndModifyTime() throws Exception {
		remoteFile("sized.bin", 1234);
		File file = new File(home, "sized.bin");
		// Sets the modification time to 1500000000000 ms after the epoch, which the MDTM reply
		// must give back exactly.
		assertTrue(file.setLastModified(1500000000000L));
		assertEquals(1234, client.size("sized.bin"));
		// MDTM gives UTC, whatever the zone of the JVM.
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is nine hours from UTC, so reading the reply in the default zone would be off by
		// 32400000 ms; the finally block restores the zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			assertEquals(1500000000000L, client.getLastModifyTime("sized.bin").getTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void listTurnsLinesIntoRecords() throws Exception {
		new File(home, "listed").mkdir();
		new File(home, "listed/sub").mkdir();
		// A name with a space checks that the name is taken whole from the listing line, and 42
		// bytes checks the size field.
		Files.write(new File(home, "listed/two words.txt").toPath(), new byte[42]);
		ListContentIfc content = client.listDir("listed");
		assertEquals(2, content.getRecords().size());
		Iterator itr = content.getRecords().iterator();
		while (itr.hasNext()) {
			ListRecordIfc record = (ListRecordIfc) itr.next();
			// The directory flag must be true for "sub" and false for the file.
			assertEquals(record.getFileName().equals("sub"), record.isDirectory());
		}
		ListRecordIfc file = client.listFile("listed/two words.txt");
		assertEquals("two words.txt", file.getFileName());
		assertEquals(42, file.getSize().intValue());
		assertFalse(file.isDirectory());
		// A missing path makes listFile throw rather than return an empty record.
		assertThrows(ListException.class, () -> client.listFile("listed/missing"));
	}

	@Test
	void downloadToFileStreamAndBytes() throws Exception {
		byte[] content = remoteFile("down.bin", 5000);
		String target = local.resolve("down.bin").toString();
		client.download("down.bin", target);
		assertArrayEquals(content, Files.readAllBytes(local.resolve("down.bin")));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.download("down.bin", out);
		assertArrayEquals(content, out.toByteArray());

		// The array is 1000 bytes larger than the file; the return value of 5000 tells how many
		// bytes were filled, and only those are compared.
		byte[] store = new byte[6000];
		assertEquals(5000, client.download("down.bin", store));
		assertArrayEquals(content, Arrays.copyOf(store, 5000));
	}

	@Test
	void downloadFromOffset() throws Exception {
		byte[] content = remoteFile("rest.bin", 3000);
		// With an offset of 1000, the 3000-byte file arrives from byte 1000 on, so 2000 bytes are
		// expected.
		client.setOffset(1000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.download("rest.bin", out);
		assertArrayEquals(Arrays.copyOfRange(content, 1000, 3000), out.toByteArray());
	}

	@Test
	void failedTransfersCloseWhatTheyOpened() throws Exception {
		Path target = local.resolve("missing.bin");
		assertThrows(DownloadException.class, () -> client.download("missing.bin", target.toString()));
		// openHandles reads /proc/self/fd, so this check depends on Linux; zero means the local
		// file opened for the failed download was closed.
		assertEquals(0, openHandles(target.toFile()));
		Path source = local.resolve("source.txt");
		Files.write(source, "refused".getBytes());
		FTPClient reader = new FTPClient();
		reader.connect("127.0.0.1", port);
		// READER has no WritePermission, so the server refuses the upload and the local source
		// must still end up closed.
		reader.login(READER, PASSWORD);
		assertThrows(UploadException.class, () -> reader.upload("refused.txt", source.toString()));
		reader.disconnect();
		assertEquals(0, openHandles(source.toFile()));
		// This server takes the data before it finds that the folder is missing.
		assertThrows(UploadException.class, () -> client.upload("no/such/dir.txt", source.toString()));
		// Only the shared client records sockets: one came from the failed download of missing.bin
		// and one from this upload; the reader is a plain FTPClient.
		assertEquals(2, dataSockets.size());
		for (Iterator itr = dataSockets.iterator(); itr.hasNext();) {
			assertTrue(((Socket) itr.next()).isClosed());
		}

		// The reply that ends a download whose local stream failed is not taken for the next one.
		remoteFile("unwritable.bin", 5000);
		// Every write fails, so the download ends early; the NOOP after it must still get its own
		// 200, which shows the transfer's closing reply was consumed.
		assertThrows(DownloadException.class, () -> client.download("unwritable.bin", new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		}));
		assertEquals("200", client.execute("NOOP"));
	}

	@Test
	void uploadFromFileAndStream() throws Exception {
		Path source = local.resolve("up.txt");
		Files.write(source, "from a file".getBytes());
		client.upload("fromFile.txt", source.toString());
		assertEquals("from a file", new String(remoteBytes("fromFile.txt")));
		client.upload("fromStream.txt", new ByteArrayInputStream("from a stream".getBytes()));
		assertEquals("from a stream", new String(remoteBytes("fromStream.txt")));
	}

	@Test
	void transferListenerGetsRunningTotalAndOneFinish() throws Exception {
		// 10000 bytes is enough to expect several progress events.
		remoteFile("watched.bin", 10000);
		final List totals = new ArrayList();
		final int[] finished = new int[1];
		client.addTransferListener(new TransferStatusListenerIfc() {
			public void statusUpdated(TransferEventIfc e) {
				totals.add(new Long(e.getTransferedBytes()));
			}

			public void transferFinished(TransferEventIfc e) {
				finished[0]++;
			}

			public void transferInterrupted(TransferEventIfc e) {
			}
		});
		client.download("watched.bin", new ByteArrayOutputStream());
		// The events carry a running total, so the last one equals the whole file, and
		// transferFinished fires once.
		assertTrue(totals.size() > 1);
		assertEquals(new Long(10000), totals.get(totals.size() - 1));
		assertEquals(1, finished[0]);
	}

	@Test
	void disconnectSendsQuit() throws Exception {
		client.disconnect();
		// The last two entries are the QUIT command and its 221 reply.
		assertEquals("QUIT", messages.get(messages.size() - 2));
		assertTrue(((String) messages.get(messages.size() - 1)).startsWith("<- 221"));
		assertFalse(client.isConnected());
	}

	@Test
	void modeZTransfersDeflatedData() throws Exception {
		// The 20000 random bytes go down and back up in deflated mode, and both directions must
		// give identical bytes.
		byte[] content = remoteFile("zipped.bin", 20000);
		client.setModeZ(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.download("zipped.bin", out);
		assertArrayEquals(content, out.toByteArray());
		client.upload("zippedUp.bin", new ByteArrayInputStream(content));
		assertArrayEquals(content, remoteBytes("zippedUp.bin"));
		// MODE Z must be sent and answered with a 2xx reply; its index is above 0 because the
		// greeting comes first.
		int mode = messages.indexOf("MODE Z");
		assertTrue(mode > 0);
		assertTrue(((String) messages.get(mode + 1)).startsWith("<- 2"));
		assertTrue(client.isModeZ());
	}

	/**
	 * A scripted peer sends the greeting and the reply to USER in one write, and records the
	 * bytes of each command it gets.
	 */
	@Test
	void commandsEndInCrlfAndRepliesSentTogetherAreKept() throws Exception {
		// Port 0 lets the system pick a free loopback port, and a backlog of 1 is enough for the
		// one client.
		final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final StringBuffer received = new StringBuffer();
		Thread script = new Thread(() -> {
			try (Socket s = peer.accept()) {
				OutputStream out = s.getOutputStream();
				InputStream in = s.getInputStream();
				// Both replies arrive in one write, so the client must keep the 331 it read along
				// with the 220; otherwise login would wait for it until the timeout.
				out.write("220 ready\r\n331 password please\r\n".getBytes());
				out.flush();
				// Reads byte by byte until two line feeds, the USER and PASS lines, so the exact
				// line endings are recorded.
				for (int lines = 0; lines < 2; ) {
					int b = in.read();
					if (b < 0) {
						return;
					}
					received.append((char) b);
					if (b == '\n') {
						lines++;
					}
				}
				out.write("230 logged in\r\n".getBytes());
				out.flush();
				// Keeps the socket open until the client sends more or closes.
				in.read();
			} catch (Exception e) {
				// An error shows up in the compared text instead of being lost in this thread.
				received.append(e);
			}
		});
		script.start();
		FTPClient strict = new FTPClient();
		// A 3000 ms timeout bounds the wait if a reply goes astray.
		strict.setTimeOut(3000);
		strict.connect("127.0.0.1", peer.getLocalPort());
		assertTrue(strict.login("u", "p"));
		// Each command ends in CR LF, and both arrive before the 230 reply is sent.
		assertEquals("USER u\r\nPASS p\r\n", received.toString());
		peer.close();
	}

	/**
	 * A scripted peer logs the client in and then leaves QUIT unanswered.
	 */
	@Test
	void disconnectClosesAConnectionThatCannotQuit() throws Exception {
		final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final StringBuffer seen = new StringBuffer();
		Thread script = new Thread(() -> {
			try (Socket s = peer.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				OutputStream out = s.getOutputStream();
				out.write("220 ready\r\n".getBytes());
				in.readLine();
				out.write("331 password please\r\n".getBytes());
				in.readLine();
				out.write("230 logged in\r\n".getBytes());
				// The first readLine gets QUIT; the second returns null when the client closes the
				// socket, which gives "QUITnull".
				seen.append(in.readLine()).append(in.readLine());
			} catch (Exception e) {
				seen.append(e);
			}
		});
		script.start();
		FTPClient quiet = new FTPClient();
		// A 500 ms timeout keeps the wait for the unanswered QUIT short.
		quiet.setTimeOut(500);
		quiet.connect("127.0.0.1", peer.getLocalPort());
		quiet.login("u", "p");
		quiet.disconnect();
		// The client counts as disconnected even though no 221 came.
		assertFalse(quiet.isConnected());
		// Waits up to 5 s so the peer has recorded both reads before the check.
		script.join(5000);
		assertEquals("QUITnull", seen.toString());
		peer.close();
	}
}
