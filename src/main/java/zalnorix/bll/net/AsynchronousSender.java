/*
 * Runs one HTTP request on its own thread and reports the result to a ResponseListener. The
 * constructor copies the URL, the method, the headers and any POST/PUT body out of the request, so
 * that run can rebuild the request itself. Run sends POST and PUT as one branch and every other
 * method as another. Within each branch it uses Apache's DefaultHttpClient when the device version
 * is above 2.2, and HttpURLConnection otherwise. On success the listener receives a stream over
 * the response body, which is gunzipped when Content-Encoding asks for it. On failure the listener
 * receives a message. If the thread is interrupted at one of the checkpoints, run stops without
 * calling the listener.
 */
package zalnorix.bll.net;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;

import zalnorix.bll.ApplicationPDB;

public class AsynchronousSender extends Thread {

	private HttpEntity reqestEntry;
	private String url;
	private ResponseListener responseListener;
	private Header[] headers;
	private  String method; 
	private double  deviceVersion;

	protected AsynchronousSender(HttpUriRequest request, ResponseListener responseListener) {
		// Keeps major.minor of the release string, for example "4.1.2" gives 4.1 and "15" gives 15.0.
		StringTokenizer st = new StringTokenizer(android.os.Build.VERSION.RELEASE,".");
		String ver = (String)st.nextElement() + "." + (st.hasMoreElements() ? ((String)st.nextElement()).replaceAll("\\D.*$", "") : "0");
		// The comparison later is on this double. "2.2" gives 2.2, which is not above 2.2, so it
		// takes the HttpURLConnection path. "2.3.4" gives 2.3, which takes the DefaultHttpClient
		// path. A non-numeric value here or in the header makes parseDouble throw
		// NumberFormatException from the constructor.
		deviceVersion = Double.parseDouble(ver);
		
		
		// With a null request, headers, url, method and body all stay null.
		if (request != null) {
			headers = request.getAllHeaders();
			for(Header head:headers)
			{
				// a "deviceversion" header overrides the detected OS version
				if(head.getName().equals("deviceversion"))
				{
					deviceVersion = Double.parseDouble(head.getValue());
				}
			}
			this.url = request.getURI().toString();
			this.method = request.getMethod();
			// Only POST and PUT carry a body. Every other method leaves reqestEntry null.
			if (request instanceof HttpPost) 
				this.reqestEntry = ((HttpPost)request).getEntity();
			else if (request instanceof HttpPut) 
				this.reqestEntry = ((HttpPut)request).getEntity();
		}
		this.responseListener = responseListener;
	}
		

	@Override
	public void run() {
		Log.i(ApplicationPDB.LOG_TAG, "url:"+url);
		

		// This check is made once before any work starts. If the thread is interrupted here, the
		// listener is never called.
		if (!Thread.currentThread().isInterrupted()) {
			String sUserAgent = "";
			try {
				sUserAgent = System.getProperty("http.agent");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sUserAgent.length() == 0) {
				sUserAgent = "Android " + android.os.Build.VERSION.RELEASE;
			}
			// The method comparison ignores case. Any method other than post or put falls through
			// to the second branch.
			if (method.toLowerCase().equals("post")||method.toLowerCase().equals("put")) {
				try {
					if(deviceVersion>2.2)
					{
						SSLSocketFactory socketFactory = null;
						HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
						DefaultHttpClient client = new DefaultHttpClient();
						SchemeRegistry registry = new SchemeRegistry();
						// For https URLs, the client is rebuilt on a connection manager whose only
						// registered scheme is https on port 443, using the strict hostname
						// verifier. Plain http URLs keep the default client.
						if(url.startsWith("https://"))
						{
							socketFactory = SSLSocketFactory.getSocketFactory();
							socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
							registry.register(new Scheme("https", socketFactory, 443));
							SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
							client = new DefaultHttpClient(mgr, client.getParams());
						}
						
						client.getParams().setParameter("http.useragent", sUserAgent);
	
						// A fresh request is built from the copied URL, body and headers.
						// setHeader replaces earlier headers of the same name, so of repeated
						// names only the last value is sent.
						HttpUriRequest httprReqest= null;
						if(method.toLowerCase().equals("put"))
						{
							httprReqest = new HttpPut(url);
							if (reqestEntry != null) {
								((HttpPut)httprReqest).setEntity(reqestEntry);
							}
						}
						else
						{
							httprReqest = new HttpPost(url);
							if (reqestEntry != null) 
								((HttpPost) httprReqest).setEntity(reqestEntry);
						}
	
						if (headers != null) {
							for (Header head : headers) {
								httprReqest.setHeader(head.getName(), head.getValue());
							}
						}
	
						// sync request
						try {
							HttpResponse response = client.execute(httprReqest);
							// Any status below 400 that has an entity counts as success here, so a
							// 3xx response with a body reaches onResponseReceivedSuccess. The GET
							// branch demands exactly 200.
							if (response != null&& response.getStatusLine().getStatusCode() < 400 && response.getEntity() != null) {
								try
								{
									// The server's Date header is stored in a shared static. A
									// missing or unparsable header is only printed, and the
									// response still counts as success.
									ApplicationPDB.serverDate = ApplicationPDB.convertDateFromServer(response.getFirstHeader("Date").getValue());
								} catch(Exception ex){
									ex.printStackTrace();
								}
								// The listener gets a live stream over the response body and has
								// to read it itself.
								responseListener.onResponseReceivedSuccess(decompressStream(response.getEntity()));
							} else {
								responseListener.onResponseReceivedError("Bad request");
							}
						} catch (Exception e) {
							e.printStackTrace();
							responseListener.onResponseReceivedError(e.getMessage());
						}
					}else{
						String urlstr = url;
					    // Both properties are JVM-wide, so they affect every later URL connection
					    // in the process, not just this one.
					    System.setProperty("java.protocol.handler.pkgs","javax.net.ssl");
					    System.setProperty("http.keepAlive", "false");
					    URL ur = new URL(urlstr);
					    HttpURLConnection con = (HttpURLConnection) ur.openConnection();

					    con.setRequestMethod(method);
					    con.setDoInput(true);
					    con.setDoOutput(true);
					    con.setUseCaches(false);
						// The connect timeout is 200000 ms (200 s) and the read timeout is 50000
						// ms (50 s). The GET path uses 100 s to connect.
						con.setConnectTimeout(200000);
						con.setReadTimeout(50000);

					    if (headers != null) {
							for (Header head : headers) {
								con.setRequestProperty(head.getName(), head.getValue());
							}
						}
						// This is set after the copied headers, so it replaces any User-Agent that
						// the original request carried.
						con.setRequestProperty("User-Agent", sUserAgent);

						// Interruption is checked again before the body is written and again
						// before the response is read. Each check returns silently without calling
						// the listener.
						if (!Thread.currentThread().isInterrupted()) {
							if (reqestEntry != null) {
								// The body is read fully into a buffer, and the buffer's size is
								// sent as Content-Length.
								byte[] buffer = EntityUtils.toByteArray(reqestEntry);
								// Content-Length is set to the exact size of the buffered body.
								// For example, a 512-byte entity is sent as "512".
								con.setRequestProperty("Content-Length", "" + Integer.toString(buffer.length));
								DataOutputStream wr = new DataOutputStream(con.getOutputStream());
								wr.write(buffer);
								wr.flush();
								wr.close();
							}
							if (!Thread.currentThread().isInterrupted()) {
								int responseCode = con.getResponseCode();
								// Only exactly 200 counts as success. A 201 or 204 is reported as
								// "Bad request:201" or "Bad request:204".
								if(responseCode==200)
								{
									InputStream ins = con.getInputStream();
									if (ins != null) {
										try
										{
											ApplicationPDB.serverDate = ApplicationPDB.convertDateFromServer(con.getHeaderField("Date"));
										} catch(Exception ex){
											ex.printStackTrace();
										}
										responseListener.onResponseReceivedSuccess(decompressStream(con,ins));
									} else {
										responseListener.onResponseReceivedError("Bad request:empty entry");
									}
								}else{
									Log.i(ApplicationPDB.LOG_TAG, "UrlError:url:"+url);
									responseListener.onResponseReceivedError("Bad request:"+responseCode);
								}
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					responseListener.onResponseReceivedError(e.getMessage());
				}
			}else{
				try {
					if(deviceVersion>2.2)
					{
						SSLSocketFactory socketFactory = null;
						HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
						DefaultHttpClient client = new DefaultHttpClient();
						SchemeRegistry registry = new SchemeRegistry();
						if(url.startsWith("https://"))
						{
							socketFactory = SSLSocketFactory.getSocketFactory();
							socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
							registry.register(new Scheme("https", socketFactory, 443));
							SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
							client = new DefaultHttpClient(mgr, client.getParams());
						}
						
	
						client.getParams().setParameter(
								"http.useragent", sUserAgent);
	
	
						// In this branch the request is always an HttpGet, whatever the copied
						// method was. The HttpURLConnection path below sends the copied method
						// string instead. addHeader keeps headers with repeated names rather than
						// replacing them.
						HttpGet httpGetRequest = new HttpGet(url);
						if (headers != null) {
							for (Header head : headers)
								httpGetRequest.addHeader(head);
						}
						// sync request
						if (!Thread.currentThread().isInterrupted()) {
							try {
								org.apache.http.HttpResponse response = client.execute(httpGetRequest);
								// Success requires exactly status 200 and a non-null entity.
								// Anything else is reported as "Bad request:empty entry".
								if (response.getStatusLine().getStatusCode() == 200 && response != null && response.getEntity() != null) {
									responseListener.onResponseReceivedSuccess(decompressStream(response.getEntity()));
								} else {
									responseListener.onResponseReceivedError("Bad request:empty entry");
								}
	
							} catch (Exception e) {
	
								e.printStackTrace();
								responseListener.onResponseReceivedError(e.getMessage());
							}
						}
					}
					else
					{
						String urlstr = url;
					    System.setProperty("java.protocol.handler.pkgs","javax.net.ssl");
					    System.setProperty("http.keepAlive", "false");
					    URL ur = new URL(urlstr);
					    HttpURLConnection con = (HttpURLConnection) ur.openConnection();
	
					    con.setDoInput(true);
					    con.setDoOutput(false);
					    // setDoOutput(false) means no body is sent, even for methods that carry
					    // one.
					    con.setRequestMethod(method);
						con.setConnectTimeout(100000);
						con.setReadTimeout(50000);

					    if (headers != null) {
							for (Header head : headers) {
								con.setRequestProperty(head.getName(), head.getValue());
							}
						}

					    con.setRequestProperty("User-Agent", sUserAgent);

					    try {
					    	if (!Thread.currentThread().isInterrupted()) {
								int responseCode = con.getResponseCode();
					
								if(responseCode==200)
								{
									InputStream ins = con.getInputStream();
									if (ins != null) 
										responseListener.onResponseReceivedSuccess(decompressStream(con,ins));
									else 
										responseListener.onResponseReceivedError("Bad request:empty entry");
								}else{
									responseListener.onResponseReceivedError("Bad request:"+responseCode);
								}
					    	}
					    } catch (Exception ex) {
							responseListener.onResponseReceivedError("Bad request:" + ex.getMessage());
							ex.printStackTrace();
						}
					}
				}  catch (IOException e) {
					responseListener.onResponseReceivedError(e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The value is compared case-sensitively against three exact strings. For example, "gzip" gets
	 * a GZIPInputStream, while "GZIP" or "deflate" return the raw content stream.
	 */
	public static InputStream decompressStream(HttpEntity entity)
			throws IOException {

		InputStream is;
		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding != null
				&& (contentEncoding.getValue().equals("gzip")||contentEncoding.getValue().equals("zip")
						||contentEncoding.getValue().equals("application/x-gzip-compressed"))) {
			Log.i(ApplicationPDB.LOG_TAG, "GZIPInputStream");
			is = new GZIPInputStream(entity.getContent());
		} else {
			is = entity.getContent();
		}

		return is;
	}
	
	/**
	 * Follows the same three-value rule as the HttpEntity version, using the connection's
	 * Content-Encoding. A null encoding returns the input unchanged.
	 */
	public static InputStream decompressStream(URLConnection connection,InputStream input)
			throws IOException {


		String contentEncoding = connection.getContentEncoding();
		if (contentEncoding != null
				&& (contentEncoding.equals("gzip")||contentEncoding.equals("zip")
						||contentEncoding.equals("application/x-gzip-compressed"))) {
			Log.i(ApplicationPDB.LOG_TAG, "GZIPInputStream");
			return new GZIPInputStream(input);
		} else {
			return input;
		}

	}

	/**
	 * Unlike decompressStream, this wrapper gunzips the content on every getContent call, without
	 * looking at Content-Encoding.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {

			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// This is the wrapped entity's length, which is the compressed byte count, not the
			// length after decompression.
			return wrappedEntity.getContentLength();
		}
	}
}
