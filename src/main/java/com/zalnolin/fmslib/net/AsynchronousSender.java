/*
 * Sends one HTTP request on its own thread and reports the outcome to a ResponseListener. The
 * constructor copies the request's headers, URL, method and, for POST and PUT, its body. It takes
 * deviceVersion from the OS release unless a "deviceversion" header overrides it. run then picks
 * one of four paths: methods other than POST/PUT, or POST/PUT, each sent through DefaultHttpClient
 * when deviceVersion is above 2.2 and through HttpURLConnection otherwise. Success passes a
 * possibly gunzipped response stream to onResponseReceivedSuccess, failures pass a message to
 * onResponseReceivedError, and successful POST/PUT paths also update ApplicationPDB.serverDate
 * from the Date header.
 */
package com.zalnolin.fmslib.net;

import android.os.Build;
import android.util.Log;

import com.zalnolin.fmslib.bll.ApplicationPDB;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;

public class AsynchronousSender extends Thread {

		 /**
		  * Copied in the constructor and left null when the request is null, which is why every
		  * header loop checks for null.
		  */
		 private Header[] headers;
		 private String url,method;
		 /**
		  * Set only for HttpPost and HttpPut; for other requests it stays null and no body is
		  * sent.
		  */
		 private HttpEntity reqestEntry;
		 private ResponseListener responseListener;
		 
		 /**
		  * Compared with 2.2 in run to choose between DefaultHttpClient and HttpURLConnection.
		  */
		 private double deviceVersion;
            
		    protected AsynchronousSender(HttpUriRequest request,
		            ResponseListener responseListener) {
		    	// Keeps major.minor of the release, e.g. "4.4.2" gives 4.4 and "15" gives 15.0.
		    	StringTokenizer st = new StringTokenizer(Build.VERSION.RELEASE,".");
		    	// For example "2.2.1" gives "2.2", which is not above 2.2 and so takes the
		    	// HttpURLConnection path, while "2.3.3" gives 2.3 and uses DefaultHttpClient.
		    	String ver = st.nextElement() + "." + (st.hasMoreElements() ? ((String) st.nextElement()).replaceAll("\\D.*$", "") : "0");
		    	deviceVersion = Double.parseDouble(ver);
		        if(request!=null){
		        	headers = request.getAllHeaders();
		        	for(Header head:headers){
		        		// The match is case-sensitive, and the header value must parse as a double
		        		// or the constructor throws NumberFormatException.
		        		if(head.getName().equals("deviceversion"))
		        			deviceVersion = Double.parseDouble(head.getValue());
		        	}
		        	this.url = request.getURI().toString();
		        	this.method = request.getMethod();
		        	if(request instanceof HttpPost){
		        		
		        		this.reqestEntry = ((HttpPost)request).getEntity();
		        		
		        	}else
		        		if(request instanceof HttpPut){
		        		
		        		this.reqestEntry = ((HttpPut)request).getEntity();
		        		
		        	}

		        }
		        this.responseListener = responseListener;
		    }
		    
		    public void run() {
		    	Log.i(ApplicationPDB.LOG_TAG, "url:" + url); 
		        // If the thread is already interrupted, nothing is sent and neither listener
		        // callback runs.
		        if (!Thread.currentThread().isInterrupted()) {
		        	
		        	//UserAgent
		        	String userAgent = "";
		        	try{
		        	userAgent = System.getProperty("http.agent");
		        	}catch(Exception ex){ex.printStackTrace();};
		        	// An empty agent is replaced by "Android " plus the release, such as "Android
		        	// 4.4.2".
		        	if(userAgent.length()==0)
		        		userAgent = "Android " + Build.VERSION.RELEASE;
		        	// The method is compared case-insensitively. Methods other than post and put,
		        	// such as DELETE, land here. Both the DefaultHttpClient and HttpURLConnection
		        	// paths send the method as given.
		        	if (!method.toLowerCase().equals("post") && !method.toLowerCase().equals("put")) {
		        		
		            try{
		            	
		            	// The test is strictly greater, so a version of exactly 2.2 uses
		            	// HttpURLConnection.
		            	if(deviceVersion > 2.2){
		            		
		            		// Used for the client's SSL socket factory and, for https URLs, also
		            		// set as the default for HttpsURLConnection.
		            		HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			            	 
			     	        DefaultHttpClient client = new DefaultHttpClient();
			     	 
			     	        SchemeRegistry registry = new SchemeRegistry();
			     	        SingleClientConnManager mgr = null;
			     	        // Plain http URLs keep the default client; only https URLs get a
			     	        // client whose connection manager registers the SSL factory on port
			     	        // 443.
			     	        if(url.startsWith("https://"))
			     	        {
			     	        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			     	        ((SSLSocketFactory)socketFactory).setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			     	        registry.register(new Scheme("https", socketFactory, 443));
			     	        mgr = new SingleClientConnManager(client.getParams(), registry);
			     	       
			     	        // The new client reuses the first client's parameters, so the user
			     	        // agent set below applies to the client that runs the request.
			     	        client = new DefaultHttpClient(mgr, client.getParams());
			     	        
			     	       // This is a process-wide default, so it affects every later
			     	       // HttpsURLConnection, not just this request.
			     	       HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier); 
			     	        }
			     	        client.getParams().setParameter("http.useragent", userAgent);
			     	        
		            		// getMethod returns the stored method, so GET, DELETE or any other
		            		// verb is sent as given and without a body.
		            		HttpRequestBase httpGetRequest = new HttpRequestBase() {
		            			public String getMethod() { return AsynchronousSender.this.method; }
		            		};
		            		httpGetRequest.setURI(URI.create(url));
		            		
		            		// addHeader keeps repeated names, while the POST/PUT client path uses
		            		// setHeader, which keeps only the last value for each name.
		            		if(headers!=null)
		            			for(Header head:headers){
		            				httpGetRequest.addHeader(head);
		            			}
		            		
		            		// If the thread was interrupted by this point, the request is skipped
		            		// and neither listener callback runs.
		            		if(!Thread.currentThread().isInterrupted())
		            		try{ 
		            			HttpResponse response = client.execute(httpGetRequest);

		            			// Any 2xx status with an entity counts as success; a non-2xx
		            			// status gets the same "empty entry" message as a missing entity.
		            			if(response!=null && response.getEntity()!=null && response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300)
		            				responseListener.onResponseReceivedSuccess(AsynchronousSender.decompressStream(response.getEntity()));
		            			else
		            			{
		            				responseListener.onResponseReceivedError(
											"Bad request:empty entry");
		            			}
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            			responseListener.onResponseReceivedError(e
		            					.getMessage());
		            		}
		            		
		            	}else{
		            	// These are process-wide properties, so turning keep-alive off also
		            	// applies to later connections.
		            	System.setProperty("java.protocol.handler.pkgs","javax.net.ssl"); 
		            	System.setProperty("http.keepAlive", "false");
		            	URL urlConnection = new URL(url);
		                HttpURLConnection conn;
		                
		                    // prepare the GET request
		                    if(url.startsWith("https")){
		                    	HttpsURLConnection https = (HttpsURLConnection) urlConnection.openConnection();
		                    	  conn = https;
		                    	
		                    }else 
		                    	conn = (HttpURLConnection) urlConnection.openConnection();
		                    conn.setDoInput(true);
		                    conn.setDoOutput(false);
		                    conn.setRequestMethod(method);
		                    // 100 s to connect and 50 s to read; the POST/PUT fallback allows 200
		                    // s to connect.
		                    conn.setConnectTimeout(10000*10);
		                    conn.setReadTimeout(5000*10);
		   
		                    // Set HTTP request headers
		                    if(headers!=null)
		                        for(Header head:headers){
		                        	conn.setRequestProperty(head.getName(), head.getValue());
		                        	
		                        }
		                    	// This sets the User-Agent header.
		                    	conn.setRequestProperty("User-Agent", userAgent);	
		                    
		                    
		                    try{
		                    
		                    if(!Thread.currentThread().isInterrupted()){
		                    // getResponseCode performs the request; only exactly 200 counts as
		                    // success here, so a 201 reports "Bad request:201", unlike the 2xx
		                    // range on the client path.
		                    int resp = conn.getResponseCode();
		                    if(resp == 200){
		                    	InputStream ins = conn.getInputStream();
		                    	if(ins!=null)
		                    		responseListener.onResponseReceivedSuccess(AsynchronousSender.decompressStream(conn,ins));
		                    	else
		                    		responseListener.onResponseReceivedError(
									"Bad request:empty entry");
		                    }
		                    else
		                    	responseListener.onResponseReceivedError(
								"Bad request:" + resp);
		                    }
		                    }catch (Exception e) {
		                    	responseListener.onResponseReceivedError("Bad request:" +
		    						e.getMessage());
		                    	 e.printStackTrace();
							}
		            	}
		         
		            }catch (IOException e) {
		            	// Reached for IOExceptions outside the inner try, such as a malformed URL
		            	// or a failure while opening the connection.
		            	responseListener.onResponseReceivedError(e.getMessage());
		            	e.printStackTrace();
					}
		            
		                    
		             
		            }else{
		            
		            	try{
		            		
		            		// Uses the same version threshold as the branch for methods other than
		            		// POST and PUT.
		            		if(deviceVersion > 2.2)		            		{
		            			HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		            			
			            	 
			     	        DefaultHttpClient client = new DefaultHttpClient();
			     	        
			     	        SchemeRegistry registry = new SchemeRegistry();
			     	        SingleClientConnManager mgr = null;
			     	        if(url.startsWith("https://"))
			     	        {
			     	        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			     	        ((SSLSocketFactory)socketFactory).setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			     	        registry.register(new Scheme("https", socketFactory, 443));
			     	        mgr = new SingleClientConnManager(client.getParams(), registry);
			     	       
			     	        client = new DefaultHttpClient(mgr, client.getParams());
			     	        
			     	      
			     	        }
			     	       client.getParams().setParameter("http.useragent", userAgent); 
			     	      // Unlike the other client path, the default verifier is set here for
			     	      // http URLs too.
			     	      HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			                    HttpUriRequest httprReqest = null;
			                    // Any method that is not put, which here means post, builds an
			                    // HttpPost.
			                    if(method.toLowerCase().equals("put")){
			                    	httprReqest = new HttpPut(url);
			                    	// When no body was captured, the request is sent without an
			                    	// entity.
			                    	if(reqestEntry!=null)
			                    	((HttpPut)httprReqest).setEntity(reqestEntry);
			                    }
			                    else
			                    {
			                    	
			                    	httprReqest = new HttpPost(url);
			                    	if(reqestEntry!=null)
			                    	((HttpPost)httprReqest).setEntity(reqestEntry);
			                    }

		            			
		                    
				                    if(headers!=null)
				                        for(Header head:headers){
				                        	// setHeader replaces earlier values, so two "Accept"
				                        	// headers in the copied array send only the second.
				                        	httprReqest.setHeader(head.getName(), head.getValue());
				                        }
		            			
				                    try{
					            		
		                    // No interrupt check comes before this call, so once the thread
		                    // reaches this point the request is sent even if it was interrupted.
		                    HttpResponse resp = client.execute(httprReqest);
		                    if(resp!=null && resp.getEntity()!=null && resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300){
		                    	
		                    	try{
		                    	// If the Date header is missing, getFirstHeader returns null and
		                    	// the exception is caught here, so serverDate is left as it was
		                    	// and the success callback still runs.
		                    	ApplicationPDB.serverDate = ApplicationPDB.convertDateFromServer(resp.getFirstHeader("Date").getValue());
		                    	}catch(Exception ex){ex.printStackTrace();}
		                    	
		                    	responseListener.onResponseReceivedSuccess(AsynchronousSender.decompressStream(resp.getEntity()));
		                    	}
		                    else
		                    	responseListener.onResponseReceivedError(
								"Bad request");
		                    } catch (Exception e) {
		                    	e.printStackTrace();
		                    	responseListener.onResponseReceivedError(
		            					e.getMessage());
		                    }
		            			
		            		}
		            		else
		            		{
		            			System.setProperty("java.protocol.handler.pkgs","javax.net.ssl"); 
		            	    	System.setProperty("http.keepAlive", "false");
		            	    	URL urlConnection = new URL(url);
		            	        HttpURLConnection conn;
		            	        
		            	        if(url.startsWith("https")){
			                    	HttpsURLConnection https = (HttpsURLConnection) urlConnection.openConnection();
			                    	  conn = https;
			                    	
			                    }else 
			                    	conn = (HttpURLConnection) urlConnection.openConnection();
		                        conn.setRequestMethod(method);
		                        
		                        conn.setDoInput (true);
		                        conn.setDoOutput (true);
		                        conn.setUseCaches(false);
		                        // 200 s to connect and 50 s to read.
		                        conn.setConnectTimeout(20000*10);
			                    conn.setReadTimeout(5000*10);
		                        
		                        if(headers!=null)
			                        for(Header head:headers){
			                        	conn.setRequestProperty(head.getName(), head.getValue());
			                        }
		                        
			                    	conn.setRequestProperty("User-Agent", userAgent);	
		                        
		                        
		                        	if(!Thread.currentThread().isInterrupted()){
		                            if(reqestEntry!=null){
		                            	// The whole body is read into a buffer, and the buffer's
		                            	// size is sent as Content-Length.
		                            	byte[] buffer = EntityUtils.toByteArray(reqestEntry);
		                            	// Request properties must be set before getOutputStream
		                            	// connects, because they can no longer be changed after
		                            	// that.
		                            	conn.setRequestProperty("Content-Length", "" + Integer.toString(buffer.length));
		                            	 DataOutputStream wr = new DataOutputStream (conn.getOutputStream());
		                            	
		                            	 wr.write(buffer);
		                            	 wr.flush ();
		                                 wr.close ();
		                            }
		                            if(!Thread.currentThread().isInterrupted()){
		                            // The interrupt flag is checked again after the body is
		                            // written, so an interrupt during the upload means no response
		                            // is read and no callback runs.
		                            int resp = conn.getResponseCode();
		                            if(resp == 200){
		                            	InputStream ins = conn.getInputStream();
		                            	if(ins!=null){
		                            		try{
									// A missing Date header passes null in; convertDateFromServer
									// catches its own parse failure and returns the current time,
									// so serverDate becomes now.
									ApplicationPDB.serverDate = ApplicationPDB.convertDateFromServer(conn.getHeaderField("Date"));

									}catch(Exception ex){ex.printStackTrace();}
		                            		responseListener.onResponseReceivedSuccess(AsynchronousSender.decompressStream(conn,ins));
		                            	}
		                            	else
		                            		responseListener.onResponseReceivedError(
		            						"Bad request:empty entry");
								    }
		                            else{
		                            	// The URL is logged only for a non-200 status on this
		                            	// path.
		                            	Log.i(ApplicationPDB.LOG_TAG, "UrlError:url:" + url);
		                            	responseListener.onResponseReceivedError("Bad request:" +
		            					resp); 	
		                            }
		                            
		                            }
		                            
		                            }
		            		}
		                    
		            	}catch(Exception ex){ex.printStackTrace(); responseListener.onResponseReceivedError(ex.getMessage());}
		            	

		            } 
		            
		        }
		    }
		    
		    /**
		     * Matches Content-Encoding against three exact, case-sensitive values, so "gzip" is
		     * wrapped in a GZIPInputStream but "GZIP" returns the raw stream. The GZIPInputStream
		     * constructor reads the gzip header at once, so a body that isn't really gzip throws
		     * IOException here.
		     */
		    public static InputStream decompressStream(HttpEntity entity) throws IOException {
                InputStream input;
                Header contentencoding = entity.getContentEncoding();
                
                if(contentencoding!=null && (contentencoding.getValue().equals("gzip") || contentencoding.getValue().equals("zip") || contentencoding.getValue().equals("application/x-gzip-compressed"))){   
                	Log.i(ApplicationPDB.LOG_TAG,"GZIPInputStream");
                        input = new GZIPInputStream(entity.getContent());
                } else {
                        input =entity.getContent();
                }
                return input;
        }
		    /**
		     * Uses the same three-value test on the connection's Content-Encoding, but wraps the
		     * stream it is given instead of fetching one.
		     */
		    static public InputStream decompressStream(URLConnection urlConnection,InputStream input)  throws  IOException{   
		    	  String encoding = urlConnection.getContentEncoding();
		    	  if(encoding != null && (encoding.equals("gzip") || encoding.equals("zip") || encoding.equals("application/x-gzip-compressed"))){   
		    	    Log.i(ApplicationPDB.LOG_TAG,"GZIPInputStream");
		    		input = new GZIPInputStream(input);   
		    	  }
		    	  return input;   
		    	}   
		    /**
		     * Wraps an entity so that getContent returns a gunzipping stream, while
		     * getContentLength still reports the wrapped entity's compressed length.
		     */
		    static class GzipDecompressingEntity extends HttpEntityWrapper {

		        public GzipDecompressingEntity(final HttpEntity entity) {
		            super(entity);
		        }

		        @Override
		        public InputStream getContent()
		                throws IOException, IllegalStateException {
		            // Each call wraps a new stream from the wrapped entity's content.
		            InputStream wrappedin = wrappedEntity.getContent();
		            return new GZIPInputStream(wrappedin);
		        }

		        @Override
		        public long getContentLength() {
		            return wrappedEntity.getContentLength();
		        }

		    }
		
}
