package com.brinodor;

import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.proxies.PlaybackProxy;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** The recordings that the tests leave in RecordsBB/ of their working directory. */
public final class RecordingFiles {

	public static final Path FOLDER = Path.of("RecordsBB");

	private RecordingFiles() {}

	public static void deleteAll() throws IOException {
		if (Files.exists(FOLDER)) {
			try (Stream<Path> paths = Files.walk(FOLDER)) {
				// Deepest paths come first, so each folder is already empty when its turn comes. A
				// failed delete is ignored.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	/** Every record of the recordings of that prefix, the files taken in the order of their names (their time). */
	public static List<Record> read(String prefix) throws IOException, ClassNotFoundException {
		// The "_" keeps a prefix from matching longer names: "data" takes data_ files, not dataX_
		// ones.
		File[] files = FOLDER.toFile().listFiles((dir, name) -> name.startsWith(prefix + "_"));
		List<Record> records = new ArrayList<>();
		// This is null when the folder does not exist yet, which means there are no recordings.
		if (files == null) {
			return records;
		}
		Arrays.sort(files);
		for (File file : files) {
			try (PlaybackProxy in = new PlaybackProxy(file)) {
				// Only the EOFException at the end of a file stops this loop. Other failures
				// propagate.
				while (true) {
					records.add((Record) in.readObject());
				}
			} catch (EOFException e) {
				// end of this file
			}
		}
		return records;
	}

	/** "TYPE payload" of each record of that prefix whose payload starts with the marker, once count are written (5 s at most). */
	public static List<String> await(String prefix, String marker, int count) throws Exception {
		List<String> found = List.of();
		// This polls at most 50 times, 100 ms apart. Fewer than count after that is still
		// returned, so the caller's assertion shows the shortfall.
		for (int i = 0; i < 50 && found.size() < count; i++) {
			Thread.sleep(100);
			found = read(prefix).stream().filter(record -> text(record).startsWith(marker)).map(record -> record.getType() + " " + text(record)).toList();
		}
		return found;
	}

	public static String text(Record record) {
		return new String(record.getPayload(), 0, record.getLength());
	}
}
