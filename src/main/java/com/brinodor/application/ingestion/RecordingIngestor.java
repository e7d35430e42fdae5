/*
 * Collects records into an unbounded blocking queue alongside a handler thread; only code inside
 * this class can construct it.
 */
package com.brinodor.application.ingestion;

import com.gifork.commons.playback.Record;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RecordingIngestor {

	private BlockingQueue<Record> recordingQueue = new LinkedBlockingQueue<Record>();
	/**
	 * IngestionHandler here resolves to the private nested class, not the package-level one.
	 */
	private Thread recordingThread = new Thread(new IngestionHandler());
	
	private class IngestionHandler implements Runnable{

		@Override
		public void run() {
									
		}
		
	}
	
	private RecordingIngestor() {
	}
	
	public synchronized void ingest(Record record) throws InterruptedException {
		recordingQueue.put(record);		
	}
	
	
}
