package zalnorix.bll.net;

import java.io.InputStream;

/**
 * Receives the outcome of a request sent by AsynchronousSender or SynchronousSender, on the thread
 * that sent it.
 */
public interface ResponseListener {

	void onResponseReceivedSuccess(InputStream inputStream);

	void onResponseReceivedError(String error);
}
