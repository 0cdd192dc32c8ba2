/*
 * Runs one HTTP GET or POST on its own thread and hands the result to a Handler by posting a
 * CallbackWrapper that carries the response, or null when anything fails. The Android release
 * string picks the transport. Above 2.2, a fresh Apache DefaultHttpClient runs a copy of the
 * request with the original headers. At 2.2 and below, HttpURLConnection is used, and its open
 * input stream is wrapped in the inner CustomResponse, CustomHttpEntity and customStatusLine
 * types, which report status 200. The fields connection, response, inputStream and kol carry state
 * from run into initResponseContainer.
 */
package web_list.bll;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

import zalnorix.bll.ApplicationPDB;

/**
 * Each instance serves a single request, because a Thread can be started only once. The listener
 * may get a response whose stream is still unread, so the reading happens on the handler's thread.
 */
public class AsynchronousSender extends Thread {
	private HttpUriRequest request;
	private Handler handler;
	private CallbackWrapper wrapper;
	/**
	 * Shared by every sender. No request runs on it: the GET path on releases above 2.2 uses a
	 * client of its own.
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient();
	URL myurl = null;
	/**
	 * Major.minor of the release, for example "4.4.2" gives 4.4, "2.2.1" gives 2.2 and "5" gives
	 * 5.0.
	 */
	double osVersion;

	protected AsynchronousSender(HttpUriRequest request, Handler handler,
			CallbackWrapper wrapper) {
		this.request = request;
		this.handler = handler;
		this.wrapper = wrapper;
	}

	HttpURLConnection connection = null;
	HttpResponse response = null;
	/**
	 * Content-Length of a successful legacy POST reply, copied into the entity by
	 * initResponseContainer; it stays 0 on every other path.
	 */
	private int kol = 0;

	InputStream inputStream;

	@Override
	public void run() {

		// init URL Tools
		int flag = 0;

		// Any request that is not an HttpPost is cast to HttpGet. If a POST URL is malformed,
		// myurl stays null, and the later NullPointerException is caught by the outer catch, which
		// reports null.
		if (request instanceof HttpPost) {
			try {
				myurl = new URL(((HttpPost) request).getURI() + "");
				flag = 1;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				myurl = ((HttpGet) request).getURI().toURL();
				flag = 0;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				wrapper.setResponse(null);
				handler.post(wrapper);
				return;
			}
		}
		StringTokenizer tokenizer = new StringTokenizer(
				android.os.Build.VERSION.RELEASE, ".");

		// major.minor of the OS release; releases without a minor part count as ".0"
		String version = tokenizer.nextElement() + "."
				+ (tokenizer.hasMoreElements() ? tokenizer.nextElement() : "0");
		Log.v("VERSION", version);
		osVersion = Double.parseDouble(version);

		// flag is 1 only for POST.
		if (flag == 1) { // init the POST Connection
			try {
				// Strictly greater, so "2.2.1" (2.2) takes the HttpURLConnection branch and "2.3"
				// takes the Apache branch.
				if (osVersion > 2.2) {
					HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

					DefaultHttpClient client = new DefaultHttpClient();

					SchemeRegistry registry = new SchemeRegistry();
					SSLSocketFactory socketFactory = SSLSocketFactory
							.getSocketFactory();
					socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
					// The registry holds http on port 80 and https on port 443.
					registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					registry.register(new Scheme("https", socketFactory, 443));
					SingleClientConnManager mgr = new SingleClientConnManager(
							client.getParams(), registry);
					// The client is built over a SingleClientConnManager with the registry above,
					// so both http and https URLs resolve. The setDefaultHostnameVerifier call
					// below is process-wide and affects every later HttpsURLConnection.
					DefaultHttpClient httpClient_post = new DefaultHttpClient(
							mgr, client.getParams());

					// Set verifier
					HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
					// Create post request
					HttpPost httppost = new HttpPost(myurl.toString());
					httppost.setHeaders(request.getAllHeaders());

					// READ POSTDATA
					ByteArrayEntity requestEntity = (ByteArrayEntity) ((HttpPost) request).getEntity();

					// The entity must be a ByteArrayEntity, otherwise the cast above throws and
					// the outer catch reports null. The listener receives the live Apache
					// response, with its entity not yet consumed.
					try {
						httppost.setEntity(requestEntity);
						response = httpClient_post.execute(httppost);
						wrapper.setResponse(response);
						handler.post(wrapper);
					} catch (Exception e) {
						e.printStackTrace();
						wrapper.setResponse(null);
						handler.post(wrapper);
					}

				} else {
					// Both properties are JVM-wide. Turning keep-alive off means every later
					// HttpURLConnection closes after use, not only this one.
					System.setProperty("java.protocol.handler.pkgs",
							"javax.net.ssl");
					System.setProperty("http.keepAlive", "false");
					try {

						// The protocol is lower-cased with the application locale before
						// comparing, so "HTTPS" also matches.
						if (myurl
								.getProtocol()
								.toLowerCase(
										ApplicationPDB.getInstance()
												.getCurrentLocale()).equals("https")) {
							HttpsURLConnection https = (HttpsURLConnection) myurl
									.openConnection();
							connection = https;
						} else {
							connection = (HttpURLConnection) myurl
									.openConnection();
						}
					} catch (IOException e) {
						// If the connection cannot be opened, null is reported and run returns
						// before any connection setup.
						e.printStackTrace();
						e.printStackTrace();
						wrapper.setResponse(null);
						handler.post(wrapper);
						return;
					}

					connection.setDoInput(true);
					// Output must be enabled so the body can be written through getOutputStream
					// below.
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					// The connect timeout is 30 s and the read timeout is 10 s; a timeout surfaces
					// as an IOException and goes to the outer catch.
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(10000);
					connection.setRequestMethod("POST");

					// Request properties have to be set before getOutputStream connects, and that
					// is why the headers are copied here.
					Header[] headers = request.getAllHeaders();
					if (headers != null)
						for (Header head : headers)
							connection.setRequestProperty(head.getName(),
									head.getValue());

					// READ BODY
					ByteArrayEntity requestEntity = (ByteArrayEntity) ((HttpPost) request).getEntity();
					// A ByteArrayEntity's content is a ByteArrayInputStream over its whole array,
					// so one read fills the buffer. For example, a 5-byte body gives a 5-byte
					// buffer and Content-Length "5".
					byte[] buffer = new byte[(int) requestEntity.getContentLength()];
					requestEntity.getContent().read(buffer);
					connection.setRequestProperty("Content-Length",
							"" + Integer.toString(buffer.length));
					// WRITE BODY
					DataOutputStream wr = new DataOutputStream(
							connection.getOutputStream());
					wr.write(buffer);
					wr.flush();
					// Closing the stream finishes sending the body; getResponseCode then blocks
					// until the reply status arrives.
					wr.close();

					Log.v("URL post", connection.getURL().toString());

					// READ CONTENT
					int responseCode = connection.getResponseCode();
					// Only 200 counts as success; any other status reports null.
					if (responseCode == 200) {
						// SUCESS SERVER REQUEST
						inputStream = connection.getInputStream();

						// Without the header, kol keeps 0. A non-numeric value throws
						// NumberFormatException, which the outer catch turns into null.
						if (connection.getHeaderField("Content-Length") != null)
							kol = Integer.parseInt(connection
									.getHeaderField("Content-Length"));

						// The connection is left open here, because the listener still has to read
						// the stream.
						response = initResponseContainer(inputStream);

						wrapper.setResponse(response);
						handler.post(wrapper);
					} else {
						// FAIL SERVER REQUEST
						Log.e("PROBLEM server", "Server does not respond");
						connection.disconnect();
						wrapper.setResponse(null);
						handler.post(wrapper);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				wrapper.setResponse(null);
				handler.post(wrapper);
			}
		} else {
			try {
				if (osVersion > 2.2) {
					HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

					DefaultHttpClient client = new DefaultHttpClient();

					if (myurl
							.getProtocol()
							.toLowerCase(
									ApplicationPDB.getInstance()
											.getCurrentLocale()).equals("https")) {

						SchemeRegistry registry = new SchemeRegistry();
						SSLSocketFactory socketFactory = SSLSocketFactory
								.getSocketFactory();
						socketFactory
								.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
						registry.register(new Scheme("https", socketFactory,
								443));
						// The manager is not kept; the request below runs on the local default
						// client.
						new SingleClientConnManager(client.getParams(), registry);

						// Set verifier
						HttpsURLConnection
								.setDefaultHostnameVerifier(hostnameVerifier);
					} else {
						httpClient = new DefaultHttpClient();
					}
					URI uri;
					try {
						// toURI fails for URLs that are not valid URIs, for example ones with a
						// raw space, and that failure reports null.
						uri = myurl.toURI();

						HttpGet getRequest = new HttpGet(uri.toString());
						getRequest.setHeaders(request.getAllHeaders());
						// An IOException from execute reaches the outer catch and reports null.
						response = client.execute(getRequest);
						wrapper.setResponse(response);
						handler.post(wrapper);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						wrapper.setResponse(null);
						handler.post(wrapper);
					}

				} else {
					try {
						System.setProperty("java.protocol.handler.pkgs",
								"javax.net.ssl");
						System.setProperty("http.keepAlive", "false");

						if (myurl
								.getProtocol()
								.toLowerCase(
										ApplicationPDB.getInstance()
												.getCurrentLocale()).equals("https")) {
							HttpsURLConnection https = (HttpsURLConnection) myurl
									.openConnection();
							connection = https;
						} else {
							connection = (HttpURLConnection) myurl
									.openConnection();
						}
					} catch (IOException e) {
						e.printStackTrace();
						wrapper.setResponse(null);
						handler.post(wrapper);
						return;
					}

					// Output is enabled even for GET, but nothing is written before the input
					// stream is requested.
					connection.setDoInput(true);
					// Allow Outputs
					connection.setDoOutput(true);
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(10000);

					Header[] headers = request.getAllHeaders();
					if (headers != null)
						for (Header head : headers)
							connection.setRequestProperty(head.getName(),
									head.getValue());

					// For a status of 400 or above, getInputStream throws, so those requests end
					// in the IOException catch. The non-200 branch below only sees codes such as
					// 204.
					inputStream = connection.getInputStream();
					// kol is never set on this path, so the entity length is 0. The response is
					// built before the status is checked and is dropped unless the code is 200.
					response = initResponseContainer(inputStream);
					int responseCode = connection.getResponseCode();

					if (responseCode == 200) {
						wrapper.setResponse(response);
						handler.post(wrapper);
					} else {
						Log.e("PROBLEM server", "responseCode = "
								+ responseCode);
						wrapper.setResponse(null);
						handler.post(wrapper);
					}
				}

			} catch (IOException e) {
				e.printStackTrace();

				wrapper.setResponse(null);
				handler.post(wrapper);
			}
		}
	}

	private CustomResponse initResponseContainer(InputStream inputStream)
			throws IllegalStateException, IOException {
		customStatusLine cLine = new customStatusLine();
		cLine.setSucusessStatusCode();
		CustomResponse cRespnse = new CustomResponse();
		CustomHttpEntity cEntity = new CustomHttpEntity();
		cEntity.setContent(inputStream);
		cEntity.setContentLength(kol);
		cRespnse.setEntity(cEntity);
		cRespnse.setStatusLine(cLine);
		return cRespnse;
	}

	/**
	 * One-shot streaming entity: not repeatable, writeTo does nothing and consumeContent closes the
	 * stream. Length is the server's Content-Length or 0.
	 */
	class CustomHttpEntity implements HttpEntity {
		public InputStream resaltInputStram;
		int kol_byte;

		/**
		 * Closing the wrapped stream is how a listener releases the underlying connection.
		 */
		public void consumeContent() throws IOException {
			if (resaltInputStram != null)
				resaltInputStram.close();
		}

		public InputStream getContent() throws IOException,
				IllegalStateException {
			return resaltInputStram;
		}

		public void setContent(InputStream inputStream) throws IOException,
				IllegalStateException {
			resaltInputStram = inputStream;

		}

		public Header getContentEncoding() {
			return null;
		}

		public long getContentLength() {
			return kol_byte;
		}

		public void setContentLength(int length) {
			kol_byte = length;
		}

		public Header getContentType() {
			return null;
		}

		public boolean isChunked() {
			return false;
		}

		public boolean isRepeatable() {
			return false;
		}

		/**
		 * True once setContent has stored a non-null stream.
		 */
		public boolean isStreaming() {
			return resaltInputStram != null;
		}

		public void writeTo(OutputStream outstream) throws IOException {

		}

	}

	/**
	 * Keeps only the entity and the status line. Header getters return null or false, and every
	 * other setter ignores its input, so callers must check getAllHeaders for null.
	 */
	class CustomResponse implements HttpResponse {
		HttpEntity customEntity;
		StatusLine currentSL;

		public void addHeader(Header header) {

		}

		public void addHeader(String name, String value) {

		}

		public boolean containsHeader(String name) {
			return false;
		}

		/**
		 * Returns null, not an empty array.
		 */
		public Header[] getAllHeaders() {
			return null;
		}

		public Header getFirstHeader(String name) {
			return null;
		}

		public Header[] getHeaders(String name) {
			return null;
		}

		public Header getLastHeader(String name) {
			return null;
		}

		@SuppressWarnings("deprecation")
		public HttpParams getParams() {
			return null;
		}

		public ProtocolVersion getProtocolVersion() {
			return null;
		}

		public HeaderIterator headerIterator() {
			return null;
		}

		public HeaderIterator headerIterator(String name) {
			return null;
		}

		public void removeHeader(Header header) {

		}

		public void removeHeaders(String name) {

		}

		public void setHeader(Header header) {

		}

		public void setHeader(String name, String value) {

		}

		public void setHeaders(Header[] headers) {

		}

		public void setParams(HttpParams params) {

		}

		public HttpEntity getEntity() {
			return customEntity;
		}

		public Locale getLocale() {
			return null;
		}

		public StatusLine getStatusLine() {
			return currentSL;

		}

		public void setEntity(HttpEntity entity) {
			customEntity = entity;

		}

		public void setLocale(Locale locale) {

		}

		public void setReasonPhrase(String reason) throws IllegalStateException {

		}

		public void setStatusCode(int code) throws IllegalStateException {

		}

		public void setStatusLine(StatusLine statusLine) {
			currentSL = statusLine;
		}

		public void setStatusLine(ProtocolVersion version, int code) {

		}

		public void setStatusLine(ProtocolVersion version, int code, String reason) {

		}

	}

	/**
	 * The status code is 0 until setSucusessStatusCode sets it to 200; the protocol version and
	 * reason phrase are always null.
	 */
	class customStatusLine implements StatusLine {
		int StatusCode = 0;

		public void setSucusessStatusCode() {
			StatusCode = 200;
		}

		public ProtocolVersion getProtocolVersion() {
			return null;
		}

		public String getReasonPhrase() {
			return null;
		}

		public int getStatusCode() {
			return StatusCode;
		}

	}
}
