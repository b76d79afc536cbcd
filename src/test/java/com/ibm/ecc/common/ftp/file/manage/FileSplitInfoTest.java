/*
 * Tests FileSplitInfo, which divides a local file of a given size into sections. The tests check
 * section sizes and offsets, reads bounded by what a section holds, reopening a file to continue
 * its sections, and refusal of a file without split info.
 */
package com.ibm.ecc.common.ftp.file.manage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSplitInfoTest {

	@TempDir
	Path dir;

	@Test
	void sectionsAreNoSmallerThan20KB() throws Exception {
		// 10000 bytes is below the 20 KB minimum, so there is one section of all 10000 bytes
		// although three were asked for.
		FileSplitInfo small = FileSplitInfo.createNewInfo(dir.resolve("small").toFile(), 3, 10000);
		assertEquals(1, small.getFileSectionNum());
		assertEquals(10000, small.getFileSection(0).getSize());
		small.close();

		FileSplitInfo large = FileSplitInfo.createNewInfo(dir.resolve("large").toFile(), 3, 70000);
		assertEquals(3, large.getFileSectionNum());
		// 70000 / 3 = 23333 with the remainder dropped, so the second section starts at 23333 and
		// the last takes 70000 - 2 * 23333 = 23334.
		assertEquals(23333, large.getFileSection(1).getOffset());
		assertEquals(23333, large.getFileSection(1).getSize());
		assertEquals(23334, large.getFileSection(2).getSize());
		large.close();

		File empty = dir.resolve("empty").toFile();
		// A zero size still gives one section, already full; after truncatToRawSize and close the
		// file is 0 bytes long.
		FileSplitInfo none = FileSplitInfo.createNewInfo(empty, 3, 0);
		assertEquals(1, none.getFileSectionNum());
		assertTrue(none.isFull());
		none.truncatToRawSize();
		none.close();
		assertEquals(0, empty.length());
	}

	@Test
	void readsStopAtTheBytesASectionHolds() throws Exception {
		byte[] data = new byte[1000];
		new Random(2).nextBytes(data);
		File file = dir.resolve("read").toFile();
		FileSplitInfo info = FileSplitInfo.createNewInfo(file, 3, 70000);
		FileSectionIfc second = info.getFileSection(1);
		second.write(data);
		byte[] back = new byte[600];
		// Reads stop at the 1000 bytes written: 600, then the other 400, then 0 once nothing
		// written is left.
		assertEquals(600, second.read(back));
		assertArrayEquals(Arrays.copyOf(data, 600), back);
		assertEquals(400, second.read(back));
		assertArrayEquals(Arrays.copyOfRange(data, 600, 1000), Arrays.copyOf(back, 400));
		assertEquals(0, second.read(back));

		// A file cut short on disk ends the read of a later section.
		info.getFileSection(2).write(data);
		try (RandomAccessFile cut = new RandomAccessFile(file, "rw")) {
			// Cutting the file at the third section's offset removes its bytes from disk, so its
			// read returns -1, not 0.
			cut.setLength(info.getFileSection(2).getOffset());
		}
		assertEquals(-1, info.getFileSection(2).read(back));
		info.close();
	}

	@Test
	void reopenedFileKeepsItsSectionsAndTakesTheRest() throws Exception {
		byte[] data = new byte[50000];
		new Random(1).nextBytes(data);
		File file = dir.resolve("part").toFile();
		// With sections of at least 20480 bytes, the first two take 20480 each and the third the
		// remaining 9040; 1000 bytes go into the second before closing.
		FileSplitInfo info = FileSplitInfo.createNewInfo(file, 3, data.length);
		info.getFileSection(1).write(data, 20480, 1000);
		info.close();

		info = FileSplitInfo.getFromFile(file);
		assertEquals(3, info.getFileSectionNum());
		FileSectionIfc second = info.getFileSection(1);
		assertEquals(20480, second.getOffset());
		// The reopened info keeps the second section's 1000 written bytes as its position.
		assertEquals(1000, second.getPos());
		assertEquals(20480, second.getSize());
		for (int i = 0; i < 3; i++) {
			FileSectionIfc section = info.getFileSection(i);
			// Each section is filled from where its writing stopped to its end.
			section.write(data, (int) (section.getOffset() + section.getPos()),
					(int) (section.getSize() - section.getPos()));
		}
		assertTrue(info.isFull());
		byte[] back = new byte[20480];
		// The read starts at the section's start, not at its write position.
		assertEquals(20480, second.read(back));
		assertArrayEquals(Arrays.copyOfRange(data, 20480, 40960), back);
		info.truncatToRawSize();
		info.close();
		// After truncation only the 50000 data bytes remain.
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}

	@Test
	void fileWithoutSplitInfoIsRefused() throws Exception {
		File plain = dir.resolve("plain").toFile();
		Files.write(plain.toPath(), "no split info here".getBytes());
		// A file with no stored split info cannot be reopened and gives an IOException.
		assertThrows(IOException.class, () -> FileSplitInfo.getFromFile(plain));
	}
}
