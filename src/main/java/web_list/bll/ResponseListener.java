/*
 * Callback of Client.sendRequest. It gets the response, or null on failure, on the Handler's
 * thread.
 */
package web_list.bll;

import org.apache.http.HttpResponse;

public interface ResponseListener {

	public void onResponseReceived(HttpResponse response);
	
}
