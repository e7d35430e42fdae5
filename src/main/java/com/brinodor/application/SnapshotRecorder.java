/*
 * Records JSON messages and prebuilt records into rolling snapshot files under RecordsBB/ through
 * one shared, static pipeline. Each add method tags a message with a record type and a sequence
 * number from counterProgression and puts it on a buffered queue, whose worker calls
 * manageRecordSnapShot to write it through the rolling file recorder. The state field gates the
 * add methods: topic, proxy and plain-record additions, and file rolls, start recording themselves
 * when stopped, while plain, property and map messages are dropped unless recording has started.
 * stopRecording closes the file, and clearRecording deletes the folder only while stopped.
 */
package com.brinodor.application;

import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.RecordType;
import com.brinodor.infrastructure.threads.BufferedThreads;
import com.brinodor.utility.FileRecorderWithRolling;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

public class SnapshotRecorder {

	public enum RecorderState {
		STARTED, STOPPED, PAUSED;
	}
	
	/**
	 * Starts as STOPPED, so the first topic, proxy or record addition triggers startRecording.
	 */
	private static RecorderState m_currentState = RecorderState.STOPPED;
	
	private static final String RECORDS_FOLDER_BASE = "RecordsBB/";	
	/**
	 * The consumer lambda is manageRecordSnapShot, so every queued record ends up written by
	 * recorderSnapShot.
	 */
	private static BufferedThreads<Record> m_queueSnapShot = new BufferedThreads<Record>(m -> manageRecordSnapShot(m), "SnapshotRecorder", 10);
	static FileRecorderWithRolling recorderSnapShot = new FileRecorderWithRolling("snapshot");	
	/**
	 * Sequence number stamped on queued records; startRecording resets it to 0, and the write
	 * callback advances it as well.
	 */
	private static AtomicLong counterProgression = new AtomicLong(0);
	
	static {
		// Loading the class already starts and unpauses the worker, before any startRecording
		// call.
		if (!m_queueSnapShot.isAlive()) {
			m_queueSnapShot.start();
		}
		
		m_queueSnapShot.setPause(false);

				
	}
	
	public static RecorderState getState() {
		return m_currentState;
	}
	
	public static void addTopicMessage(String jsonMessage) {
		try {
			
			// If starting fails the state stays STOPPED, so the STARTED check below drops the
			// message.
			if(m_currentState == RecorderState.STOPPED) {
				startRecording();
			}
			
			if(m_currentState == RecorderState.STARTED) {
				// The length is the byte count from getBytes with the platform default charset,
				// not the character count.
				m_queueSnapShot.put(new Record(counterProgression.getAndIncrement(), RecordType.TPC, jsonMessage.getBytes(), jsonMessage.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void addMessage(String jsonMessage) {
		try {
			
			// Unlike topic and proxy messages, these never start a recording and are dropped while
			// stopped.
			if(m_currentState == RecorderState.STARTED) {
				m_queueSnapShot.put(new Record(counterProgression.getAndIncrement(), RecordType.HDI, jsonMessage.getBytes(), jsonMessage.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void rollFileAndAddConfigurationHeaderMessage(Record header) {
		if(m_currentState == RecorderState.STOPPED) {
			startRecording();
		}
		
		if(m_currentState == RecorderState.STARTED) {
			// The roll applies to the next written record; a null header leaves the recorder's
			// header untouched.
			recorderSnapShot.setRollFileBeforeNextRecord(true);
			if (header != null) {
				recorderSnapShot.setHeader(header);
			}
		}
	}	
	
	public static void addProxyMessage(String jsonMessage) {
		try {
			
			if(m_currentState == RecorderState.STOPPED) {
				startRecording();
			}
			
			if(m_currentState == RecorderState.STARTED) {
				m_queueSnapShot.put(new Record(counterProgression.getAndIncrement(), RecordType.CFG, jsonMessage.getBytes(), jsonMessage.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}	
	
	public static void startRecording() {
		
		// A fresh start resets numbering, so after stopRecording the next queued record gets 0
		// again; calling it while recording keeps the count running.
		if(!isRecording()) {
			counterProgression.set(0);
			startRecordingRecord();
		}
	}
	
	public static void startRecordingRecord() {
		try {
			// createDirectories does nothing if RecordsBB/ already exists; on IOException the
			// state is left as it was.
			Files.createDirectories(Paths.get(RECORDS_FOLDER_BASE));
			if (!m_queueSnapShot.isAlive()) m_queueSnapShot.start();
			m_queueSnapShot.setPause(false);
			// Set last, so the state only reads STARTED once the folder exists and the worker is
			// running.
			m_currentState = RecorderState.STARTED;		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public static void stopRecording() {
		m_queueSnapShot.setPause(true);
		// After this the add methods queue nothing until a start.
		m_currentState = RecorderState.STOPPED;
		try {
			recorderSnapShot.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public static void clearRecording() {
		try {
			// Runs only when stopped, after stopRecording has closed the file; descending path
			// order puts RecordsBB/a/b before RecordsBB/a, and a missing RecordsBB/ makes
			// Files.walk throw into the catch.
			if(m_currentState == RecorderState.STOPPED) {
				// delete children before their parent directories
				Files.walk(Paths.get(RECORDS_FOLDER_BASE))
			      .map(Path::toFile)
			      .sorted((o1, o2) -> -o1.compareTo(o2))
			      .forEach(File::delete);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isRecording() {
		// A STARTED state with a dead worker counts as not recording, so startRecording will
		// restart the thread.
		return (m_queueSnapShot.isAlive() && m_currentState == RecorderState.STARTED);
	}
	
	private static void manageRecordSnapShot(Record rec) {
		// Runs on the worker for each dequeued record and advances the same counter the add
		// methods use.
		counterProgression.getAndIncrement();
		try {
			recorderSnapShot.writeObject(rec);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Deprecated
	@Override
	protected void finalize() throws Throwable {
		m_queueSnapShot.stop();
	}
	
	/**
	 * Deletes deepest entries first; symbolic links are not descended into, so their targets are
	 * left alone.
	 */
	static void deleteDir(File file) {
	    File[] contents = file.listFiles();
	    if (contents != null) {
	        for (File f : contents) {
	            if (! Files.isSymbolicLink(f.toPath())) {
	                deleteDir(f);
	            }
	        }
	    }
	    file.delete();
	}
	
	public static void addMessageProperty(String ev) {
		try {
			if(m_currentState == RecorderState.STARTED) {
				m_queueSnapShot.put(new Record(counterProgression.getAndIncrement(), RecordType.PROPERTY, ev.getBytes(), ev.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void addMessageInMapSnet(String ev) {
		try {
			if(m_currentState == RecorderState.STARTED) {
				m_queueSnapShot.put(new Record(counterProgression.getAndIncrement(), RecordType.SNET_MAP, ev.getBytes(), ev.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void addRecord(Record record) {
		
		try {
			
			if(m_currentState == RecorderState.STOPPED) {
				startRecording();
			}
			
			if(m_currentState == RecorderState.STARTED) {
				// Prebuilt records are queued as given, without a number from counterProgression.
				m_queueSnapShot.put(record);
			}
		}catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
