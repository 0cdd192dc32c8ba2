/*
 * Sends one update request and collects its reply. The constructor resolves the URL, uploadData or
 * uploadFile sets the body, and run() does the POST; afterwards getResponseData and getErrors hold
 * the outcome. cancel() may come from another thread; run checks the flag between reads and, once
 * cancelled, always ends with at least one error.
 */
package zalnorix.bll.netUpdate;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * One request of the update protocol: a POST of its XML (from memory or a file) to
 * UpdateProfile.urlForRequest(action, parameters), run on a thread. The reply is kept in memory;
 * what went wrong is kept in getErrors().
 */
public class NetupdateRequest implements Runnable {

	private final URL url;
	private byte[] uploadData;
	private String uploadFile;
	private byte[] responseData;
	private final ArrayList<Exception> errors = new ArrayList<Exception>();
	private volatile int totalDataReceived;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public NetupdateRequest(UpdateProfile profile, String action, Map<String, String> parameters) {
		url = profile.urlForRequest(action, parameters);
	}

	public void uploadData(byte[] data) {
		uploadData = data;
	}

	public void uploadFile(String path) {
		uploadFile = path;
	}

	@Override
	public void run() {
		try {
			if (url == null) {
				// A missing URL becomes an ordinary entry in getErrors rather than an exception
				// out of run.
				throw new IOException("no update server URL");
			}
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// In-memory data wins when both bodies were set; with neither, the POST goes out with
			// an empty body.
			if (uploadData != null) {
				out.write(uploadData);
			} else if (uploadFile != null) {
				copy(new FileInputStream(uploadFile), out, false);
			}
			out.close();
			int code = connection.getResponseCode();
			// Any status other than 200 counts as failure, before any reply is read.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("update server answered " + code + " to " + url);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(connection.getInputStream(), reply, true);
			if (!cancelled) {
				responseData = reply.toByteArray();
			}
		} catch (IOException e) {
			if (!cancelled) {
				errors.add(e);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// A cancelled request always reports an error, since errors raised during cancellation
		// were dropped above; DownloadAction tests getErrors to detect failure.
		if (cancelled && errors.isEmpty()) {
			errors.add(new IOException("cancelled"));
		}
	}

	private void copy(InputStream in, OutputStream out, boolean count) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// The flag is checked before each read, so a cancel takes effect after the current
			// buffer of up to 8192 bytes.
			while (!cancelled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (count) {
					// Only reply bytes are counted, not the uploaded body.
					totalDataReceived += n;
				}
			}
		} finally {
			in.close();
		}
	}

	public void cancel() {
		cancelled = true;
	}

	public ArrayList<Exception> getErrors() {
		return errors;
	}

	/** The reply, or null when the request failed. */
	public byte[] getResponseData() {
		return responseData;
	}

	public int getTotalDataReceived() {
		return totalDataReceived;
	}
}
