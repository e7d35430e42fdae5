/*
 * Plugin extension that turns each incoming data-exchange callback into a Record of the matching
 * type and hands it to Recorder. String payloads are converted with getBytes and recorded with
 * their byte length, while byte arrays are wrapped as given, with either the full array length or
 * the length the caller passes. SCA datagrams and proxy messages are ignored.
 */
package com.brinodor.extensions;

import application.pluginService.ServiceExecuter.DataExchangeExtension;

import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.RecordType;
import com.brinodor.application.Recorder;

import java.net.DatagramPacket;

public class DataExchangeRecorderExtension extends DataExchangeExtension {

	public void messageIn(String message) {
		// The byte length, not the character count, is recorded, and getBytes uses the platform
		// default charset.
		Record rec = new Record(RecordType.HDI, message.getBytes(), message.getBytes().length );
		Recorder.addRecord(rec);
	}
	
	public void messageIn(byte[] message) {
		Record rec = new Record(RecordType.CDB, message, message.length );
		Recorder.addRecord(rec);
	}
	
	@Override
	public void messageInTCA(byte[] message, int length) {		
		// The caller's length is passed on rather than message.length, so it may be shorter than
		// the array.
		Record rec = new Record(RecordType.TCA, message, length);
		Recorder.addRecord(rec);
	}

	@Override
	public void messageInTRK(byte[] message, int length) {
		Record rec = new Record(RecordType.TRK, message, length);
		Recorder.addRecord(rec);
		
	}

	@Override
	public void messageInTCT(byte[] message, int length) {
		Record rec = new Record(RecordType.TCT, message, length );
		Recorder.addRecord(rec);
	}

	@Override
	public void messageInSCA(DatagramPacket message) {		
	}

	@Override
	public void messageInTopic(String message) {
		Record rec = new Record(RecordType.TPC, message.getBytes(), message.getBytes().length);
		Recorder.addRecord(rec);
	}

	@Override
	public void messageInProxy(String message) {

	}

	@Override
	public void startRecording() {
		Recorder.startRecording();
	}

	public void messageInProperty(String ev) {
		Record rec = new Record(RecordType.PROPERTY, ev.getBytes(), ev.getBytes().length);
		Recorder.addRecord(rec);
	}

	@Override
	public void rollFile(Record header) {
		// The header argument is not used; Recorder only receives the roll request.
		Recorder.setRollFileBeforeNextRecord();		
	}	
	
	@Override
	public void messageInMapSnet(String msgIn) {
		Record rec = new Record(RecordType.SNET_MAP, msgIn.getBytes(), msgIn.getBytes().length);
		Recorder.addRecord(rec);
	}

	@Override
	public void addRecord(Record record) {
		Recorder.addRecord(record);
	}

}
