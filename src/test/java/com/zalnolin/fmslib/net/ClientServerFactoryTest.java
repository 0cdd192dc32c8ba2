/*
 * Checks that sendRequestSynch sends GET and POST requests and hands the reply to a
 * ResponseListener before it returns. Before each test a local HTTP server starts whose /echo
 * context answers with the request method and body text, and after each test the server stops. A
 * Recorder keeps either the decoded reply or the error text, so the assertions can read them right
 * after the call.
 */
package com.zalnolin.fmslib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClientServerFactoryTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the real port once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = ("method=" + exchange.getRequestMethod() + " body="
					+ ClientServerFactory.getJsonFromInputStream(exchange.getRequestBody())).getBytes("UTF-8");
			// The fixed content length must equal the number of UTF-8 bytes written, not the
			// number of characters.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static class Recorder implements ResponseListener {
		String body;
		String error;

		/**
		 * A failure while reading is stored in error instead of being thrown, so the assertions
		 * can see it.
		 */
		public void onResponseReceivedSuccess(InputStream inputStream) {
			try {
				body = ClientServerFactory.getJsonFromInputStream(inputStream);
			} catch (Exception e) {
				error = e.toString();
			}
		}

		public void onResponseReceivedError(String error) {
			this.error = error;
		}
	}

	/** The release of this platform has no minor part ("15"): requests still go out. */
	@Test
	public void sendsOnAOneNumberRelease() throws Exception {
		assertEquals("15", Build.VERSION.RELEASE);
		Recorder get = new Recorder();
		new ClientServerFactory().sendRequestSynch(new HttpGet(base + "/echo"), get);
		assertNull(get.error);
		// The GET carries no body, and the test expects it to decode to an empty string after
		// "body=".
		assertEquals("method=GET body=", get.body);

		HttpPost post = new HttpPost(base + "/echo");
		post.setEntity(new StringEntity("{\"a\":1}", "UTF-8"));
		Recorder posted = new Recorder();
		new ClientServerFactory().sendRequestSynch(post, posted);
		assertEquals("method=POST body={\"a\":1}", posted.body);
	}
}
