/*
 * Static shared state for the reader, plus a helper that reads a string from a byte buffer.
 */
package pelsaTra.vReader;

import android.app.Activity;

/**
 * Константы
 *
 */
public class vreader {
	public static Activity currentActivity;
	public static String componentUnicID;
	public final static int SuccessfulNavigationFlag = 7146274;

	public static String getStringFromBuf(byte[] buf, int startpos) {
		String result = "";
		for (int i = startpos; i < buf.length; i++) {
			if (buf[i] == 0) break;
			// Bytes map to chars 0 to 255 until a zero byte or the buffer end.
			result += (char) (buf[i] & 0xFF);
		}
		return result;

	}
}
