// Stand-in for the recording library's Record (com.gifork commons), which is not available here:
// one recorded message, stamped with its creation time, written with Java object streams.
package com.gifork.commons.playback;

import java.io.Serializable;
import java.time.Instant;

public class Record implements Serializable, Comparable<Record> {

	private static final long serialVersionUID = 1L;

	private final long progression;
	private final long time;
	private final RecordType type;
	private final byte[] payload;
	private final int length;

	public Record(RecordType type, byte[] payload, int length) {
		this(0, type, payload, length);
	}

	public Record(long progression, RecordType type, byte[] payload, int length) {
		Instant now = Instant.now();
		this.time = now.getEpochSecond() * 1_000_000_000L + now.getNano();
		this.progression = progression;
		this.type = type;
		this.payload = payload;
		this.length = length;
	}

	public RecordType getType() {
		return type;
	}

	/** @return the creation time, in nanoseconds since the epoch */
	public long getTime() {
		return time;
	}

	public byte[] getPayload() {
		return payload;
	}

	public int getLength() {
		return length;
	}

	@Override
	public int compareTo(Record other) {
		int byTime = Long.compare(time, other.time);
		return byTime != 0 ? byTime : Long.compare(progression, other.progression);
	}
}
