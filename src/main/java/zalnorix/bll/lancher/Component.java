/*
 * Abstract base for launcher components whose metadata comes from a property-list dictionary, with
 * subclasses supplying verification and launch behaviour. A caller sets the plist through
 * setProperyPlist before getPropertyData runs. getPropertyData fills the public fields, trying a
 * brand-specific key (key + "-" + brand name) before the plain key for some fields, then resolves
 * an icon file and collects URL hosts. Files open from app assets when isPreInstalled is set and
 * from the filesystem otherwise. Status changes are reported as telemetry entries, and components
 * order by sort name, then by name.
 */
package zalnorix.bll.lancher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.xml.plist.domain.Array;
import zalnorix.xml.plist.domain.Date;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.False;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;
import zalnorix.xml.plist.domain.True;

public abstract class Component implements Comparable<Component>{

	//parser index
	public static final String kComponentName = "PDAV-ComponentName";
	public static final String kComponentGroup = "MOBL-ComponentGroup";
	public static final String kLongComponentName = "PDAV-LongComponentName";
	public static final String kSortComponentName = "PDAV-SortComponentName";
	public static final String kComponentType    = "PDAV-ComponentType";
	public static final String kTargetComponentID = "PDAV-TargetComponent";
	public static final String kUniqueID         = "PDAV-UniqueID";
	public static final String kFlagHidden           = "PDAV-FlagHidden";
	public static final String kFlagLocked           = "PDAV-FlagLocked";
	public static final String kFlagSearchable       = "PDAV-FlagSearchable";
	/**
	 * Only whether this key holds a non-empty value matters; getPropertyData sets flagMembersOnly
	 * from that and never reads the value itself.
	 */
	public static final String kMembersOnly          = "MOBL-PrelaunchClass";
	public static final String kIcon              = "CFBundleIconFile";
	public static final String kFlagRemovable = "MOBL-CanBeDeleted";
	public static final String kMOBLComponentLanguage = "MOBL-ComponentLanguage";
	public static final String kSectionGradientStart = "sectionGradientStart";
	public static final String kSectionGradientEnd = "sectionGradientEnd";
	public static final String kSectionTextColor = "sectionTextColor";
	public static final String kSectionOpenButton = "sectionOpenButton";
	public static final String kSectionCloseButton = "sectionCloseButton";
	public static final String kHiResImages = "vReader-HiResImages"; 
	public static final String kisTosAgree = "isTosAgree";
	public static final String kisDisclamerAgree = "isDisclamerAgree"; 
	public static final String kisLicenseAgree = "isLicenseAgree";
	
	/**
	 * The values 1, 2, 4 and 8 are distinct powers of two, so several flags can be OR-ed into one
	 * int mask and tested with AND.
	 */
	public enum ComponentFlag {
		ComponentFlagLocked(1),
		ComponentFlagSystem(2),
		ComponentFlagHidden(4),
		ComponentFlagSearchable(8);
		
		public int i;
		
		ComponentFlag(int n) {
			i = n;
		}
	}
	
	
		
	public enum Status {START,STOP};
	/**
	 * Holds the last status that setEventComonent acted on, so a repeated status produces no
	 * second telemetry entry.
	 */
	protected  Status comnentStatus;
	
	public boolean isHiden ;
	public String iconPath;
	public Drawable icon;
	public String componentName;
	public String longComponentName;
	public String ComponentKey;
	public String targetComponentID;
	public String UniqueID;
	/**
	 * getPropertyData replaces an empty or missing language with "en", and type-4 components
	 * compare it against the device locale language.
	 */
	public String lang_code ="";
	public int componentType;
	public boolean flagSearchable;
	public String componentPath;
	public String sortComponentName;
	public String shortComponentName;
	public boolean isDirectComponent;
	public boolean flagWasSearched;
	protected boolean flagLocked;
	public boolean isHiResImages;
	public String sectionGradientStart,sectionGradientEnd,sectionTextColor,sectionOpenButton,sectionCloseButton;
	public String componentGroup;
	protected boolean isDesclaimAgree;
	protected boolean isTosAgree;
	protected boolean isLicenseAgree;
	public boolean isPreInstalled;
	/**
	 * Filled by getPropertyData from the PDAV-URLHosts array; isComponentBaseonUrl searches it.
	 */
	private ArrayList<String> pdaUrlHosts;
	private String kPDAVURLHosts = "PDAV-URLHosts";
	protected Context mContext;
	private PList properyPlist;
	public boolean flagMembersOnly; 
	protected OnComponentVerify componentVerify;
	public boolean flagRemovable = false;
	
	public abstract boolean verify(Context context);
	
	public abstract void startComponentView(Context context);
	
	public abstract void startComponentView(Context context, SearchResultItem serchresaltItem);
	
	protected boolean startComponentByUrl(Context mContext2, String url) {
		return false;
	};
	
	
	/**
	 * Status starts at STOP, so the first setEventComonent(START) call counts as a change and is
	 * recorded.
	 */
	public Component(Context context,String componentPathTemp){
		
		
		this.mContext = context;
		this.componentPath = componentPathTemp;
		this.comnentStatus = Status.STOP;
	}

	public Component(String componentKeyTemp,String componentPathTemp){

		
		
	}
	
	/**
	 * Opens the icon from assets for pre-installed components and from the filesystem otherwise.
	 * Returns null when iconPath is unset or opening fails, and the caller must close the stream
	 * it gets.
	 */
	public InputStream getIconInputStream(){
		if(iconPath!=null){
			if(this.isPreInstalled){
				try {
					return mContext.getAssets().open(iconPath);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				try {
					return new FileInputStream(iconPath);
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(Component.class.getSimpleName(), e.getMessage()+"");
					return null;
				}
			}
		}
		
		
		return null;
	}
	
	public boolean getIconIsExist(String pathfile) {
		return new File(pathfile).exists();
		
	}
	
	public void destroyState(){
		
	}

	/**
	 * Opens the asset only to test that it exists and closes it at once; any exception, such as a
	 * missing asset, yields false.
	 */
	public boolean getIconExistInAssets(String pathfile) {
		try {
			InputStream is = mContext.getAssets().open(pathfile);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		} catch (Exception e) {
			return false;
		}		
	};
	
	public String getReasoneLocked(){
		return "";
	}
	
	/**
	 * Decodes the stream into a Drawable but does not close it, so the stream stays the caller's
	 * to close.
	 */
	public void setIcon(InputStream is){
		
		
		icon = Drawable.createFromStream(is, "src" );
		
	}

	

	/**
	 * Records telemetry only on a real transition. For example, from STOP, START logs
	 * ComponentActiveNotification with componentId, plus "url" when the search item's key is
	 * non-empty, and a second START logs nothing. STOP logs ComponentStopNotification with only
	 * componentId.
	 */
	public void setEventComonent(Component.Status status,SearchResultItem serchresaltItem){
		if(!comnentStatus.equals(status)){
			LinkedHashMap<String, String> details = new LinkedHashMap<String, String>();
			// String.valueOf turns an unset UniqueID into the text "null" instead of throwing.
			details.put("componentId", String.valueOf(UniqueID));
			String eventKey = "";
			// The new status is stored before the entry is posted, so it stays updated even if
			// posting fails.
			comnentStatus = status;
			switch (status) {
				case START:
					if(serchresaltItem != null){
						if(serchresaltItem.getSearchResaltKey() != null && serchresaltItem.getSearchResaltKey().length() > 0){
							details.put("url", serchresaltItem.getSearchResaltKey());
						}
					}
					eventKey = DataStorageFactory.ComponentActiveNotification;
					break;
				case STOP:
					eventKey = DataStorageFactory.ComponentStopNotification;
					break;
				default:
					break;
			}
			DataStorageFactory.getInstance(mContext).addTelemetryEntry(eventKey, details);
		}
	}
	
	public String getLicensetext() {
		return null;
	};
	
	public String getTos() {
		return null;
	};
	
	public boolean get_vReader_SectionsCanAllBeClosed() {
		return false;
	};
	
	public String getDisclaimer() {
		return null;
	};
	
	
	public void setLicenseAgree(boolean b) {} ;
		
	public void setDisclamerAgree(boolean b) {};
	
	public void setTosAgree(boolean b) {};
	
	public boolean getReasoneLocked(Context context) {
		return false;
	}
	/**
	 * Does nothing when no plist is set. Name, UniqueID, sort name and members-only check the
	 * brand-suffixed key first and use it only when its value is non-empty.
	 */
	protected void getPropertyData() {
		if(null != getProperyPlist() ){
			String appBrendName = ApplicationPDB.getInstance(mContext).getApplicationBrendName(); 
			if(getProperyValueString(kComponentName+"-"+appBrendName).length()>0){
				componentName = getProperyValueString(kComponentName+"-"+appBrendName);
			}else{
				componentName = getProperyValueString(kComponentName);
			}
	
			if(getProperyValueString(kUniqueID+"-"+appBrendName).length()>0){
				UniqueID = getProperyValueString(kUniqueID+"-"+appBrendName);
			}else{
				UniqueID = getProperyValueString(kUniqueID);
			}
			componentType = getProperyValueInt(kComponentType);
			targetComponentID = getProperyValueString(kTargetComponentID);
			isHiden = getProperyValueBoolean(kFlagHidden);
			flagLocked = getProperyValueBoolean(kFlagLocked);
			flagSearchable = getProperyValueBoolean(kFlagSearchable);
			isHiResImages = getProperyValueBoolean(kHiResImages); 
			pdaUrlHosts = new ArrayList<String>();
			// True if either the brand-specific or the plain key has any non-empty value, whatever
			// its content.
			if(getProperyValueString(kMembersOnly+"-"+appBrendName).length()>0){
				flagMembersOnly = true;
			}else{
				if(getProperyValueString(kMembersOnly).length()>0){
					flagMembersOnly = true;
				}else{
					flagMembersOnly = false;
				}
			}
			
			flagRemovable = getProperyValueBoolean(kFlagRemovable);
			lang_code = getProperyValueString(kMOBLComponentLanguage);
			if(lang_code == null || lang_code.length() == 0 ){
				lang_code = "en";
			}
			// Component type overrides the hidden flag read from the plist. Type 3 is always
			// hidden and direct, and type 5 is always visible. Type 4 is hidden when its language
			// differs from the device locale, for example "en" against "de". Any other type keeps
			// PDAV-FlagHidden.
			if(componentType == 3){
				isDirectComponent = true;
				isHiden = true;
			}else if(componentType == 4){
				isDirectComponent = false;
				isHiden = false;
				if(!lang_code.equals( ApplicationPDB.getInstance(mContext).getLocale_lang())){
					isHiden = true;
				}
				
			}else if(componentType == 5){
				isDirectComponent = false;
				isHiden = false;
			}
			
			longComponentName = getProperyValueString(kLongComponentName);
			shortComponentName = getProperyValueString(kSortComponentName);
			if(getProperyValueString(kSortComponentName+"-"+appBrendName).length()>0){
				sortComponentName = getProperyValueString(kSortComponentName+"-"+appBrendName);
			}else{
				sortComponentName = getProperyValueString(kSortComponentName);
			}
			// Sorting compares strings, not numbers, so this default sorts after "100" (because
			// '1' is less than '9') but before a name like "A".
			if(sortComponentName.length()==0){
				sortComponentName = "999";
			}
			// Needs componentPath, which the context constructor sets.
			getIconPath(appBrendName);
			sectionGradientStart = getProperyValueString(kSectionGradientStart);
			sectionGradientEnd = getProperyValueString(kSectionGradientEnd);
			sectionTextColor = getProperyValueString(kSectionTextColor);
			sectionOpenButton = getProperyValueString(kSectionOpenButton);
			sectionCloseButton = getProperyValueString(kSectionCloseButton);
			componentGroup = getProperyValueString(kComponentGroup);
			
			// Each array element is cast to a plist String, so a non-string element throws
			// ClassCastException and stops the loop.
			PListObject urls =  (((Dict)getProperyPlist().getRootElement() ).getConfigurationObject(kPDAVURLHosts));
			if(null != urls && urls instanceof Array){
				for(int i =0; i < ((Array)urls).size(); i ++){					
					pdaUrlHosts.add(((zalnorix.xml.plist.domain.String)((Array)urls).get(i)).getValue());
				}
			}
			
		}
	}
	

	public ArrayList<String> getPdaUrlHosts() {
		return pdaUrlHosts;
	}
	/**
	 * Checks whether the url matches one of the component's URL hosts.
	 * @param url url to check
	 * @return true if a URL host equals the url
	 */
	public boolean isComponentBaseonUrl(String url){
		for(String word : pdaUrlHosts){
			Log.v("isComponentBaseonUrl", word+", "+url);
			if(url.equals(word)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs only when CFBundleIconFile is non-empty, using componentPath plus that value as the
	 * fallback. It then tries the candidate names in order and keeps the first that exists. For
	 * example, with brand "X" and an icon width over 75, "Icon-X~ipad.png" is tried first and
	 * plain "icon.png" last.
	 */
	private void getIconPath(String appBrendName) {
		if(getProperyValueString(kIcon).length()>0){
			iconPath = componentPath+"/"+getProperyValueString(kIcon);
			String appendName = "iphone";
			if(ApplicationPDB.getInstance(mContext).getWidthIcon() > 75)
				appendName = "ipad";
			
			String[] fileToReadTemp = new String[]{
					String.format("Icon-%s~%s.png",appBrendName,appendName),
					String.format("Icon.%s~%s.png",appBrendName,appendName),
					String.format("Icon-%s.png",appBrendName),
					String.format("Icon.%s.png",appBrendName),
					String.format("Icon~%s.png",appendName),
					String.format("icon-%s~%s.png",appBrendName,appendName),
					String.format("icon.%s~%s.png",appBrendName,appendName),
					String.format("icon-%s.png",appBrendName),
					String.format("icon.%s.png",appBrendName),
					String.format("icon~%s.png",appendName),
					String.format("Icon.png"),
					String.format("icon.png")};
			
			
			// Each candidate is prefixed with componentPath, and the loop returns on the first hit
			// so earlier, more specific names win.
			for(String pathFile : fileToReadTemp){
				pathFile = componentPath+"/"+pathFile;
				// The lookup source is chosen by the path prefix "component", not by
				// isPreInstalled as in getIconInputStream.
				if(componentPath.startsWith("component")){
					if(this.getIconExistInAssets(pathFile)){
						iconPath = pathFile;
						return;
					}
				} else {
					if(this.getIconIsExist(pathFile)){
						iconPath = pathFile;
						return;
					}
				}
			}					
		}
	}		
	
	public interface OnComponentVerify{
		
		public void onComponentDidVerify(int result);
		
	}

	public void setComponentVerify(OnComponentVerify componentVerify) {
		this.componentVerify = componentVerify;
	}
	public void removeComponent() {
		
	}	
	
	public String getProperyValueString(String properyKey){
		return this.getObjectFromProperty(properyKey);
	}
	/**
	 * Returns 0 for a missing key, an empty value, or text that does not parse; for example "abc"
	 * throws inside the try and falls through to 0.
	 */
	public int getProperyValueInt(String properyKey){
		try {
			String ss = this.getObjectFromProperty(properyKey);
			if(ss.length()>0){
				return Integer.parseInt(ss);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so a missing key ("") or a
	 * value like "yes" gives false.
	 */
	public boolean getProperyValueBoolean(String properyKey){
		return Boolean.parseBoolean(this.getObjectFromProperty(properyKey));
	}
	/**
	 * Requires a plist whose root is a Dict. Integer, Date, String, True and False values come
	 * back as text, while other types such as Array or Dict, and missing keys, give "", which
	 * callers read as absent.
	 */
	protected String getObjectFromProperty(String key ){
		Dict docType = ((Dict)this.getProperyPlist().getRootElement() );
		PListObject  obj = docType.getConfigurationObject(key);
		if(obj != null){
			if(obj instanceof zalnorix.xml.plist.domain.Integer ){
				return ((zalnorix.xml.plist.domain.Integer)obj).getValue().toString();
			} else 	if(obj instanceof Date){
				return ((Date)obj).getValue().toString();
			} else 	if(obj instanceof zalnorix.xml.plist.domain.String){
				return ((zalnorix.xml.plist.domain.String)obj).getValue().toString();
			}else 	if(obj instanceof True){
				return ((True)obj).getValue().toString();
			}else 	if(obj instanceof False){
				return ((False)obj).getValue().toString();
			}
		}
		return "";
	}
	
	public boolean isComponentLockedByVersion(Component comp) {
		return false;
	}
	
	public boolean isComponentLockedByVersion(DirectComponent comp) { 
		return false;
	}
	
	/**
	 * Returns "4" when the key is missing, matching the language-filtered type in getPropertyData.
	 */
	public static String getComponentType(Properties plist) {
		String componentType = "4";
		if(plist.containsKey(kComponentType))
			componentType = plist.getProperty(kComponentType);
		return componentType;
	}
	
	/**
	 * Accepts the "0x" prefix by rewriting it to Android's "#" form; for example "0xFF336699"
	 * becomes "#FF336699" before Color.parseColor.
	 */
	public static int parseColor(String colorStr) throws NumberFormatException {
		if(colorStr.startsWith("0x")) {
			colorStr = colorStr.replace("0x", "#");
		}
		return Color.parseColor(colorStr);
	}
	
	/**
	 * Orders first by sortComponentName as a case-sensitive string, then by componentName ignoring
	 * case. For example, two components with sort name "999" named "apple" and "Banana" order
	 * apple first.
	 */
	@Override
	public int compareTo(Component arg0) {
		int cmp = this.sortComponentName.compareTo(arg0.sortComponentName);
		if(cmp == 0) {
			cmp = this.componentName.toLowerCase().compareTo(arg0.componentName.toLowerCase());
		}
		
		return cmp;
	}
	public PList getProperyPlist() {
		return properyPlist;
	}
	public void setProperyPlist(PList properyPlist) {
		this.properyPlist = properyPlist;
	}
	
	/**
	 * Same source choice as getIconInputStream; failures are only printed and give null, and the
	 * caller must close a returned stream.
	 */
	public InputStream getInputStreamForComponentFile(String pathToFile) {
		InputStream returnIS = null;
		if(this.isPreInstalled){
			try {
				returnIS = mContext.getAssets().open(pathToFile);	
			} catch (Exception e) {
				e.printStackTrace();
			}		
		} else {
			try{
				returnIS = new FileInputStream(pathToFile); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return returnIS;
	}
	
	public String getInitialPartOfFilesLocationPath() {
		String returnValue;
		if(this.isPreInstalled){
			returnValue = "file:///android_asset/";
		} else {
			returnValue = "file://";
		}
		
		return returnValue;
	}
	
}
