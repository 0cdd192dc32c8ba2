package zalnorix.bll.netUpdate;

/**
 * Performs the remote procedure calls an update sends to one target. Returns the call's result
 * code; resultData and error are the call's own.
 */
public interface RPCTarget {
	int performRPC(int actionCode, byte[] data, byte[] resultData, Exception error);
}
