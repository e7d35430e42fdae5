// Stand-in for the recording library's RecordingProxy (com.gifork commons), which is not available here:
// writes objects to a file as one Java object stream, appending when the file already holds some.
package com.gifork.commons.playback.proxies;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class RecordingProxy implements AutoCloseable {

	private final ObjectOutputStream stream;

	public RecordingProxy(File file) throws IOException {
		boolean append = file.length() > 0;
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file, append));
		// appending: a reset marker stands where a second stream header would break the reading
		stream = append ? new ObjectOutputStream(out) {
			@Override
			protected void writeStreamHeader() throws IOException {
				reset();
			}
		} : new ObjectOutputStream(out);
		stream.flush();
	}

	public void writeObject(Object object) throws IOException {
		stream.writeObject(object);
	}

	public void flush() throws IOException {
		stream.flush();
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}
}
