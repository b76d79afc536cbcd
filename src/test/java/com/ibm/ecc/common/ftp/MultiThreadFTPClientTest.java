/*
 * Tests MultiThreadFTPClient, built for three threads, against the embedded server. Each test
 * starts with a connected, logged-in client and disconnects it afterwards. The tests cover
 * downloads to a local file that leave no extra files, single-stream calls, uploads after such a
 * download, interrupting and resuming, failures that must close the partial file, and reconnecting
 * after several pooled clients were used.
 */
package com.ibm.ecc.common.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecc.common.ftp.exception.DownloadException;
import com.ibm.ecc.common.ftp.handler.BytesDownloadStreamHandler;
import com.ibm.ecc.common.ftp.handler.TransferEventIfc;
import com.ibm.ecc.common.ftp.handler.TransferStatusListenerIfc;
import com.ibm.ecc.common.ftp.list.ListRecordIfc;
import com.ibm.ecc.common.ftp.msg.ClientMessageListenerIfc;
import com.ibm.ecc.common.ftp.msg.RecivedMessageEventIfc;
import com.ibm.ecc.common.ftp.msg.SendMessageEventIfc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiThreadFTPClientTest extends FtpServerSupport {

	private MultiThreadFTPClient client;

	@TempDir
	Path local;

	@BeforeEach
	void connectAndLogin() throws Exception {
		// The argument is the thread count, as in the example program.
		client = new MultiThreadFTPClient(3);
		assertTrue(client.connect("127.0.0.1", port));
		assertTrue(client.login(USER, PASSWORD));
	}

	@AfterEach
	void disconnect() throws Exception {
		client.disconnect();
	}

	@Test
	void downloadInSectionsLeavesOnlyTheFile() throws Exception {
		byte[] content = remoteFile("big.bin", 70000);
		File target = local.resolve("big.bin").toFile();
		client.download("big.bin", target.getPath());
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		// The folder must hold only big.bin afterwards, so no working file is left beside it.
		assertEquals(Arrays.asList("big.bin"), Arrays.asList(local.toFile().list()));
	}

	@Test
	void singleStreamCallsGoThroughThePool() throws Exception {
		byte[] content = remoteFile("pooled.bin", 3000);
		// size, listDir and the download forms taking an array, a stream or a handler must all
		// work on this client too.
		assertEquals(3000, client.size("pooled.bin"));
		ListRecordIfc record = (ListRecordIfc) client.listDir("pooled.bin").getRecords().get(0);
		assertEquals("pooled.bin", record.getFileName());
		byte[] store = new byte[3000];
		assertEquals(3000, client.download("pooled.bin", store));
		assertArrayEquals(content, store);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.download("pooled.bin", out);
		assertArrayEquals(content, out.toByteArray());
		store = new byte[3000];
		// The handler fills the given array as the download target.
		client.download("pooled.bin", new BytesDownloadStreamHandler(store));
		assertArrayEquals(content, store);
	}

	@Test
	void uploadAfterSectionDownloadStartsAtZero() throws Exception {
		remoteFile("before.bin", 70000);
		client.download("before.bin", local.resolve("before.bin").toString());
		// The upload must start at byte 0 even after transfers that began at section offsets, or
		// "multi" would not arrive whole.
		client.upload("after.txt", new ByteArrayInputStream("multi".getBytes()));
		assertEquals("multi", new String(remoteBytes("after.txt")));
	}

	@Test
	void interruptedDownloadResumes() throws Exception {
		byte[] content = remoteFile("resumed.bin", 3000000);
		// Progress events come from several threads, so new bytes are summed in an AtomicLong;
		// past 300000 the client is interrupted once.
		final AtomicLong received = new AtomicLong();
		client.addTransferListener(new TransferStatusListenerIfc() {
			public void statusUpdated(TransferEventIfc e) {
				if (received.addAndGet(e.getNewBytes()) > 300000 && !client.isInterrupted()) {
					client.interrupt();
				}
			}

			public void transferFinished(TransferEventIfc e) {
			}

			public void transferInterrupted(TransferEventIfc e) {
			}
		});
		File target = local.resolve("resumed.bin").toFile();
		// An interrupted download returns without throwing; the target name is absent, but one
		// file, the partial one, remains.
		client.download("resumed.bin", target.getPath());
		assertFalse(target.exists());
		assertEquals(1, local.toFile().list().length);
		// Long.MIN_VALUE keeps the sum far below 300000, so the second run is never interrupted.
		received.set(Long.MIN_VALUE);
		client.download("resumed.bin", target.getPath());
		// The second run completes the file and leaves nothing else in the folder.
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		assertEquals(1, local.toFile().list().length);
	}

	@Test
	void interruptBeforeADownloadDoesNotStopIt() throws Exception {
		byte[] content = remoteFile("later.bin", 70000);
		// An interrupt made while idle must not stop the next download.
		client.interrupt();
		File target = local.resolve("later.bin").toFile();
		client.download("later.bin", target.getPath());
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
	}

	@Test
	void failedDownloadEndsAndClosesItsPartialFile() throws Exception {
		remoteFile("stopped.bin", 3000000);
		// Here the caller thread itself is interrupted after 100000 bytes; compareAndSet lets only
		// the first such event do it.
		final Thread caller = Thread.currentThread();
		final AtomicBoolean stopped = new AtomicBoolean();
		client.addTransferListener(new TransferStatusListenerIfc() {
			public void statusUpdated(TransferEventIfc e) {
				if (e.getTransferedBytes() > 100000 && stopped.compareAndSet(false, true)) {
					caller.interrupt();
				}
			}

			public void transferFinished(TransferEventIfc e) {
			}

			public void transferInterrupted(TransferEventIfc e) {
			}
		});
		assertThrows(DownloadException.class,
				() -> client.download("stopped.bin", local.resolve("stopped.bin").toString()));
		// Clears the test thread's interrupt flag so later blocking calls in this test work.
		Thread.interrupted();
		File[] partial = local.toFile().listFiles();
		assertEquals(1, partial.length);
		// The partial file stays, but nothing holds it open.
		assertEquals(0, openHandles(partial[0]));

		// A section that fails each time, here for a file removed after its date was read.
		remoteFile("gone.bin", 70000);
		client.addClientMessageListener(new ClientMessageListenerIfc() {
			public void messageSent(SendMessageEventIfc event) {
			}

			public void messageRecived(RecivedMessageEventIfc event) {
				// The received event still gives the command it answers; deleting the file on the
				// reply to "mdtm gone.bin" lets the date query succeed and makes each section's
				// transfer fail with 550.
				if ("mdtm gone.bin".equals(event.getSendMessage())) {
					new File(home, "gone.bin").delete();
				}
			}
		});
		// The 30 s limit fails the test if sections are retried endlessly; the exception's cause
		// must carry the 550 reply.
		DownloadException failed = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertThrows(
				DownloadException.class, () -> client.download("gone.bin", local.resolve("gone.bin").toString())));
		assertTrue(failed.getCause().getMessage().contains("550"));
		// Only names starting with gone.bin are taken, since the partial file of stopped.bin is
		// still in the folder.
		partial = local.toFile().listFiles((dir, name) -> name.startsWith("gone.bin"));
		assertEquals(1, partial.length);
		assertEquals(0, openHandles(partial[0]));
	}

	@Test
	void loginAgainKeepsOneLiveClientInThePool() throws Exception {
		remoteFile("pool.bin", 70000);
		// A pause in each task's first event makes the sections overlap, so three clients are pooled.
		final Set paused = Collections.synchronizedSet(new HashSet());
		client.addTransferListener(new TransferStatusListenerIfc() {
			public void statusUpdated(TransferEventIfc e) {
				if (paused.add(Thread.currentThread())) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
				}
			}

			public void transferFinished(TransferEventIfc e) {
			}

			public void transferInterrupted(TransferEventIfc e) {
			}
		});
		client.download("pool.bin", local.resolve("pool.bin").toString());
		// Three distinct threads reported progress.
		assertEquals(3, paused.size());
		final int[] noops = new int[1];
		client.addClientMessageListener(new ClientMessageListenerIfc() {
			public void messageSent(SendMessageEventIfc event) {
				if ("NOOP".equals(event.getSendMessage())) {
					noops[0]++;
				}
			}

			public void messageRecived(RecivedMessageEventIfc event) {
			}
		});
		// Connecting and logging in twice, with no disconnect between, must still send each NOOP
		// once, so exactly two in total.
		client.disconnect();
		assertTrue(client.connect("127.0.0.1", port));
		assertTrue(client.login(USER, PASSWORD));
		client.execute("NOOP");
		assertTrue(client.connect("127.0.0.1", port));
		assertTrue(client.login(USER, PASSWORD));
		client.execute("NOOP");
		assertEquals(2, noops[0]);
	}
}
