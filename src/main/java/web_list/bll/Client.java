package web_list.bll;

import android.os.Handler;

import org.apache.http.client.methods.HttpUriRequest;

public class Client {

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * with one; the callback runs there.
	 */
	public static void sendRequest(HttpUriRequest request, ResponseListener callback) {
		// perform this request on a background thread, reporting back via the handler
		AsynchronousSender sender = new AsynchronousSender(
					request,new Handler(),new CallbackWrapper(callback));
		sender.start();
	}
	
}
