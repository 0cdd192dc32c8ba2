/*
 * Base for a check run before a component launches: preLaunchComponent returns whether launch may
 * go ahead now. The postback is set from outside and handed on by subclasses; its
 * onComponentPreLaunchFinish is the hook for a deferred launch.
 */
package zalnorix.bll.target;

import android.content.Context;

import zalnorix.bll.lancher.Component;

public abstract class TargetPreLaunchComponent {
	protected TargetPreLaunchComponentPostBack targetPreLaunchComponentPostBack;
	public abstract boolean preLaunchComponent(Context mContext,Component baseComponent);
	
	public interface TargetPreLaunchComponentPostBack{
		void onComponentPreLaunchFinish();
	}
	public TargetPreLaunchComponentPostBack gettargetPreLaunchComponentPostBack() {
		return targetPreLaunchComponentPostBack;
	}
	public void setTargetPreLaunchComponentPostBack(
			TargetPreLaunchComponentPostBack targetPreLaunchComponentPostBack) {
		this.targetPreLaunchComponentPostBack = targetPreLaunchComponentPostBack;
	}
}
