package zalnorix.plist.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a whole stream into a StringBuilder.
 */
public class Stringer {

	private final StringBuilder builder = new StringBuilder();

	/** Reads the stream to its end and closes it; an empty charset name means UTF-8. */
	public static Stringer convert(InputStream is, String charset) throws IOException {
		Stringer stringer = new Stringer();
		Reader reader = new InputStreamReader(is, charset == null || charset.length() == 0 ? "UTF-8" : charset);
		try {
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				stringer.builder.append(buffer, 0, n);
			}
		} finally {
			reader.close();
		}
		return stringer;
	}

	public StringBuilder getBuilder() {
		return builder;
	}
}
