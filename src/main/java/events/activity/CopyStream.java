/*
 * Reads a stream to its end once, during construction, into memory so getCopy can hand out any
 * number of fresh streams over the same bytes.
 */
package events.activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyStream {

	private InputStream _is;
	private ByteArrayOutputStream _copy = new ByteArrayOutputStream();

	public CopyStream(InputStream is) {
		this._is = is;

		// A read failure is rethrown unchecked, so no truncated copy is handed out.
		try {
			copy();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads 256-byte chunks until read returns -1 and returns the total byte count; the source
	 * stream is left open.
	 */
	private int copy() throws IOException {
		int read = 0;
		byte[] dataBuffer = new byte[256];
		int chunk;
		
		while (-1 != (chunk = _is.read(dataBuffer))) {
			read += chunk;
			_copy.write(dataBuffer, 0, chunk);
		}
		return read;
	}

	/**
	 * Each call returns a new stream that starts at the first byte.
	 */
	public InputStream getCopy() {
		return new ByteArrayInputStream(_copy.toByteArray());
	}

}
