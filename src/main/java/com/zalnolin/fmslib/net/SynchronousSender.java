package com.zalnolin.fmslib.net;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends one request on the caller's thread: the AsynchronousSender's work, run by calling run()
 * directly instead of starting the thread.
 */
public class SynchronousSender extends AsynchronousSender {

	protected SynchronousSender(HttpUriRequest request, ResponseListener responseListener) {
		super(request, responseListener);
	}
}
