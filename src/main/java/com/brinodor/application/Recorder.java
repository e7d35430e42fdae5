/*
 * Records messages into a rolling data file. Each add method wraps its input in a Record of a
 * fixed type and puts it on a buffered queue, whose consumer thread writes it through
 * manageRecordData to recorderData. All state is static, and the consumer starts at class load.
 * The start, pause, resume and stop methods set both the queue's pause flag and m_currentState,
 * which the add methods check before queuing. Only addTopicMessage and addRecord start recording
 * by themselves; the others drop input unless the state is STARTED.
 */
package com.brinodor.application;

import com.gifork.commons.playback.RecordType;
import com.brinodor.infrastructure.threads.BufferedThreads;
import com.brinodor.utility.FileRecorderWithRolling;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

public class Recorder {

	public enum RecorderState {
		STARTED, STOPPED, PAUSED
	}

	private final static String RECORDS_FOLDER_BASE = "RecordsBB/";

	/**
	 * Read by every add method without locking; records offered while PAUSED or STOPPED are
	 * discarded, not buffered.
	 */
	private static RecorderState m_currentState = RecorderState.STOPPED;

	/**
	 * Each queued record is handed to manageRecordData on the DataQueue consumer.
	 */
	private static BufferedThreads<com.gifork.commons.playback.Record> m_queueData = new BufferedThreads<>(m -> manageRecordData(m), "DataQueue", 1);

	static FileRecorderWithRolling recorderData = new FileRecorderWithRolling("data");
	/**
	 * Counts records written since the last startRecording.
	 */
	private static AtomicLong counterProgression = new AtomicLong(0);

	static {
		// Starts the consumer at class load so records can be written as soon as recording begins.
		if (!m_queueData.isAlive())
			m_queueData.start();
		m_queueData.setPause(false);
	}

	public static RecorderState getState() {
		return m_currentState;
	}

	/**
	 * Asks the file recorder to begin a new file before writing the next record.
	 */
	public static void setRollFileBeforeNextRecord() {
		recorderData.setRollFileBeforeNextRecord(true);
	}
	
	/* API REC */

	public static void addTopicMessage(String jsonMessage) {
		try {
			// A topic message while STOPPED starts recording first; while PAUSED it is discarded.
			if (m_currentState == RecorderState.STOPPED) {
				startRecording();
			}
			if (m_currentState == RecorderState.STARTED) {
				// The text becomes bytes in the platform default charset, and the length is that
				// byte count.
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.TPC, jsonMessage.getBytes(), jsonMessage.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void addMessage(String jsonMessage) {
		try {
			if (m_currentState == RecorderState.STARTED) {
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.HDI, jsonMessage.getBytes(), jsonMessage.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void addMessageCDB(byte[] cdbMessage) {
		try {
			if (m_currentState == RecorderState.STARTED) {
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.CDB, cdbMessage, cdbMessage.length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void addMessageDatagramTRK(byte[] dp, int length) {
		try {
			if (m_currentState == RecorderState.STARTED) {
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.TRK, dp, length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void addMessageDatagramTCA(byte[] dp, int length) {
		try {
			if (m_currentState == RecorderState.STARTED) {
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.TCA, dp, length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void addMessageProperty(String ev) {
		try {
			if (m_currentState == RecorderState.STARTED) {
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.PROPERTY, ev.getBytes(), ev.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void addMessageDatagramTCT(byte[] dp, int length) {
		try {
			if (m_currentState == RecorderState.STARTED) {
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.TCT, dp, length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void addMessageDatagramSCA(DatagramPacket dp) {
		try {
			if (m_currentState == RecorderState.STARTED) {
				// The whole packet buffer is stored with a length of zero rather than the received
				// length.
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.SCA, dp.getData(), 0));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void addMessageInMapSnet(String snetMap) {
		try {
			if (m_currentState == RecorderState.STARTED) {
				m_queueData.put(new com.gifork.commons.playback.Record(RecordType.SNET_MAP, snetMap.getBytes(), snetMap.getBytes().length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/* SERVICE PLAYBACK */

	public static void startRecording() {
		// Resets the counter only on a real start; calling this while already recording changes
		// nothing.
		if (isRecording() == false) {
			counterProgression.set(0);
			startRecordingRecord();
		}
	}
	
	public static void startRecordingRecord() {
		try {
			// The records folder is created relative to the working directory before the state
			// becomes STARTED; if that fails the state stays as it was.
			Files.createDirectories(Paths.get(RECORDS_FOLDER_BASE));
			if (!m_queueData.isAlive())
				m_queueData.start();
			m_queueData.setPause(false);
			m_currentState = RecorderState.STARTED;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void stopRecording() {
		// The queue is paused before the file is closed; records offered afterwards are rejected
		// by the state check.
		m_queueData.setPause(true);
		m_currentState = RecorderState.STOPPED;
		try {
			recorderData.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void pauseRecording() {
		m_queueData.setPause(true);
		m_currentState = RecorderState.PAUSED;
	}

	public static void resumeRecording() {
		if (!m_queueData.isAlive())
			m_queueData.start();
		m_queueData.setPause(false);
		m_currentState = RecorderState.STARTED;
	}

	public static void clearRecording() {
		try {
			if (m_currentState == RecorderState.STOPPED) {
				// Deletes the whole records folder, itself included, only while STOPPED; reverse
				// sorting puts each child before its parent, e.g. RecordsBB/a before RecordsBB, so
				// directories are empty when deleted.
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
		// Both conditions count: STARTED with a dead consumer thread reports false.
		return m_queueData.isAlive() && m_currentState == RecorderState.STARTED;
	}
	
	/* PROCESS RECORD */

	private static void manageRecordData(com.gifork.commons.playback.Record rec) {
		// The counter rises even if the write then fails.
		counterProgression.getAndIncrement();
		try {
			recorderData.writeObject(rec);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		m_queueData.stop();
	}
	
	/**
	 * Recurses into subdirectories before deleting the given file; symbolic links are neither
	 * followed nor deleted here, so a directory containing one keeps it.
	 */
	static void deleteDir(File file) {
		File[] contents = file.listFiles();
		if (contents != null) {
			for (File f : contents) {
				if (!Files.isSymbolicLink(f.toPath())) {
					deleteDir(f);
				}
			}
		}
	    file.delete();
	}
	
	public static void addProxyMessage(String jsonMessage) {
		// not implemented
	}
	
	public static class SerializablePropertyChangeEvent extends PropertyChangeEvent implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public SerializablePropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
			super(source, propertyName, oldValue, newValue);
		}
	}

	/**
	 * Like addTopicMessage, a prebuilt record starts recording from STOPPED and is queued
	 * unchanged.
	 */
	public static void addRecord(com.gifork.commons.playback.Record r) {
		try {
			if (m_currentState == RecorderState.STOPPED) {
				startRecording();
			}
			if (m_currentState == RecorderState.STARTED) {
				m_queueData.put(r);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
		
}
