/*
 * Plugin extension that forwards text-based data-exchange callbacks to the static SnapshotRecorder
 * and reports its name as SNAPSHOT_RECORDER. The byte-array and datagram callbacks are empty, so
 * CDB, TCA, TRK, TCT and SCA traffic never reaches snapshots. Topic, proxy, record and roll calls
 * start recording when stopped, while plain, property and map messages are dropped until recording
 * has started.
 */
package com.brinodor.extensions;

import application.pluginService.ServiceExecuter.DataExchangeExtension;

import com.gifork.commons.playback.Record;
import com.brinodor.application.SnapshotRecorder;

import java.net.DatagramPacket;

public class DataExchangeSnapShotExtension extends DataExchangeExtension{

	@Override
	public void messageIn(String message) {
		SnapshotRecorder.addMessage(message);		
	}

	@Override
	public void messageIn(byte[] message) {}

	@Override
	public void messageInTCA(byte[] message, int length) {}

	@Override
	public void messageInTRK(byte[] message, int length) {}

	@Override
	public void messageInTCT(byte[] message, int length) {}

	@Override
	public void messageInSCA(DatagramPacket message) {}

	@Override
	public void messageInTopic(String message) {
		SnapshotRecorder.addTopicMessage(message);		
	}

	@Override
	public void messageInProxy(String message) {
		SnapshotRecorder.addProxyMessage(message);
	}
	
	@Override
	public void startRecording() {
		 SnapshotRecorder.startRecording();
	}

	@Override
	public void messageInProperty(String ev) {
		 SnapshotRecorder.addMessageProperty(ev);	
	}	
	
	@Override
	public void rollFile(Record header) {
		// Both the roll request and the header are passed on, a null header included.
		SnapshotRecorder.rollFileAndAddConfigurationHeaderMessage(header);		
	}	

	@Override
	public void messageInMapSnet(String msgIn) {
		SnapshotRecorder.addMessageInMapSnet(msgIn);
	}	
	
	@Override
	public String getName() {
		return "SNAPSHOT_RECORDER";
	}

	public void addRecord(Record record) {
		SnapshotRecorder.addRecord(record);
	}
	
}
