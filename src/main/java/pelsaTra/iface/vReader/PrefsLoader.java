/*
 * Loads and saves the single UserPrefs object for the component through Java serialization in a
 * private app file. Load falls back to a new UserPrefs with its constructor defaults whenever the
 * file is missing or can't be read or cast, and Save ignores any error.
 */
package pelsaTra.iface.vReader;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

public class PrefsLoader 
{
	private static final String key_format = "%s.userPrefs";

	public static UserPrefs Load() {
		UserPrefs prefs;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream( pelsaTra_2.getInstance().getContext().openFileInput(String.format(key_format, vreader.componentUnicID)));
			prefs = (UserPrefs)ois.readObject();
			ois.close();
		}	
		catch (Exception e) {
			prefs = new UserPrefs();
		}
		finally {
			// Covers the path where reading or casting failed after the stream was opened.
			if (ois != null) {
				try { ois.close(); } catch (Exception e) { }
			}
		}
		return prefs;
	}
	
	public static void Save(UserPrefs prefs) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(pelsaTra_2.getInstance().getContext().openFileOutput(String.format(key_format, vreader.componentUnicID),0)); 
			oos.writeObject(prefs);
			oos.flush();
			oos.close();
		} catch (Exception e) {

		}
	}
}
