/*
 * Drives the Player end to end: a recording is written to disk, the server socket is started, and
 * the window is built on the FX thread as start() builds it. The tests then press its buttons and
 * read its controls through onFx. The @Order numbers matter, because each test leaves the window,
 * the TCP receiver and the UDP sockets in the state the next one needs: opened, loaded, connected,
 * then restore, play, pause and stop. The folder chooser is a separate window that lookup cannot
 * reach, so xdotool finds it by its title and types into it, which needs a display.
 */
package com.brinodor.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinodor.application.PlayerFunc;
import com.brinodor.infrastructure.ArgumentManager;
import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.RecordType;
import com.gifork.commons.playback.proxies.RecordingProxy;

import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Player's window, started as Player.main starts it, driven through its buttons; the folder chooser through xdotool.
 * A receiver on this machine takes the replay.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerTest {

	/**
	 * Title that xdotool searches for; it has to match the title the Player gives its chooser.
	 */
	private static final String CHOOSER_TITLE = "Seleziona una directory";
	/**
	 * Gap between the creation times of consecutive data records; the play test measures the
	 * replay against it.
	 */
	private static final long GAP_MILLIS = 300;

	/**
	 * Absolute, because the path is typed into the chooser as text.
	 */
	private static final Path FOLDER = Path.of("player-recording").toAbsolutePath();
	private static Stage stage;
	private static Socket receiver;
	private static ObjectInputStream received;
	/**
	 * UDP receivers opened in the connect test and kept open for the play tests; datagram picks
	 * one by its local port.
	 */
	private static final List<DatagramSocket> datagrams = new ArrayList<>();

	@BeforeAll
	static void startPlayer() throws Exception {
		writeRecording();
		ArgumentManager.init(new String[] {"--prj", "4F"});
		PlayerFunc.getInstance().startServerSocket();
		// Starts the JavaFX toolkit, which can be done only once per JVM; the startup runnable has
		// nothing to do.
		Platform.startup(() -> {});
		// The stage has to be created on the FX thread; onFx also makes the setup wait until
		// start() has returned.
		onFx(() -> {
			stage = new Stage();
			new Player().start(stage);
			return null;
		});
	}

	/** A snapshot with its configuration, and data records GAP_MILLIS apart. */
	private static void writeRecording() throws Exception {
		// Files from an earlier run are deleted so the folder holds only this recording and
		// notes.txt.
		Files.createDirectories(FOLDER);
		try (Stream<Path> old = Files.list(FOLDER)) {
			old.forEach(path -> path.toFile().delete());
		}
		// The snapshot places the configuration between a property and a map record; the load test
		// expects only PROPERTY and SNET_MAP in the snapshot list, and restore sends CFG ahead of
		// them.
		RecordingProxy snapshot = new RecordingProxy(FOLDER.resolve("snapshot_20260101_1200.bin").toFile());
		snapshot.writeObject(record(RecordType.PROPERTY, "{\"p\":1}"));
		snapshot.writeObject(record(RecordType.CFG, "{\"cfg\":1}"));
		snapshot.writeObject(record(RecordType.SNET_MAP, "{\"m\":1}"));
		snapshot.close();
		RecordingProxy data = new RecordingProxy(FOLDER.resolve("data_20260101_1200.bin").toFile());
		// Seven records: TCA, TRK and TCT later arrive as datagrams, the rest over TCP.
		String[][] records = {{"TPC", "{\"t\":1,\"u\":2}"}, {"HDI", "h1"}, {"TCA", "tca"}, {"CDB", "cdb"}, {"TRK", "trk"}, {"HDI", "h2"}, {"TCT", "tct"}};
		for (String[] rec : records) {
			data.writeObject(record(RecordType.valueOf(rec[0]), rec[1]));
			// A Record takes its time when it is created, so this sleep puts at least GAP_MILLIS
			// between consecutive records, and those are the gaps that the replay reproduces.
			Thread.sleep(GAP_MILLIS);
		}
		data.close();
		// A file that is not a recording; the open test still sees only one entry, so it has to be
		// skipped.
		Files.createFile(FOLDER.resolve("notes.txt"));
	}

	private static Record record(RecordType type, String payload) {
		return new Record(type, payload.getBytes(), payload.length());
	}

	/**
	 * Runs the task on the FX thread and blocks the caller for up to 20 s; an exception from the
	 * task comes back wrapped in ExecutionException, and a slower task ends in TimeoutException.
	 */
	private static <T> T onFx(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(20, TimeUnit.SECONDS);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Node> T node(String id) {
		return (T) stage.getScene().lookup("#" + id);
	}

	private static void click(String button) throws Exception {
		onFx(() -> {
			((Button) node(button)).fire();
			return null;
		});
	}

	private static boolean disabled(String button) throws Exception {
		return onFx(() -> node(button).isDisabled());
	}

	/**
	 * Error output is merged into the returned text, which is trimmed; a run that lasts over 20 s
	 * fails the test.
	 */
	private static String xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("xdotool"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		assertTrue(process.waitFor(20, TimeUnit.SECONDS), "xdotool " + command);
		return new String(process.getInputStream().readAllBytes()).trim();
	}

	/** Presses Open, then chooses the folder in the chooser, or cancels it when the folder is null; waits until it is closed. */
	private static void useChooser(Path folder) throws Exception {
		// Not onFx: the handler opens the chooser and does not return until the chooser is closed,
		// so waiting on it here would block before any key is sent.
		Platform.runLater(() -> ((Button) node("openFileButton")).fire());
		// --sync waits until a window with this title exists; the first id that is printed is
		// used.
		String window = xdotool("search", "--sync", "--name", CHOOSER_TITLE).split("\n")[0];
		xdotool("windowfocus", "--sync", window, "sleep", "0.5");
		if (folder == null) {
			xdotool("key", "Escape");
		} else {
			// from the home folder (the chooser starts in "Recent", where a typed location is not taken), type the location
			xdotool("key", "alt+Home", "sleep", "0.5", "key", "ctrl+l", "sleep", "0.3");
			xdotool("type", folder + "/");
			xdotool("key", "Return");
		}
		// Polls for at most 10 s (100 × 100 ms) until no window with the title is left.
		for (int i = 0; i < 100 && !xdotool("search", "--name", CHOOSER_TITLE).isEmpty(); i++) {
			Thread.sleep(100);
		}
		// An empty task queued behind the button's handler runs only after that handler has
		// returned, so the chosen folder has been handled when this call returns.
		onFx(() -> null);
	}

	/** The next TCP record's type and payload. */
	private static String receiveText() throws Exception {
		// readObject blocks for at most the receiver's 10 s timeout, which the connect test sets.
		Record rec = (Record) received.readObject();
		return rec.getType() + " " + new String(rec.getPayload(), 0, rec.getLength());
	}

	/** The next datagram on the port, as text. */
	private static String datagram(int port) throws Exception {
		DatagramSocket socket = datagrams.stream().filter(s -> s.getLocalPort() == port).findFirst().orElseThrow();
		// A 100-byte buffer is enough for these payloads; a longer datagram would be cut short.
		DatagramPacket packet = new DatagramPacket(new byte[100], 100);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength());
	}

	@Test
	@Order(1)
	void startOpensTheWindowWithOnlyOpenEnabled() throws Exception {
		assertEquals("Player", stage.getTitle());
		assertEquals(1, stage.getIcons().size());
		assertTrue(stage.isShowing());
		assertTrue(stage.getScene().getRoot() instanceof Region);
		// Before a folder is opened, Open is the only one of the seven buttons that is enabled.
		assertFalse(disabled("openFileButton"));
		for (String button : List.of("loadFileButton", "connectFileButton", "restoreButton", "playButton", "pauseButton", "stopButton")) {
			assertTrue(disabled(button), button);
		}
	}

	@Test
	@Order(2)
	void openListsTheRecordingsOfTheChosenFolderAndACancelKeepsThem() throws Exception {
		useChooser(FOLDER);
		// The snapshot_ and data_ files share the text after their prefix, so the pair appears as
		// one entry.
		assertEquals(List.of("20260101_1200"), onFx(() -> List.copyOf(PlayerTest.<ComboBox<String>>node("comboItem").getItems())));
		assertFalse(disabled("loadFileButton"));

		// Escape cancels the chooser, and the list must stay as it was.
		useChooser(null);
		assertEquals(List.of("20260101_1200"), onFx(() -> List.copyOf(PlayerTest.<ComboBox<String>>node("comboItem").getItems())));
	}

	@Test
	@Order(3)
	void loadShowsTheRecordsAndTheSelectedRecordsPayload() throws Exception {
		click("loadFileButton");
		// Load reads both files of the entry; CFG is not among the snapshot records.
		assertEquals(List.of("TPC", "HDI", "TCA", "CDB", "TRK", "HDI", "TCT"),
				onFx(() -> PlayerTest.<ListView<Record>>node("dataRecords").getItems().stream().map(rec -> rec.getType().name()).toList()));
		assertEquals(List.of("PROPERTY", "SNET_MAP"),
				onFx(() -> PlayerTest.<ListView<Record>>node("snapshotRecords").getItems().stream().map(rec -> rec.getType().name()).toList()));
		// The slider maximum is the number of data records, 7.
		assertEquals(7.0, onFx(() -> PlayerTest.<Slider>node("slider").getMax()));
		assertFalse(disabled("connectFileButton"));

		// the first data record is selected: its JSON indented, its length, its type and time in the list
		String json = onFx(() -> PlayerTest.<TextArea>node("simpleTextArea").getText());
		// Indentation of four spaces, with each key on its own line.
		assertTrue(json.contains("\n    \"t\": 1") && json.contains("\n    \"u\": 2"), json);
		// {"t":1,"u":2} is 13 bytes long.
		assertEquals("13", onFx(() -> PlayerTest.<Label>node("recordLength").getText()));
		List<String> cell = onFx(() -> ((HBox) node("dataRecords").lookup(".list-cell").lookup("HBox")).getChildren().stream()
				.map(label -> ((Label) label).getText()).toList());
		Record first = onFx(() -> PlayerTest.<ListView<Record>>node("dataRecords").getItems().get(0));
		// The cell shows the type and the raw time field, in nanoseconds.
		assertEquals(List.of("TPC", String.valueOf(first.getTime())), cell);

		onFx(() -> {
			PlayerTest.<ListView<Record>>node("dataRecords").getSelectionModel().select(1);
			return null;
		});
		// h1 is not JSON and is expected as 6831, which is its two bytes in hexadecimal (0x68,
		// 0x31).
		assertEquals("6831", onFx(() -> PlayerTest.<TextArea>node("simpleTextArea").getText()));
	}

	@Test
	@Order(4)
	void connectAcceptsTheReceiverAndEnablesThePlayback() throws Exception {
		// The sockets are opened before Connect so that no datagram is lost; the play test expects
		// TCA on 6265, TCT on 6275 and TRK on 6285.
		for (int port : new int[] {6265, 6275, 6285}) {
			DatagramSocket socket = new DatagramSocket(port);
			socket.setSoTimeout(10_000);
			datagrams.add(socket);
		}
		// The connection is made before Connect is pressed, so it is waiting to be accepted.
		receiver = new Socket("localhost", 16116);
		receiver.setSoTimeout(10_000);
		click("connectFileButton");
		// Created only after the click, because this constructor blocks until it reads the stream
		// header that the Player writes once it is connected.
		received = new ObjectInputStream(receiver.getInputStream());
		for (String button : List.of("restoreButton", "playButton", "pauseButton", "stopButton")) {
			assertFalse(disabled(button), button);
		}
	}

	@Test
	@Order(5)
	void restoreSendsTheConfigurationThenTheSnapshot() throws Exception {
		click("restoreButton");
		// CFG comes first, then the snapshot records in file order.
		assertEquals("CFG {\"cfg\":1}", receiveText());
		assertEquals("PROPERTY {\"p\":1}", receiveText());
		assertEquals("SNET_MAP {\"m\":1}", receiveText());
	}

	@Test
	@Order(6)
	void pauseDuringRestoreKeepsTheRestForTheNextRestore() throws Exception {
		Set<String> snapshot = new HashSet<>(List.of("PROPERTY {\"p\":1}", "SNET_MAP {\"m\":1}"));
		for (int i = 0; i < 40; i++) {
			// 40 extra records make the restore long enough for Pause to arrive partway through;
			// snapshotRecords is the Player's own list, changed directly, so 42 records are
			// expected in all.
			PlayerFunc.getInstance().snapshotRecords.add(record(RecordType.PROPERTY, "{\"n\":" + i + "}"));
			snapshot.add("PROPERTY {\"n\":" + i + "}");
		}
		click("restoreButton");
		assertEquals("CFG {\"cfg\":1}", receiveText());
		Set<String> restored = new HashSet<>(List.of(receiveText(), receiveText()));
		click("pauseButton");
		// Gives the restore time to notice the pause before the next click.
		Thread.sleep(200);
		click("restoreButton");
		// what went out before the pause was seen, then the configuration again and the rest, each once
		for (String next = receiveText(); !next.startsWith("CFG"); next = receiveText()) {
			restored.add(next);
		}
		while (restored.size() < snapshot.size()) {
			// add returns false for a duplicate, so a record sent twice fails here; the loop ends
			// once all 42 have been seen.
			assertTrue(restored.add(receiveText()));
		}
		assertEquals(snapshot, restored);
	}

	@Test
	@Order(7)
	void playSendsTheDataAtTheRecordedGapsDividedByTheSpeed() throws Exception {
		// a restore paused before anything was played: Play starts the playback
		click("restoreButton");
		assertEquals("CFG {\"cfg\":1}", receiveText());
		click("pauseButton");
		Thread.sleep(200);
		onFx(() -> {
			// Speed 2 halves each recorded gap.
			PlayerTest.<Spinner<Integer>>node("speed").getValueFactory().setValue(2);
			return null;
		});
		click("playButton");
		long start = System.nanoTime();
		// after the snapshot records that went out before the pause was seen
		String first = receiveText();
		// Snapshot records that were already going out before the pause was noticed arrive ahead
		// of the data.
		while (first.startsWith("PROPERTY") || first.startsWith("SNET_MAP")) {
			first = receiveText();
		}
		assertEquals("TPC {\"t\":1,\"u\":2}", first);
		assertEquals("HDI h1", receiveText());
		// TCA arrives as a bare datagram on 6265 that carries only its payload.
		assertEquals("tca", datagram(6265));
		assertEquals("CDB cdb", receiveText());
		assertEquals("trk", datagram(6285));
		assertEquals("HDI h2", receiveText());
		assertEquals("tct", datagram(6275));
		// Six gaps of 300 ms at speed 2 take 900 ms, with 50 ms of slack allowed below; the upper
		// bound of 1800 ms, the time at speed 1, shows that the speed was applied.
		long elapsedMillis = (System.nanoTime() - start) / 1_000_000;
		// six gaps of GAP_MILLIS at speed 2
		assertTrue(elapsedMillis >= 6 * GAP_MILLIS / 2 - 50 && elapsedMillis < 6 * GAP_MILLIS, "took " + elapsedMillis + " ms");
	}

	@Test
	@Order(8)
	void pauseThenPlayGoesOnAndStopThenPlayStartsAgain() throws Exception {
		// The previous run has finished, so Play starts again from the first data record.
		click("playButton");
		assertEquals("TPC {\"t\":1,\"u\":2}", receiveText());
		click("pauseButton");
		// the record that was being waited for still goes out
		assertEquals("HDI h1", receiveText());
		// During these 600 ms of pause nothing new may go out; after Play the next record is tca.
		Thread.sleep(2 * GAP_MILLIS);
		click("playButton");
		assertEquals("tca", datagram(6265));
		assertEquals("CDB cdb", receiveText());

		// Stop, then Play, starts over from the first record.
		click("stopButton");
		Thread.sleep(2 * GAP_MILLIS);
		click("playButton");
		String next = receiveText();
		// the record that was being waited for when Stop came may still go out first
		assertEquals("TPC {\"t\":1,\"u\":2}", next.equals("HDI h2") ? receiveText() : next);
	}
}
