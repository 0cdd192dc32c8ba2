/*
 * Writes the hello request that opens an update session, filling it from the shared update
 * profile, the device model and the update token. The document nests, in order, a session element
 * (subscription, update-token, build properties and optional capabilities), a handheld element
 * with Android device data, and a desktop element with updater, profile and operating-system
 * versions. The subscription id is written twice, as the subscription id and as the device's
 * uniqueIdentifier, and the same net-update version fills four version attributes.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.Device;
import zalnorix.bll.netUpdate.UpdateProfile;

public class HelloRequest extends BaseRequest {

	@Override
	public void _generateXML() throws IOException {
		String deviceID = UpdateProfile.getSharedUpdateProfile().getSubscriptionID();
		String deviceName = UpdateProfile.getSharedUpdateProfile().getAccountName();
		String deviceSystemName = "Android OS";
		String deviceSystemVersion = UpdateProfile.getSharedUpdateProfile().getDeviceSoftwareVersion();
		// The model comes from ApplicationPDB rather than from the update profile like the other
		// values.
		String deviceModel = ApplicationPDB.getDeviceName();
		String NETUPDATE_VERSION = UpdateProfile.getSharedUpdateProfile().getNetUpdateVersion();
		int build_number = UpdateProfile.getSharedUpdateProfile().getBuild_number();
		String git_commitid = UpdateProfile.getSharedUpdateProfile().getGit_commitid();
		String model_version = UpdateProfile.getSharedUpdateProfile().getModel_version();
		
		xmlWriter.writeXMLHead("UTF-8");
		List<String []> helloAttrs = new ArrayList<String[]>();
		// The profile name is the fixed prefix "android " followed by the brand name, so brand X
		// gives "android X".
		helloAttrs.add(new String [] {"profile-name", "android " + UpdateProfile.getSharedUpdateProfile().getApplicationBrendName()});
		helloAttrs.add(new String [] {"language", UpdateProfile.getSharedUpdateProfile().getLocale()});
		
		helloAttrs.add(DRYRUN_ATTR());
		
		xmlWriter.writeStartTag("hello", helloAttrs);
		xmlWriter.writeStartTag("session");

		
		List<String[]> sessionAttrs = new ArrayList<String[]>();
		sessionAttrs.add(new String[] {"id", deviceID});
		// The source attribute is always the constant "hard".
		sessionAttrs.add(new String[] {"source", "hard"});
		xmlWriter.writeEmptyTag("subscription", sessionAttrs);
		

		// The integer token from Device is sent as its decimal string.
		xmlWriter.writeEmptyTag("update-token", new String [] {"token", Integer.toString(Device.getUpdateToken())});
			
		xmlWriter.writeStartTag("properties");
		
		List<String[]> buildProperty = new ArrayList<String[]> ();
		
		// Each property is an empty property element with key and value attributes, written in a
		// fixed order: build-number, vreader-version, git-commit-id, mobl-version.
		buildProperty.add(new String[]{"key", "build-number"});
		buildProperty.add(new String[]{"value", String.valueOf(build_number)});
		xmlWriter.writeEmptyTag("property", buildProperty);

		
		List<String[]> vReaderProperty = new ArrayList<String[]> ();
		
		vReaderProperty.add(new String[]{"key", "vreader-version"});
		vReaderProperty.add(new String[]{"value", String.valueOf(UpdateProfile.getSharedUpdateProfile().getvReaderVersion())});
		xmlWriter.writeEmptyTag("property", vReaderProperty);
		
		
		List<String[]> gitProperty = new ArrayList<String[]> ();
		
		gitProperty.add(new String[]{"key", "git-commit-id"});
		gitProperty.add(new String[]{"value", git_commitid});
		xmlWriter.writeEmptyTag("property", gitProperty);
		
		
		List<String[]> modelProperty = new ArrayList<String[]> ();
		
		modelProperty.add(new String[]{"key", "mobl-version"});
		modelProperty.add(new String[]{"value", model_version});
		xmlWriter.writeEmptyTag("property", modelProperty);
		
		
		
		xmlWriter.writeCloseTag("properties");
		
			// The capabilities element is written only when at least one capability value is above
			// zero, so it never appears empty; inside it, each capability is written only when its
			// own value is positive, NewsOnDemand first.
			if(UpdateProfile.getSharedUpdateProfile().getjReaderMultiIssueLibrary() > 0 || UpdateProfile.getSharedUpdateProfile().getNewsOnDemand()>0){
				xmlWriter.writeStartTag("capabilities");
				
				if (UpdateProfile.getSharedUpdateProfile().getNewsOnDemand()>0){
					List<String[]> newsOnDemandAttrs = new ArrayList<String[]> ();
					newsOnDemandAttrs.add(new String[]{"capability","NewsOnDemand"});
					// The version attribute is the numeric value itself, so a NewsOnDemand value
					// of 2 gives version "2".
					newsOnDemandAttrs.add(new String[]{"version", String.valueOf(UpdateProfile.getSharedUpdateProfile().getNewsOnDemand())});
					xmlWriter.writeEmptyTag("capability", newsOnDemandAttrs);
				}
				
				if (UpdateProfile.getSharedUpdateProfile().getjReaderMultiIssueLibrary() > 0){
					List<String[]> jReaderAttrs = new ArrayList<String[]> ();
					jReaderAttrs.add(new String[]{"capability","jReaderMultiIssueLibrary"});
					jReaderAttrs.add(new String[]{"version", String.valueOf(UpdateProfile.getSharedUpdateProfile().getjReaderMultiIssueLibrary())});
					xmlWriter.writeEmptyTag("capability", jReaderAttrs);
				} 
				
				xmlWriter.writeCloseTag("capabilities");
			}
		
		// session must be closed before handheld opens, since the two are siblings under hello.
		xmlWriter.writeCloseTag("session");
		xmlWriter.writeStartTag("handheld");
		xmlWriter.writeStartTag("osdata", new String[] { "ostype", "androidos" });
		
		List<String[]> androidDataAttrs = new ArrayList<String[]> ();
		
		androidDataAttrs.add(new String[] {"uniqueIdentifier", deviceID});
		androidDataAttrs.add(new String[] {"name", deviceName});
		androidDataAttrs.add(new String[] {"systemName", deviceSystemName});
		androidDataAttrs.add(new String[] {"systemVersion", deviceSystemVersion});
		androidDataAttrs.add(new String[] {"model", deviceModel});
		
		xmlWriter.writeEmptyTag("android-data", androidDataAttrs);
		
		xmlWriter.writeCloseTag("osdata");
		xmlWriter.writeCloseTag("handheld");
		xmlWriter.writeStartTag("desktop");
		
		List<String[]> updaterVersionAttrs = new ArrayList<String[]>();
		updaterVersionAttrs.add(new String[]{"version", NETUPDATE_VERSION });
		// Both attributes carry the same version string.
		updaterVersionAttrs.add(new String[]{"ignore-server-version", NETUPDATE_VERSION });
		xmlWriter.writeEmptyTag("updater-version", updaterVersionAttrs);
		
		List<String[]> profileVersionAttrs = new ArrayList<String[]> ();
		profileVersionAttrs.add(new String[]{"version", 
				UpdateProfile.getSharedUpdateProfile().getNetUpdateVersion()}); 
		profileVersionAttrs.add(new String[]{"ignore-server-version", 
				UpdateProfile.getSharedUpdateProfile().getNetUpdateVersion()});
		xmlWriter.writeEmptyTag("profile-version", profileVersionAttrs);
		
		// Joins system name and version with a slash, so version 4.4 gives "Android OS/4.4".
		xmlWriter.writeEmptyTag("operating-system", new String[] {"os", deviceSystemName + "/" + deviceSystemVersion});
		xmlWriter.writeCloseTag("desktop");
		xmlWriter.writeCloseTag("hello");	
	}

}
