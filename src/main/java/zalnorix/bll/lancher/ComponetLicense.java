/*
 * Reads one license plist into a component id, device id, license type and expiration date, and
 * decides whether the license has expired for this device. The constructor parses the file with
 * the factory's plist parser and fills the fields. isLicened then compares the ids with the
 * subscription id, records first use and an expired flag in the "componentLicenese" shared
 * preferences, and recomputes expiry from dates. verefySing, apart from that, checks a SHA1withRSA
 * signature of a content file against a certificate stored in the assets.
 */
package zalnorix.bll.lancher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.target.TargetFactory;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.False;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;
import zalnorix.xml.plist.domain.True;

public class ComponetLicense {

	public String componentUniqueIdentifier = "";
	public String deviceUniqueIdentifier = "";
	public String licenseType = "";
	public Date expirationDate;

	private Context mContext;
	private PList properyPlist;

	/**
	 * Last computed expiry state; isLicened refreshes it and saveIsExpiered stores it under
	 * "<componentUniqueIdentifier>_expiered".
	 */
	public boolean isExpiered = false;
	
	public ComponetLicense(Context mContext, String licensePath) {
		this.mContext = mContext;
		File propertyFile = new File(licensePath);
		// A missing file leaves every field at its default: empty strings, a null date and not
		// expired.
		if (propertyFile.exists()) {
			try {
				properyPlist = TargetFactory.getInstance().getComponentFactory().getPlistObject(new FileInputStream(propertyFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			getDataFromProperty();
		}
	}
	
	public void getDataFromProperty(){
		if(this.properyPlist!=null){
			// A missing key yields "" here, and a missing expirationDate yields the current time.
			this.componentUniqueIdentifier =  getProperyValue("componentUniqueIdentifier");
			this.deviceUniqueIdentifier = getProperyValue("deviceUniqueIdentifier");
			this.licenseType = getProperyValue("licenseType");
			this.expirationDate = getProperyDateValue("expirationDate");
			
			Log.i("expirationDate :"+this.componentUniqueIdentifier,"ex:"+this.expirationDate);
		}
	}
	
	private void saveIsExpiered() {
		SharedPreferences pref = mContext.getSharedPreferences("componentLicenese",Context.MODE_PRIVATE);
		SharedPreferences.Editor  editSharedPref  = pref.edit();
		editSharedPref.putBoolean(componentUniqueIdentifier+"_expiered",isExpiered);
		editSharedPref.commit(); 
	}
	
	public boolean isLisenesExpired(){
		boolean isExpiered=false;
		// Only the types "subexp", "permanent" and "trial" can expire, which happens when
		// getDaysDistenition from now to expirationDate is negative; any other type returns false.
		if(licenseType.equals("subexp")||licenseType.equals("permanent")||licenseType.equals("trial")){
				isExpiered=ApplicationPDB.getDaysDistenition(new Date(), this.expirationDate )<0;
		}
		return isExpiered;
	}
	
	public int getDaysForExpier(){
		// Uses the stored server date as the start point when it is known, and the device clock
		// otherwise.
		if(ApplicationPDB.serverDate!=null)
			return ApplicationPDB.getDaysDistenition(ApplicationPDB.serverDate, this.expirationDate);
		else
			return ApplicationPDB.getDaysDistenition(new Date(), this.expirationDate);
	}
	
	protected String getProperyValue(String properyKey) {
		return (String) getObjectFromProperty(properyKey);
		
	}

	protected Date getProperyDateValue(String properyKey) {
		// A missing or non-date expirationDate gives new Date(), the moment of parsing.
		Dict dict = (Dict) properyPlist.getRootElement();
		PListObject value = dict.getConfigurationObject(properyKey);
		if(value != null && value instanceof zalnorix.xml.plist.domain.Date)
			return ((zalnorix.xml.plist.domain.Date)value).getValue();
		else
			return new Date();
	}

	protected Object getObjectFromProperty(String key) {
		// Unwraps the plist value according to its type; a missing key and an unlisted type both
		// give "".
		Dict dict = (Dict) properyPlist.getRootElement();
		PListObject value = dict.getConfigurationObject(key);
		if (value != null) {
			if (value instanceof zalnorix.xml.plist.domain.Integer)
				return ((zalnorix.xml.plist.domain.Integer) value).getValue();
			else if (value instanceof zalnorix.xml.plist.domain.Date)
				return ((zalnorix.xml.plist.domain.Date) value).getValue();
			else if (value instanceof zalnorix.xml.plist.domain.String)
				return ((zalnorix.xml.plist.domain.String) value).getValue().toString();
			else if (value instanceof True)
				return ((True) value).getValue();
			else if (value instanceof False)
				return ((False) value).getValue();
		}
		return ""; 
	}

	
	public boolean isLicened(String uID) {
		// When both the subscription id and the component id match, the first call stores an
		// "_exist" flag and, if a server date is known, a "_DateStart" string. The flag is
		// committed only together with the date. A stored expired flag is recomputed only when it
		// is false or a server date is known, so while no server date is known an expired license
		// stays expired. An id mismatch also returns true.
		boolean result = true;
		if (ApplicationPDB.getInstance(mContext).getSubscriptionId().equals(deviceUniqueIdentifier) && uID.equals(componentUniqueIdentifier)) {
			SharedPreferences pref = mContext.getSharedPreferences("componentLicenese",Context.MODE_PRIVATE);
			if(!pref.getBoolean(componentUniqueIdentifier+"_exist",false)){
				SharedPreferences.Editor  editSharedPref  = pref.edit();
				editSharedPref.putBoolean(componentUniqueIdentifier+"_exist",true);
				if(ApplicationPDB.serverDate!=null){
					editSharedPref.putString(componentUniqueIdentifier+"_DateStart",ApplicationPDB.serverDate.toLocaleString());
					editSharedPref.commit();
				}
			 }
			isExpiered =pref.getBoolean(componentUniqueIdentifier+"_expiered",false);
			if(!isExpiered || ApplicationPDB.serverDate!=null){
				isExpiered=isLisenesExpired();
				saveIsExpiered();
			}
			return isExpiered;
		}
		return result;
	} 
	
	/**
	 * Returns 1 when the signature file verifies the content file against the certificate's public
	 * key, and -3 when the signature file is missing. It returns -4 when verification fails or any
	 * exception occurs, such as an unreadable certificate or content file.
	 */
	public int verefySing(String pathToCerteficate, String pathToContent,String pathToSign){
		PublicKey pubkey1 = null;
		try {
			Certificate cert =  getCerteficate(mContext.getAssets().open(pathToCerteficate));
			pubkey1 = cert.getPublicKey();
			String algoritm = "SHA1withRSA";
			if(!new File(pathToSign).exists())
				return -3;
			byte[] signature = getBytesFromFile(new File(pathToSign));
			Signature verifyalg = Signature.getInstance(algoritm);
			verifyalg.initVerify(pubkey1);
			verifyalg.update(getBytesFromFile(new File(pathToContent)));
			if(verifyalg.verify(signature))
				return 1;
		} catch (Exception e) {
			System.out.println("Error " + e);
		}
		return -4;
	}
	
	public static  Certificate getCerteficate(InputStream insrteam){
	       	// Errors are printed and null is returned. If the factory cannot be created, the
	       	// second call throws NullPointerException, which the second handler catches, so the
	       	// result is also null.
	       	CertificateFactory cf = null;
	        try {
				cf = CertificateFactory.getInstance("X.509");
			} catch (Exception e) {
				e.printStackTrace();
			}
	        Certificate crt = null;
	        try {
				crt = (Certificate) cf.generateCertificate(insrteam);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return crt;
	}
	
	public static byte[] getBytesFromFile(File file) throws IOException {

		// Returns null instead of throwing when the file is missing.
		if(!file.exists())
			return null;
        // Get the size of the file
        long length = file.length();
        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            throw new IOException(String.format("The file %s is too large to be hold in a byte array", file.getName()));
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        InputStream  is = new FileInputStream(file);
        // read may return fewer bytes than requested, so the loop runs until the array is full or
        // the stream ends with -1; a file that ends early then hits the IOException below.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }
        is.close();
        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Faile to read all contents of file: " + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

}
