package zalnorix.bll.netUpdate;

/**
 * Gives the RPC target for a target id.
 */
public interface UpdateEnvironmentDelegate {
	RPCTarget newRPCTarget(String targetID);
}
