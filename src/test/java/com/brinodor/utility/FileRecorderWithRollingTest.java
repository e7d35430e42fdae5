package com.brinodor.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.RecordType;
import com.gifork.commons.playback.proxies.PlaybackProxy;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FileRecorderWithRollingTest {

	/** DAY_REC_NUMBER * 24 * 60 / DELTA_SNAPSHOT_MINUTE with the default settings */
	private static final int MAX_BACKUP_FILES = 1 * 24 * 60 / 30;

	/** Deletes the recordings that an earlier run left. */
	static void deleteRecordings() throws IOException {
		if (Files.exists(Path.of("RecordsBB"))) {
			try (Stream<Path> paths = Files.walk(Path.of("RecordsBB"))) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	@BeforeEach
	void setUp() throws IOException {
		deleteRecordings();
	}

	/** Every object of the recordings of that prefix, the files taken in the order of their names (their time). */
	static List<Object> readAll(String prefix) throws IOException, ClassNotFoundException {
		File[] files = new File("RecordsBB").listFiles((dir, name) -> name.startsWith(prefix + "_"));
		Arrays.sort(files);
		List<Object> objects = new ArrayList<>();
		for (File file : files) {
			try (PlaybackProxy in = new PlaybackProxy(file)) {
				while (true) {
					objects.add(in.readObject());
				}
			} catch (EOFException e) {
				// end of this file
			}
		}
		return objects;
	}

	private static String text(Object record) {
		return new String(((Record) record).getPayload());
	}

	@Test
	void recordsComeBackInOrderAndARolledFileStartsWithTheHeader() throws Exception {
		FileRecorderWithRolling recorder = new FileRecorderWithRolling("rolling");
		recorder.writeObject(new Record(RecordType.HDI, "one".getBytes(), 3));
		recorder.writeObject(new Record(RecordType.CDB, "two".getBytes(), 3));
		recorder.setHeader(new Record(RecordType.CFG, "header".getBytes(), 6));
		recorder.setRollFileBeforeNextRecord(true);
		recorder.writeObject(new Record(RecordType.TPC, "three".getBytes(), 5));
		recorder.writeObject(new Record(RecordType.TRK, "four".getBytes(), 4));
		recorder.close();

		// a roll within the same minute appends to the file of that name: the stream still reads back whole
		assertEquals(List.of("one", "two", "header", "three", "four"), readAll("rolling").stream().map(FileRecorderWithRollingTest::text).toList());
	}

	@Test
	void aRollDeletesTheOldestRecordingOnlyOnceTheRetentionIsFull() throws Exception {
		Path oldest = oldRecordings("full", MAX_BACKUP_FILES);
		new FileRecorderWithRolling("full");
		assertFalse(Files.exists(oldest));
		assertTrue(Files.exists(Path.of("RecordsBB", "full_old1.bin")));

		Path kept = oldRecordings("room", MAX_BACKUP_FILES - 1);
		new FileRecorderWithRolling("room");
		assertTrue(Files.exists(kept));
	}

	/** count recordings of the prefix, the first one older than the others */
	private static Path oldRecordings(String prefix, int count) throws Exception {
		Files.createDirectories(Path.of("RecordsBB"));
		Path oldest = Files.createFile(Path.of("RecordsBB", prefix + "_old0.bin"));
		Files.setLastModifiedTime(oldest, FileTime.fromMillis(System.currentTimeMillis() - 3_600_000));
		Thread.sleep(50);
		for (int i = 1; i < count; i++) {
			Files.createFile(Path.of("RecordsBB", prefix + "_old" + i + ".bin"));
		}
		return oldest;
	}
}
