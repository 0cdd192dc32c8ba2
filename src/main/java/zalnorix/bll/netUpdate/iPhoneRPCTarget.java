/*
 * Holds an RPC target identifier that is set at construction and can be read or replaced.
 */
package zalnorix.bll.netUpdate;

public class iPhoneRPCTarget {

	private String targetID;
	public iPhoneRPCTarget (String aTargetID)
	{
		targetID=aTargetID;
	}
	public String getTargetID() {
		return targetID;
	}
	public void targetID(String targetID) {
		this.targetID = targetID;
	}
	
}
