/*
 * Carries one HttpResponse to a ResponseListener. The sender calls setResponse and then posts this
 * Runnable, so run passes on the response, which may be null.
 */
package web_list.bll;

import org.apache.http.HttpResponse;

public class CallbackWrapper implements Runnable {

	private HttpResponse response;
	private ResponseListener callbackActivity;
	
	public CallbackWrapper(ResponseListener callback) {
		this.callbackActivity = callback;
	}
	
	public void run() {
		callbackActivity.onResponseReceived(response);
	}
	
	public void setResponse(HttpResponse response) {
		this.response = response;
	}
}
