package zalnorix.bll.netUpdate;

/**
 * The update token of this device, advanced after each update session the server closed.
 */
public class Device {

	private static int updateToken = 5;

	public static synchronized int getUpdateToken() {
		return updateToken;
	}

	public static synchronized void incrementUpdateToken() {
		updateToken++;
	}
}
