/*
 * Holds one lazily created shared instance that carries the target-specific strategies: the
 * pre-launch gate, the component builder and the authentication delegate. It also holds a
 * ComponentFactory that the constructor creates. The strategies start null and stay null until
 * their setters are called. destroy clears the factory and the shared reference, so the next
 * getInstance builds a fresh instance whose strategies are null again.
 */
package zalnorix.bll.target;

import zalnorix.bll.lancher.ComponentFactory;

public class TargetFactory {
	protected static TargetFactory targetFactoryInstance = null;
	private ComponentFactory componentFactory;
	private TargetPreLaunchComponent preLaunchComponent;
	private TargetComponentBuilder targetComponentBuilder;
	private TargetAuthenticateDelegat targetAuthenticateDelegat;
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized TargetFactory getInstance() {
        if (targetFactoryInstance == null) {
        	targetFactoryInstance = new TargetFactory();
        }
        return targetFactoryInstance ;
    }
	public TargetFactory(){
		super();
		componentFactory = new ComponentFactory();
	}
	public void setPreLaunchComponent(TargetPreLaunchComponent targerPreLaunchComponent){
		preLaunchComponent= targerPreLaunchComponent;
	}
	public TargetPreLaunchComponent getPreLaunchComponent(){
		return preLaunchComponent;
	}
	public ComponentFactory getComponentFactory() {
		return componentFactory;
	}
	public void setComponentFactory(ComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
	}
	public TargetAuthenticateDelegat getTargetAuthenticateDelegat() {
		return targetAuthenticateDelegat;
	}
	public void setTargetAuthenticateDelegat(
			TargetAuthenticateDelegat targetAuthenticateDelegat) {
		this.targetAuthenticateDelegat = targetAuthenticateDelegat;
	}
	public TargetComponentBuilder getTargetComponentBuilder() {
		return targetComponentBuilder;
	}
	public void setTargetComponentBuilder(
			TargetComponentBuilder targetComponentBuilder) {
		this.targetComponentBuilder = targetComponentBuilder;
	}
	public void destroy() {
		componentFactory = null;
		// Code still holding the old instance keeps it, with its ComponentFactory now null.
		targetFactoryInstance =null;
	}
	public TargetSearchStartConfigurator getSearchStartConfigurator() {
		return null;
	}
}
