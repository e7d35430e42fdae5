/*
 * Tests FileRecorderWithRolling against the RecordsBB folder: records written around a roll read
 * back in order, with the header between them, and creating a recorder deletes the oldest
 * recording of its prefix only when the retention count has already been reached. setUp empties
 * the folder before each test, so file counts start at zero.
 */
package com.brinodor.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinodor.RecordingFiles;
import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.RecordType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FileRecorderWithRollingTest {

	/** DAY_REC_NUMBER * 24 * 60 / DELTA_SNAPSHOT_MINUTE with the default settings */
	private static final int MAX_BACKUP_FILES = 1 * 24 * 60 / 30;

	@BeforeEach
	void setUp() throws Exception {
		RecordingFiles.deleteAll();
	}

	@Test
	void recordsComeBackInOrderAndARolledFileStartsWithTheHeader() throws Exception {
		FileRecorderWithRolling recorder = new FileRecorderWithRolling("rolling");
		recorder.writeObject(new Record(RecordType.HDI, "one".getBytes(), 3));
		recorder.writeObject(new Record(RecordType.CDB, "two".getBytes(), 3));
		recorder.setHeader(new Record(RecordType.CFG, "header".getBytes(), 6));
		recorder.setRollFileBeforeNextRecord(true);
		// The roll flag makes the header be written just before this record.
		recorder.writeObject(new Record(RecordType.TPC, "three".getBytes(), 5));
		recorder.writeObject(new Record(RecordType.TRK, "four".getBytes(), 4));
		recorder.close();

		// a roll within the same minute appends to the file of that name: the stream still reads back whole
		assertEquals(List.of("one", "two", "header", "three", "four"), RecordingFiles.read("rolling").stream().map(RecordingFiles::text).toList());
	}

	@Test
	void aRollDeletesTheOldestRecordingOnlyOnceTheRetentionIsFull() throws Exception {
		// MAX_BACKUP_FILES is 1 × 24 × 60 / 30 = 48; with 48 files present, creating a recorder
		// deletes _old0, the oldest, and keeps _old1.
		Path oldest = oldRecordings("full", MAX_BACKUP_FILES);
		new FileRecorderWithRolling("full");
		assertFalse(Files.exists(oldest));
		assertTrue(Files.exists(RecordingFiles.FOLDER.resolve("full_old1.bin")));

		// With one file fewer, 47, no file is deleted.
		Path kept = oldRecordings("room", MAX_BACKUP_FILES - 1);
		new FileRecorderWithRolling("room");
		assertTrue(Files.exists(kept));
	}

	/** count recordings of the prefix, the first one older than the others */
	private static Path oldRecordings(String prefix, int count) throws Exception {
		Files.createDirectories(RecordingFiles.FOLDER);
		Path oldest = Files.createFile(RecordingFiles.FOLDER.resolve(prefix + "_old0.bin"));
		// Set an hour back so that this file is clearly the oldest by modification time.
		Files.setLastModifiedTime(oldest, FileTime.fromMillis(System.currentTimeMillis() - 3_600_000));
		Thread.sleep(50);
		for (int i = 1; i < count; i++) {
			Files.createFile(RecordingFiles.FOLDER.resolve(prefix + "_old" + i + ".bin"));
		}
		return oldest;
	}
}
