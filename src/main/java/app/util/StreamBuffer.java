/*
 * Reads an input stream fully into memory once, so it can be reopened or read as text many times.
 * Each openStream call returns a new stream over a copy of the bytes. The source stream is not
 * closed here.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamBuffer {
	public ByteArrayOutputStream buffer = null;

	public StreamBuffer(InputStream stream) {
		buffer = new ByteArrayOutputStream();
		int length = 1024;
		byte[] buf = new byte[length];
		try {
			// read returns -1 only at the end, so a zero-length read keeps the loop going.
			while ((length = stream.read(buf)) > -1) {
				buffer.write(buf, 0, length);
			}
			buffer.flush();
		} catch (IOException e) {
			Logger.logError(DeviceUtils.getStackTraceString(e));
			buffer = null; // no part passed off as the whole: openStream and toText give null
		}
	}

	public InputStream openStream() {
		if (buffer != null) {
			return new ByteArrayInputStream(buffer.toByteArray());
		} else {
			return null;
		}

	}

	public String toText() {
		if (buffer != null) {
			// Decodes with the platform default charset.
			return buffer.toString();
		} else {
			return null;
		}
	}

	public void close() {
		if (buffer != null) {
			try {
				buffer.close();
			} catch (Exception ex) {
				Logger.logError(DeviceUtils.getStackTraceString(ex));
			}
		}
	}
}
