// Stand-in for the recording library's PlaybackProxy (com.gifork commons), which is not available here:
// reads back the objects that RecordingProxy wrote.
package com.gifork.commons.playback.proxies;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class PlaybackProxy implements AutoCloseable {

	private final ObjectInputStream stream;

	public PlaybackProxy(File file) throws IOException {
		stream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
	}

	/** @throws java.io.EOFException at the end of the recording */
	public Object readObject() throws IOException, ClassNotFoundException {
		return stream.readObject();
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}
}
