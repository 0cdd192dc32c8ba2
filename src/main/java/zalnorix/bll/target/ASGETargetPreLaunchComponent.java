/*
 * Guards launch of members-only components. When the session is unauthenticated, it opens the
 * authentication dialog with the component and the inherited postback, then returns false so the
 * caller doesn't launch now.
 */
package zalnorix.bll.target;

import android.content.Context;

import selteRen.AuthSession;

import zalnorix.bll.lancher.Component;

public class ASGETargetPreLaunchComponent extends TargetPreLaunchComponent {

	@Override
	public boolean preLaunchComponent(Context mContext,
			Component baseComponent) {
		boolean isShouldLauchComponent=true;
		if(baseComponent.flagMembersOnly && !AuthSession.getInstatnce().isAuthentcate()){
			AuthSession.getInstatnce().startAutheticationDialog(mContext, baseComponent, targetPreLaunchComponentPostBack);
			isShouldLauchComponent=false;
		}
		return isShouldLauchComponent;
	}
}
