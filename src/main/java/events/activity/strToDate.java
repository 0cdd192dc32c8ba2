/*
 * Parses a "yyyy-MM-dd'T'HH:mm:ss" timestamp in the app's current locale and returns the current
 * time if parsing fails.
 */
package events.activity;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import zalnorix.bll.ApplicationPDB;

public class strToDate {
	   
	public static Date convertdate(String stringDate) {
		
	    Date rezDate= new Date();
	    SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" , ApplicationPDB.getInstance().getCurrentLocale());
		if (stringDate.contains("Z")) {
			stringDate.replace("Z", "");
		}
	    
		try {
			// parse reads from the start and ignores trailing text, such as a Z after the seconds;
			// stringDate must not be null.
			rezDate = m_dateFormat.parse(stringDate);
			 
		} catch (Exception e) {
			 Log.e("Errorr convert ",e.getMessage()!=null? e.getMessage():" error");   
		}
		return rezDate;
	} 
}
