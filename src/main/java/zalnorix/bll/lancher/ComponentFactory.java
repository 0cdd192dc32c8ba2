/*
 * Builds and holds the launcher's component list: direct components named in a string-array
 * resource, indirect components described by Info.plist files in assets or in a component
 * directory on storage, and license plists from a license directory. loadCompotents rebuilds the
 * list from scratch and sorts it, while addComponet refreshes visibility and merges indirect
 * components into a list that is already loaded. Launching runs startComponent, then an optional
 * pre-launch step, then verifyComponent, then runComponent, and each stage calls the next directly
 * or from a callback. Started components stay in a running list until luncherStart sends them
 * STOP, and callers push and pop a separate stack of started names.
 */
package zalnorix.bll.lancher;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.InvalidPropertiesFormatException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetComponentBuilder;
import zalnorix.bll.target.TargetFactory;
import zalnorix.bll.target.TargetPreLaunchComponent;
import zalnorix.xml.plist.PListXMLHandler;
import zalnorix.xml.plist.PListXMLParser;
import zalnorix.xml.plist.domain.PList;

public class ComponentFactory {

	/**
	 * Compares two components by their name.
	 */
	public static Comparator<Component> comparatorbyName = new Comparator<Component>() {
		public int compare(Component lhs, Component rhs) {
			return lhs.componentName.toLowerCase().compareTo(rhs.componentName.toLowerCase());
		}
	};
	
	/**
	 * Compares two components by their sort name.
	 */
	public static Comparator<Component> comparatorbySortName = new Comparator<Component>() {
		public int compare(Component lhs, Component rhs) {
			return lhs.sortComponentName.toLowerCase().compareTo(rhs.sortComponentName.toLowerCase());
		}
	};
	
	/**
	 * Set to true only at the end of loadCompotents or through setLoaded.
	 */
	private boolean loaded = false;
	
	/**
	 * Save application components
	 */
	private ArrayList<Component> listComponents = new ArrayList<Component>();
	
	/**
	 * Save application components licences 
	 */
	private ArrayList<ComponetLicense> listComponentsLicenes = new ArrayList<ComponetLicense>();
	
	/**
	 * Save list for components in running state
	 */
	private List<Component> componentsRunningList = new ArrayList<Component>(); 
	
	/**
	 * Both getPlistObject overloads reuse this parser; each call installs a new handler before
	 * parsing and reads the result back from that handler.
	 */
	private PListXMLParser parser = new PListXMLParser();

	/**
	 * Used as a stack of started component names: setStartedComponentName pushes,
	 * getStartedComponentName reads the top and removeStartedComponentName() pops.
	 * loadIndirectComponents checks it before it replaces an installed copy.
	 */
	private ArrayList<String> startedComponents = new ArrayList<String>();
	
	/**
	 * Get current status of the components.<br>
	 * 
	 * @return the status of the components.
	 */
	public boolean isLoaded() {
		return loaded;
	}
	/**
	 * Set current status  of the components
	 * 
	 * @param loaded whether the components are loaded.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	
	/**
	 * Load application components
	 * 
	 * @param mContext Supplies a context to access application
	 *        resources.
	 */
	@SuppressWarnings("unchecked")
	public void loadCompotents(Context mContext){
		// The reload holds the instance lock, so the locked merge in addComponet cannot interleave
		// with it. The order matters: direct components come first, then indirect ones, whose
		// merge looks up existing entries by UniqueID in the same list, then licenses, then a sort
		// by Component's natural order.
		synchronized (this) {
			this.listComponents.clear();
			this.listComponents =  new ArrayList<Component>();
			loadDirectComponents(mContext);
			loadIndirectComponents(mContext);
			loadComponentsLicenes(mContext);
			Collections.sort(this.listComponents);
			loaded=true;
		}
		
	}

	public void addComponet(Context mContext){
		// A null or empty list means nothing is loaded yet, so a full load replaces the merge.
		if(listComponents == null || listComponents.size()==0){
			loadCompotents(mContext);
		}
		else{
			synchronized (this) {
				// Direct components are not rebuilt; they only refresh their visibility. Indirect
				// components are merged into the existing list, which appends new ids and clears
				// the licenses of known ones.
				updateVisibleDirectComponent();
				loadIndirectComponents(mContext);
				Collections.sort(this.listComponents);
			}
		}
	}
	
	public void startComponent(final Context mContext, final Component component){
		startComponent(mContext, component, null);
	}
		
	public void startComponent(final Context mContext, final Component component,final SearchResultItem searchItem){
		// With a pre-launch step, verification goes on at once when preLaunchComponent returns
		// true, or later from onComponentPreLaunchFinish. The postback is registered before the
		// call, so a finish reported during that call still reaches it.
		TargetPreLaunchComponent preloaderComponent = TargetFactory.getInstance().getPreLaunchComponent();
		if(preloaderComponent != null){
			preloaderComponent.setTargetPreLaunchComponentPostBack(new TargetPreLaunchComponent.TargetPreLaunchComponentPostBack() {
				@Override
				public void onComponentPreLaunchFinish() {
					verifyComponent(mContext, component,searchItem);
				}
			});
			
			if(preloaderComponent.preLaunchComponent(mContext, component)){
				verifyComponent(mContext, component,searchItem);
			}
		}
		else{
			verifyComponent(mContext, component,searchItem);
		}
		
	}

	public void verifyComponent(final Context mContext, final Component component,final SearchResultItem searchItemq) {
		// The listener runs the component only for status 0. If verify returns false the component
		// runs immediately; if it returns true, running is left to the listener.
		component.setComponentVerify(new Component.OnComponentVerify() {
			@Override
			public void onComponentDidVerify(int verifyStatus) {
				if(verifyStatus == 0)
					runComponent(mContext, component,searchItemq);
			}
		});
		if(!component.verify(mContext)){
			runComponent(mContext, component,searchItemq);
		}
	}

	public void runComponent(final Context mContext,final Component component,SearchResultItem searchItem) {
		// Marks START with the optional search item and records the component so that luncherStart
		// can send it STOP later.
		component.setEventComonent(Component.Status.START,searchItem);
		this.componentsRunningList.add(component);
		component.startComponentView(mContext);
	}

	public void luncherStart(final Context mContext) {
		// Sends STOP to every component run since the last call, then empties the running list.
		for (Component component : componentsRunningList) {
			component.setEventComonent(Component.Status.STOP,null);
		}
		componentsRunningList.clear();
	}
	
	public boolean startComponentByUrl(Context mContext, String url, IndirectComponent lastComponent){
		// A null or empty url returns false without asking any component. Otherwise components are
		// asked in list order and the search stops at the first one that accepts the url.
		if (url != null && url.length() > 0) {
			for (Component component : listComponents) {
				if (component.startComponentByUrl(mContext, url)) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadDirectComponents(Context mContext) {
		// The target's builder builds each name in the DirrectComponents array, and results that
		// are null or have no UniqueID are dropped. A stored preference overrides the hidden flag
		// only when it exists; for UniqueID "abc" the key is "abc_PDAV-FlagHidden".
		String dirComponents[] = mContext.getResources().getStringArray(R.array.DirrectComponents);
		for (String simpleDirectComponentName : dirComponents) {
			Component directComponent = TargetFactory.getInstance().getTargetComponentBuilder().buildDirectComponent(mContext, simpleDirectComponentName);
			if (directComponent != null && directComponent.UniqueID != null) {
				this.listComponents.add(directComponent);
				if (ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKeyExist(directComponent.UniqueID + "_" + "PDAV-FlagHidden")) {
					directComponent.isHiden = ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKey(directComponent.UniqueID + "_" + "PDAV-FlagHidden");
				}
			}
		}
	}
	
	private void updateVisibleDirectComponent(){
		for (Component component : listComponents) {
			if (component instanceof DirectComponent) {
				((DirectComponent)component).updateVisible();
			}
		}
	}
		
	private PList getProperyPlist(Context context,String properyFileName,boolean inner) {
			PList properyPlist = null;
			// For assets, "<name>/Info.plist" is tried first and then "<name>/info.plist". On
			// storage only "Info.plist" inside the directory is checked. The result is null when
			// no file could be opened.
			if (inner) {
				try {
					properyPlist = parsePlistAndClose(context.getAssets().open(properyFileName + "/Info.plist"));
				} catch (IOException e) {
					try {
						properyPlist = parsePlistAndClose(context.getAssets().open(properyFileName + "/info.plist"));
					} catch (IOException e1) {
					}
				}
			} else {
				File propertyFile = new File(properyFileName, "Info.plist");
				if (propertyFile.exists()) {
					try {
						properyPlist = parsePlistAndClose(new FileInputStream(propertyFile));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			return properyPlist;
	}
		
	private PList parsePlistAndClose(InputStream inputStream) {
		try {
			// Parses through the factory returned by TargetFactory, and the finally block closes
			// the stream whether parsing returns or throws; close errors are ignored.
			return TargetFactory.getInstance().getComponentFactory().getPlistObject(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	private void loadIndirectComponents(Context mContext) {
		TargetComponentBuilder targetComponentBuilder = TargetFactory.getInstance().getTargetComponentBuilder();
		// Collects candidates first: assets under "components/<name>" for each IndirrectComponents
		// entry, marked isPreInstalled, then every entry of the component file path that has an
		// Info.plist.
		String assetsComponent[] = mContext.getResources().getStringArray(R.array.IndirrectComponents);
		List<Component> notgroupedComponents = new ArrayList<Component>();
		for (String simpleComponentName : assetsComponent) {
			PList properyPlList = getProperyPlist(mContext, "components/" + simpleComponentName, true);
			if (properyPlList != null) {
				Component component = targetComponentBuilder.buildInDirectComponent(mContext, "components/" + simpleComponentName, properyPlList);
				notgroupedComponents.add(component);
				component.isPreInstalled = true;
			}

		}
		File componentDir = ApplicationPDB.getInstance(mContext).getComponenFilePath();
		if (componentDir.exists()) {
			String[] componentDirNames = componentDir.list();
			for (String componentDirName : componentDirNames) {
				String componentPathDir = componentDir + "/" + componentDirName;
				PList properyPlList = getProperyPlist(mContext, componentPathDir, false);
				if (properyPlList != null) {
					notgroupedComponents.add(targetComponentBuilder.buildInDirectComponent(mContext, componentPathDir, properyPlList));
				}
			}
		}
		// Groups candidates by componentGroup in discovery order. A component without a group gets
		// its own key "no_group<UniqueID>_<isPreInstalled>", so a bundled and a downloaded copy of
		// id "abc" fall into "no_groupabc_true" and "no_groupabc_false" and are both considered
		// below.
		LinkedHashMap<String, ArrayList<Component>> componentList = new LinkedHashMap<String,ArrayList<Component>>();
		ArrayList<Component> components;
		for (Component indirectComponent : notgroupedComponents) {
			if (indirectComponent != null && indirectComponent.UniqueID != null) {
				components = new ArrayList<Component>();
				String groupID;
				if (indirectComponent.componentGroup.length() > 0) {
					groupID = indirectComponent.componentGroup;
				} else {
					groupID = "no_group" + indirectComponent.UniqueID + "_" + indirectComponent.isPreInstalled;
				}
				if (componentList.containsKey(groupID)) {
					components = componentList.get(groupID);
				} else {
					componentList.put(groupID, components);
				}
				components.add(indirectComponent);
			}
		}
		for (String groupComponent : componentList.keySet()) {
			components = componentList.get(groupComponent);
			Component indirectComponent = null;
			// In a named group the member whose lang_code equals the app locale wins, with "en" as
			// the fallback; when several match, the last in the group is kept. When neither
			// matches, the group adds nothing.
			if (!groupComponent.startsWith("no_group")) {
				for (Component component : components) {
					if (component.lang_code.equals(ApplicationPDB.getInstance(mContext).getLocale_lang())) {
						indirectComponent = component;
					}
				}
				if (indirectComponent == null) {
					for (Component component : components) {
						if (component.lang_code.equals("en")) {
							indirectComponent = component;
						}
					}
				}
			} else {
				indirectComponent = components.get(0);
			}
			
			if (indirectComponent != null) {
				// Merges by UniqueID: an existing IndirectComponent with this id has its licenses
				// cleared, the stored hidden preference is applied to the candidate, and an id not
				// yet in the list is appended.
				final Component installedCopy = getComponetByUID(indirectComponent.UniqueID);
				if (installedCopy instanceof IndirectComponent) {
					((IndirectComponent) installedCopy).clearLicenes();
				}
				if (ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKeyExist(indirectComponent.UniqueID + "_" + "PDAV-FlagHidden")) {
					indirectComponent.isHiden = ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKey(indirectComponent.UniqueID + "_" + "PDAV-FlagHidden");
				}
				if (installedCopy != null) {
					// An existing entry is replaced only when it is preinstalled or has
					// componentType 6 and the candidate is not preinstalled, so a downloaded copy
					// supersedes a bundled one. Otherwise the existing entry stays and the
					// candidate is dropped. While the old copy's name is on the started stack,
					// destroyState is called before removal.
					if ((installedCopy.isPreInstalled || installedCopy.componentType == 6) && !indirectComponent.isPreInstalled) {
						while(startedComponents.contains(installedCopy.componentName))
							installedCopy.destroyState();
						
						listComponents.remove(installedCopy);
						listComponents.add(indirectComponent);
					}
				} else {
					listComponents.add(indirectComponent);
				}
			}
		}
	}
	
	public void setComponentFlag(Component component,Component.ComponentFlag flag, boolean value){
		// Only the hidden flag is handled. It updates the component in memory and is saved under
		// the same "<UniqueID>_PDAV-FlagHidden" key that loading reads.
		if(flag ==Component.ComponentFlag.ComponentFlagHidden){
			component.isHiden=value;
			ApplicationPDB.getInstance().setSharedPreferensesBooleanByKey(component.UniqueID+"_" + "PDAV-FlagHidden", value);
		}
	}
	
	private void loadComponentsLicenes(Context mContext) {
		File componentLDir = new File(ApplicationPDB.getInstance(mContext).getComponenLicenses());
		// Each ".plist" file directly inside the license directory becomes a ComponetLicense. The
		// list is replaced only when the directory exists, so otherwise the previous licenses
		// remain.
		if (componentLDir.exists()) {
			ComponetLicense lc;
			listComponentsLicenes = new ArrayList<ComponetLicense>();
			for (String componentDirName : componentLDir.list()) {
				if (componentDirName.endsWith(".plist")) {
					String componentPathDir = componentLDir + "/" + componentDirName;
					lc = new ComponetLicense(mContext, componentPathDir);
					listComponentsLicenes.add(lc);
				}
			}
		}
	}
	
	public ArrayList<Component> getComponentsInstaled(){
		// Returns a new sorted list of the components that are neither direct nor preinstalled.
		ArrayList<Component> components = new ArrayList<Component>();
		for (Component c : listComponents) {
			if(!c.isDirectComponent && !c.isPreInstalled)
				components.add(c);
		}
		Collections.sort(components);
		return components;
	}

	public ComponetLicense getComponetLicense(String conponentID) {
		ComponetLicense lc = null;
		// Returns the first license whose componentUniqueIdentifier equals the id, or null.
		for (ComponetLicense l : listComponentsLicenes) {
			if (l.componentUniqueIdentifier.equals(conponentID)) {
				lc = l;
				break;
			}
		}
		return lc;
	}
	
	public void removeComponet(String compUId) {
		// Only an IndirectComponent is removed, after its own removeComponent; a direct component
		// or an unknown id leaves the list unchanged.
		Component c = getComponetByUID(compUId);
		if(c instanceof IndirectComponent){
			((IndirectComponent)c).removeComponent();
			listComponents.remove(c);
		}
	}
	
	public Component getComponetByUID(String compUId) {
		// Returns the first component with this UniqueID, or null; componentExist below performs
		// the same check as a boolean.
		Component c = null;
		for (Component item : listComponents) {
			if (item.UniqueID.equals(compUId)) {
				c = item;
				break;
			}
		}
		return c;
	}
	
	public boolean componentExist(String componentUId) {
		boolean result = false;
		for (Component c : listComponents) {
			if (c.UniqueID.equals(componentUId)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public Component isInstalledComponent(String componentUId){
		// Returns the component rather than a boolean: the first one with this id that is not
		// hidden, or null when the id is missing or hidden.
		Component c = null;
		for (Component cell : listComponents) {
			if(!cell.isHiden && cell.UniqueID.equals(componentUId)){
					c = cell;
					break;
			}
		}
		return c;
	}
	
	public ArrayList<Component> getVisibleComponent(){
		// Returns a new list of the components that are not hidden, in list order.
		ArrayList<Component> visibleComponents = new ArrayList<Component>();
		for (Component c : listComponents) {
			if(!c.isHiden)
				visibleComponents.add(c);
		}
		return visibleComponents;
	}
	
	public ArrayList<Component> getSearchableComponets(){
		// Keeps the components that are both flagSearchable and not hidden; the result is an empty
		// list when listComponents is null.
		ArrayList<Component> searchableComponents = new ArrayList<Component>();
		if(listComponents !=null){
			for (Component c : listComponents) {
				if(c.flagSearchable && !c.isHiden)
					searchableComponents.add(c);
			}

			return searchableComponents;
		}
		return searchableComponents;
	}
	
	public Properties loadComponentProperty(String pathToPropery){
		// Returns an empty Properties object when the file is missing or cannot be read as XML
		// properties.
		Properties componentProperty = new Properties();
        try {
			if(new File(pathToPropery).exists())
				componentProperty.loadFromXML(new FileInputStream(pathToPropery));
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return componentProperty;
		
	}
	 
	public PList getPlistObject(String xml) {
		PListXMLHandler handler = null;
		// A new handler collects the PList built from the XML string.
		handler = new PListXMLHandler();
		parser.setHandler(handler);
		parser.parse(xml);
		
		PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
		return actualPList;
	}
	
	public PList getPlistObject(InputStream inputStream) {

		// A parse error of type IllegalStateException or IOException is printed, and the method
		// still returns whatever PList the handler holds. The caller owns the stream.
		PListXMLHandler handler = null;
		handler = new PListXMLHandler();
		parser.setHandler(handler);

		try {
			parser.parse(inputStream);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
		return actualPList;
	}
	
	public String getStartedComponentName(){
		// Reads the most recently pushed name, or "" when the stack is empty.
		return startedComponents.size()>0? startedComponents.get(startedComponents.size()-1) : "";
		
	}
	
	public void setStartedComponentName(String startedComponentName){
	 	this.startedComponents.add(startedComponentName);
	}
	

	public void removeStartedComponentName(){
	 	// Pops the last pushed name; ArrayList.remove(-1) throws IndexOutOfBoundsException when
	 	// the stack is empty.
	 	this.startedComponents.remove(startedComponents.size()-1);
	}
	
	public void removeStartedComponentName(String name){
	 	// Removes the first occurrence of the name, wherever it sits in the stack.
	 	this.startedComponents.remove(name);
	}
	
	public void destroyStartedComponentName(){
		this.startedComponents.clear();
	}
	
}
