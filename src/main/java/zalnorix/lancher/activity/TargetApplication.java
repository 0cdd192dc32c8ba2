/*
 * At process start this initialises the version controller, then registers the ASGE pre-launch
 * component, authentication delegate and component builder on the TargetFactory singleton, which
 * is held in the inherited instanceFactory field for later use.
 */
package zalnorix.lancher.activity;

import zalnorix.bll.ApplicationVersionController;
import zalnorix.bll.target.ASGETargetAuthenticateDelegat;
import zalnorix.bll.target.ASGETargetComponentBuilder;
import zalnorix.bll.target.ASGETargetPreLaunchComponent;
import zalnorix.bll.target.TargetFactory;

public class TargetApplication extends BaseApplication {
	
	@Override
	 public void onCreate() {
		super.onCreate();
		ApplicationVersionController.getInstance().initApplicationVersionController(this);
		instanceFactory = TargetFactory.getInstance();
		instanceFactory.setPreLaunchComponent(new ASGETargetPreLaunchComponent());
		
    	instanceFactory.setTargetAuthenticateDelegat(new ASGETargetAuthenticateDelegat());
    	 
    	instanceFactory.setTargetComponentBuilder(new ASGETargetComponentBuilder());
    	
    
	 }
}
