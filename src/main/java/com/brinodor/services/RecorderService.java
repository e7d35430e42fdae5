package com.brinodor.services;

import application.pluginService.ServiceExecuter.ServiceInterfaceExtended;

import com.gifork.commons.data.IRawData;
import com.brinodor.application.Recorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * One instance per command. The name is the base plus the enum name, e.g. CLEAR gives
 * "RECORDING_CLEAR".
 */
public class RecorderService implements ServiceInterfaceExtended
{
	public static final String SERVICE_NAME_BASE = "RECORDING_";

	public static enum RecorderCommands {START, STOP , PAUSE , RESUME, CLEAR};

	private final RecorderCommands m_subServiceName;

	public RecorderService(RecorderCommands subServiceName)
	{
		m_subServiceName = subServiceName;
	}
	
	public String getServiceName()
	{		
		return SERVICE_NAME_BASE + m_subServiceName;
	}

	public Object execute(IRawData functionMsg)
	{
		// Every command returns null. The message argument is never read.
		switch(m_subServiceName) {
		case CLEAR:
			Recorder.clearRecording();
			break;
		case PAUSE:
			Recorder.pauseRecording();
			break;
		case RESUME:
			Recorder.resumeRecording();
			break;
		case START:
			Recorder.startRecording();
			break;
		case STOP:
			Recorder.stopRecording();
			break;
		default:
			break;
		}

		return null;
	}

	static public byte[] compress(byte[] text)
	{
		// Creating a Deflater Object
		Deflater deflater = new Deflater();


		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
		{
			// Give the compressor the data to compress
			deflater.setInput(text);
			// The level is set before the first deflate call, so it applies to the whole input.
			deflater.setLevel(Deflater.BEST_COMPRESSION);

			/*
			 * Finish signals the compressor that everything is in
			 * place. This doesn't stop the compressor from doing it's
			 * own thing, but it will freak if you try to give it more
			 * data after calling finish.
			 */
			deflater.finish();

			// Buffer used to stage the compressed data
			byte[] buffer = new byte[1024];

			// Repeat until the deflater is done getting our compressed data
			while (!deflater.finished())
			{
				// Returns 0 to 1024 bytes per pass. The loop drains until the stream end is
				// written.
				int compressedSize = deflater.deflate(buffer);

				// Read the compressed bytes into the output stream.
				outputStream.write(buffer, 0, compressedSize);
			}

			// Release the deflater's native resources
			deflater.end();

			// We still have a reference to the output stream backed by our expandable byte array.
			// Return the contents as a fixed-size array.
			return outputStream.toByteArray();

		}
		catch (UnsupportedEncodingException e)
		{
			System.err.println("### ompression failed while recording configuration");
			e.printStackTrace();
		}
		catch (IOException e1)
		{
			System.err.println("### compression failed while recording configuration");
			e1.printStackTrace();
		}

		// Null signals failure, so callers must check for it.
		return null;
	}


	/*
	 * decompress the data
	 */
	static public byte[] decompress(byte[] bytes)
	{
		Inflater inflater = new Inflater();

		inflater.setInput(bytes);

		// The buffer is sized to the compressed length. Larger output is drained in several
		// passes.
		byte[] buffer = new byte[bytes.length];

		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
		{
			// Repeat until the inflater completes
			while (!inflater.finished())
			{
				// Inflate the data in the buffer
				int bufferSize = inflater.inflate(buffer);
				// Stops an endless loop on truncated input or input needing a preset dictionary.
				// Empty input also ends up here, so it yields null.
				if (bufferSize == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("compressed data incomplete");
				}
				outputStream.write(buffer, 0, bufferSize);

			}

			// Release the inflater's native resources
			inflater.end();

			// We still have a reference to the output stream that is backed by our expandable byte array.
			// Return the contents as a fixed-size array.
			return outputStream.toByteArray();
		}
		catch (DataFormatException | IOException e)
		{
			inflater.end();
			System.err.println("### decompression failed while playing configuration");
			e.printStackTrace();
		}

		// Null on malformed or incomplete data.
		return null;
	}
}
