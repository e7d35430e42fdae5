/*
 * Tests the Recorder plug-in the way its host uses it: one init() in the shared setup, then the
 * RECORDING_ services run by name through ServiceExecuter, messages pushed into the two extensions
 * it returns, and the files read back from RecordsBB. The Recorder state is static and shared by
 * tests that have no fixed order, so each test uses its own payload marker (c-, d-, s-) and
 * RecordingFiles.await filters on it, keeping other tests' records out of its counts.
 */
package com.brinodor.application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.pluginService.ServiceExecuter.DataExchangeExtension;
import application.pluginService.ServiceExecuter.ServiceExecuter;

import com.brinodor.RecordingFiles;
import com.brinodor.extensions.DataExchangeRecorderExtension;
import com.brinodor.extensions.DataExchangeSnapShotExtension;
import com.brinodor.infrastructure.plugins.interfaces.IExtension;
import com.brinodor.services.RecorderService;
import com.brinodor.services.RecorderService.RecorderCommands;
import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.RecordType;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Recorder plug-in as its host joins it: init(), then the services by name and the extensions it hands out. */
class RecorderPluginTest {

	private static DataExchangeExtension dataExtension;
	private static DataExchangeExtension snapshotExtension;

	@BeforeAll
	static void loadPlugin() throws Exception {
		// Old recordings are removed first, so await counts only records written in this run.
		RecordingFiles.deleteAll();
		RecorderEntryPoint plugin = new RecorderEntryPoint();
		// init() must come before the services are used, because ExecuteService throws
		// IllegalArgumentException for a name that is not registered.
		plugin.init();
		List<IExtension> extensions = plugin.getExtensions();
		// The casts depend on the order of the list: index 0 must be the data recorder and index 1
		// the snapshot extension, as the first test checks.
		dataExtension = (DataExchangeExtension) extensions.get(0);
		snapshotExtension = (DataExchangeExtension) extensions.get(1);
	}

	private static void service(String name) {
		ServiceExecuter.getInstance().ExecuteService(name, null);
	}

	@Test
	void pluginHandsOutBothExtensionsAndRegistersTheFiveServices() {
		assertTrue(dataExtension instanceof DataExchangeRecorderExtension);
		assertTrue(snapshotExtension instanceof DataExchangeSnapShotExtension);
		// An unregistered name would throw, so reaching the assertion shows that all five are
		// registered; STOP and CLEAR run last and leave the state STOPPED.
		for (String name : List.of("RECORDING_START", "RECORDING_PAUSE", "RECORDING_RESUME", "RECORDING_STOP", "RECORDING_CLEAR")) {
			service(name);
		}
		assertEquals(Recorder.RecorderState.STOPPED, Recorder.getState());
	}

	@Test
	void servicesControlTheRecordingAndAStartAfterAStopRecordsAgain() throws Exception {
		service("RECORDING_START");
		dataExtension.messageIn("c-started");
		service("RECORDING_PAUSE");
		assertEquals(Recorder.RecorderState.PAUSED, Recorder.getState());
		// It is sent while paused, so the recording is not expected to contain it.
		dataExtension.messageIn("c-paused");
		service("RECORDING_RESUME");
		dataExtension.messageIn("c-resumed");
		// A CLEAR during recording keeps the current file: both records are still read back after
		// it.
		service("RECORDING_CLEAR");
		assertEquals(List.of("HDI c-started", "HDI c-resumed"), RecordingFiles.await("data", "c-", 2));

		service("RECORDING_STOP");
		assertEquals(Recorder.RecorderState.STOPPED, Recorder.getState());
		// Once recording has stopped, CLEAR removes the whole RecordsBB folder.
		service("RECORDING_CLEAR");
		assertFalse(Files.exists(RecordingFiles.FOLDER));

		service("RECORDING_START");
		dataExtension.messageIn("c-restarted");
		assertEquals(List.of("HDI c-restarted"), RecordingFiles.await("data", "c-", 1));
	}

	@Test
	void eachMessageKindLandsInTheDataRecordingWithItsType() throws Exception {
		dataExtension.messageIn("d-hdi");
		dataExtension.messageIn("d-cdb".getBytes());
		// The length argument cuts the payload: the first 5 bytes of d-tca-cut are recorded as
		// d-tca, and the same holds for TRK and TCT.
		dataExtension.messageInTCA("d-tca-cut".getBytes(), 5);
		dataExtension.messageInTRK("d-trk-cut".getBytes(), 5);
		dataExtension.messageInTCT("d-tct-cut".getBytes(), 5);
		dataExtension.messageInTopic("d-tpc");
		dataExtension.messageInProperty("d-property");
		dataExtension.messageInMapSnet("d-map");
		// Each entry is the record type and then the payload, in sending order: files are read in
		// name order and records in file order.
		assertEquals(List.of("HDI d-hdi", "CDB d-cdb", "TCA d-tca", "TRK d-trk", "TCT d-tct", "TPC d-tpc", "PROPERTY d-property", "SNET_MAP d-map"),
				RecordingFiles.await("data", "d-", 8));
	}

	@Test
	void snapshotRecordingRollsToANewFileStartingWithTheHeader() throws Exception {
		snapshotExtension.startRecording();
		// The header is a CFG record of 8 bytes, the whole of s-header; it is expected to be the
		// first record read back.
		snapshotExtension.rollFile(new Record(RecordType.CFG, "s-header".getBytes(), 8));
		snapshotExtension.messageIn("s-hdi");
		snapshotExtension.messageInTopic("s-tpc");
		// A proxy message is recorded with type CFG, the same type as the header.
		snapshotExtension.messageInProxy("s-proxy");
		snapshotExtension.messageInProperty("s-property");
		snapshotExtension.messageInMapSnet("s-map");
		assertEquals(List.of("CFG s-header", "HDI s-hdi", "TPC s-tpc", "CFG s-proxy", "PROPERTY s-property", "SNET_MAP s-map"),
				RecordingFiles.await("snapshot", "s-", 6));
	}

	@Test
	void recorderServiceRunsTheCommandsAndCompressionRoundTrips() {
		new RecorderService(RecorderCommands.START).execute(null);
		assertEquals(Recorder.RecorderState.STARTED, Recorder.getState());
		new RecorderService(RecorderCommands.PAUSE).execute(null);
		assertEquals(Recorder.RecorderState.PAUSED, Recorder.getState());
		new RecorderService(RecorderCommands.RESUME).execute(null);
		assertEquals(Recorder.RecorderState.STARTED, Recorder.getState());
		new RecorderService(RecorderCommands.STOP).execute(null);
		assertEquals(Recorder.RecorderState.STOPPED, Recorder.getState());
		new RecorderService(RecorderCommands.CLEAR).execute(null);
		assertFalse(Files.exists(RecordingFiles.FOLDER));
		assertEquals("RECORDING_CLEAR", new RecorderService(RecorderCommands.CLEAR).getServiceName());

		byte[] configuration = "{\"configuration\": \"a text that compresses, a text that compresses\"}".getBytes();
		byte[] compressed = RecorderService.compress(configuration);
		assertArrayEquals(configuration, RecorderService.decompress(compressed));
		// an empty or cut short input fails, and does not keep inflating
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			// The preemptive timeout runs the block on another thread and fails it after 5 s, so
			// an inflate loop that never ends on empty or half-length input fails the test instead
			// of hanging it. Both inputs must give null.
			assertNull(RecorderService.decompress(new byte[0]));
			assertNull(RecorderService.decompress(Arrays.copyOf(compressed, compressed.length / 2)));
		});
	}
}
