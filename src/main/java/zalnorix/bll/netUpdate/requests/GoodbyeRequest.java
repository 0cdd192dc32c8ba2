/*
 * Builds the goodbye request XML for an update session: a goodbye element with the update id and
 * dry-run attributes. When a log file path was given, the log is gzip-compressed into one
 * temporary file, Base64-encoded into a second, and streamed as the text of a nested log element.
 * Both temporary files are deleted on success and on failure, and any failure still leaves a
 * well-formed log element.
 */
package zalnorix.bll.netUpdate.requests;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.netUpdate.PdavStreamCompressor;
import zalnorix.bll.netUpdate.UpdateEnvironment;

public class GoodbyeRequest extends BaseRequest {

	private String logFile;
	
	/**
	 * Leaves logFile null, so _generateXML writes no log element.
	 */
	public GoodbyeRequest(String updateId){
		this.updateId = updateId;
	}
	
	public GoodbyeRequest(String updateId, String path){
		this.updateId = updateId;
		this.logFile = path;
		// Points xmlPath at a fresh temporary XML file; the one-argument constructor does not set
		// it here.
		this.xmlPath = UpdateEnvironment.getSharedUpdateEnvironment().temporaryFileWithExtension("xml");
	}

	/**
	 * Writes the log file as a log element. Any failure before the log element is opened, including
	 * compress() returning false, falls through to a log element with a plain failure text; a later
	 * failure closes the already opened log element.
	 */
	private void updateLog() {
		System.out.println("From updateLog");
		InputStream input = null;
		OutputStream output = null;
		String zippedLog = null;
		String encodedLog = null;
		boolean logStarted = false;
		try {
			zippedLog = UpdateEnvironment.getSharedUpdateEnvironment()
					.temporaryFileWithExtension("gz");
			encodedLog = UpdateEnvironment.getSharedUpdateEnvironment()
					.temporaryFileWithExtension("gz.base64");

			input = new FileInputStream(logFile);
			output = new FileOutputStream(zippedLog);

			
			PdavStreamCompressor compress = new PdavStreamCompressor(input,
					output);
			if (!compress.compress()) {
				throw new Exception();
			}
			// Both streams are closed before the compressed file is reopened, so its bytes are
			// complete on disk when read back.
			input.close();
			output.close();


			input = new FileInputStream(zippedLog);
			output = new Base64OutputStream(new FileOutputStream(encodedLog), Base64.DEFAULT);
			for (int b; (b = input.read()) != -1;) output.write(b);
			input.close();
			// Closing the Base64 stream writes its final encoded block and padding, which the read
			// below relies on.
			output.close();

			new File(zippedLog).delete();

			input = new FileInputStream(encodedLog);

			xmlWriter.writeStartTag("log", new String[] { "content-type",
					"application/gzip" });
			logStarted = true;
			xmlWriter.writeString("\n");

			byte[] buffer = new byte[1024];
			int read;
			while ((read = input.read(buffer)) != -1) {
				// Base64 output is plain ASCII, so turning each 1024-byte chunk into a string
				// separately cannot split a character.
				xmlWriter.writeString(new String(buffer, 0, read));
			}
			xmlWriter.writeCloseTag("log");
			input.close();
			new File(encodedLog).delete();
		} catch (Exception e) {
			closeQuietly(input);
			closeQuietly(output);
			if (zippedLog != null) {
				new File(zippedLog).delete();
			}
			if (encodedLog != null) {
				new File(encodedLog).delete();
			}
			try {
				// Once the log element is open, part of its content may already be written, so the
				// element is only closed to keep the XML well formed.
				if (logStarted) {
					xmlWriter.writeCloseTag("log");
					return;
				}
				xmlWriter.writeStartTag("log", new String[] { "content-type",
						"text/plain" });
				xmlWriter.writeString("Failed to compress and encode the log");
				xmlWriter.writeCloseTag("log");
			} catch (IOException e2) {

			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void _generateXML() throws IOException {
		xmlWriter.writeXMLHead();

		List<String[]> temp = new ArrayList<String[]>();
		temp.add(UPDATE_ID_ATTR());
		temp.add(DRYRUN_ATTR());
		
		xmlWriter.writeStartTag("goodbye", temp);
		// Only the two-argument constructor sets logFile.
		if (logFile != null) {
			updateLog();
		}
		xmlWriter.writeCloseTag("goodbye");	
	}

}
