/*
 * Returns the member ID from the AuthSession singleton's authentication details, and answers false
 * to the pass-hash query.
 */
package zalnorix.bll.target;

import selteRen.AuthSession;

public class ASGETargetAuthenticateDelegat extends TargetAuthenticateDelegat{

	@Override
	public String getAuchenticateMamberID() {
		return AuthSession.getInstatnce().getAutenticatoinMemeberFromDetails();
	}

	@Override
	public boolean isAuthenticatePassHash() {
		return false;
	}
}
