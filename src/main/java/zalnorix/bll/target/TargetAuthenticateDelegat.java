/*
 * Contract for supplying the authenticated member ID and the pass-hash flag.
 */
package zalnorix.bll.target;

public abstract class TargetAuthenticateDelegat {
	public abstract String getAuchenticateMamberID(); 
	public abstract boolean isAuthenticatePassHash();
	
}
