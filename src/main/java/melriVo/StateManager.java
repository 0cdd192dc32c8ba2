/*
 * Persists search-screen state in the application's shared preferences file, named by
 * ApplicationPDB, with every key prefixed by keyPrefix. The state covers free-form search fields,
 * four map coordinates, the active page, a route flag, an address and a distance key. Each writer
 * opens an editor, puts or removes its keys and commits synchronously. Each reader returns a fixed
 * default when a key is absent.
 */
package melriVo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import zalnorix.bll.ApplicationPDB;

public class StateManager {
	/**
	 * Namespaces these entries within the shared preferences file. loadSearchData relies on it to
	 * pick out this screen's keys.
	 */
	static String keyPrefix = "find_m_";


	 /**
	  * Writes each map entry as a prefixed string. For example, name "city" is stored under
	  * "find_m_city"; existing values are overwritten.
	  */
	 static void saveSearchData(Context mContext,HashMap<String, String> values) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		for (String name : values.keySet()) {
			editor.putString(keyPrefix + name, values.get(name));
		}
		editor.commit();
	}

	 /**
	  * Only the keys of values matter here; the map's values are ignored.
	  */
	 static void clearSearchData(Context mContext,HashMap<String, String> values) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		for (String name : values.keySet()) {
			editor.remove(keyPrefix + name);
		}
		editor.commit();
	}

	 /**
	  * Returns every prefixed entry with the prefix stripped, not just the strings written by
	  * saveSearchData. Ints and floats from the other savers appear too, converted with toString;
	  * for example, activepage 2 comes back as "activepage" → "2".
	  */
	 static HashMap<String, String> loadSearchData(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		HashMap<String, String> values = new HashMap<>();

		Map<String, ?> setingsMap = settings.getAll();

		for (String name : setingsMap.keySet()) {
			if (name.startsWith(keyPrefix)) {
				values.put(name.replace(keyPrefix, ""), setingsMap.get(name).toString());
			}
		}

		return values;
	}

	 /**
	  * Expects at least four elements, in the order plong, plat, mlong, mlat. A null element
	  * throws when unboxed for putFloat.
	  */
	 static void saveMapData(Context mContext,Float[] coord) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putFloat(keyPrefix + "plong", coord[0]);
		editor.putFloat(keyPrefix + "plat", coord[1]);
		editor.putFloat(keyPrefix + "mlong", coord[2]);
		editor.putFloat(keyPrefix + "mlat", coord[3]);

		editor.commit();
	}

	 /**
	  * Returns the four coordinates in the same order saveMapData writes them. Any unsaved
	  * coordinate reads as 0f.
	  */
	 static Float[] loadMapData(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);

		Float[] coord = new Float[]{
				settings.getFloat(keyPrefix + "plong", 0f),
				settings.getFloat(keyPrefix + "plat", 0f),
				settings.getFloat(keyPrefix + "mlong", 0f),
				settings.getFloat(keyPrefix + "mlat", 0f)
		};

		return coord;
	}

	 /**
	  * True only for a stored non-zero page; a saved page of 0 is indistinguishable from none.
	  */
	 static boolean isFindadoPrefExist(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);

		int pagenum = settings.getInt(keyPrefix + "activepage", 0);

		return pagenum != 0;
	}

	 public static void saveActivePage(Context mContext, int activepage) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(keyPrefix + "activepage", activepage);
		editor.commit();
	}

	 /**
	  * Unlike the other methods here, this one checks for a missing ApplicationPDB instance and
	  * returns 0 in that case.
	  */
	 static int getActivePage(Context mContext) {
		if (ApplicationPDB.getInstance() != null) {
			SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
			return settings.getInt(keyPrefix + "activepage", 0);
		} else return 0;
	}

	 public static void saveHasRoute(Context mContext, int hasroute) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(keyPrefix + "hasroute", hasroute);
		editor.commit();
	}

	 public static int getHasRoute(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		return settings.getInt(keyPrefix + "hasroute", 0);
	}

	 static void saveAddress(Context mContext, String address) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyPrefix + "address", address);
		editor.commit();
	}

	 static String getAddress(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		return settings.getString(keyPrefix + "address", "");
	}

	 static void saveDistance(Context mContext, int distKey) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(keyPrefix + "distKey", distKey);
		editor.commit();
	}

	 /**
	  * Removes the stored distance regardless of the distKey argument, so getDistance falls back
	  * to 0.
	  */
	 static void clearDistance(Context mContext, int distKey) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.remove(keyPrefix + "distKey");
		editor.commit();
	}

	 static int getDistance(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(ApplicationPDB.getInstance().getSHARE_PPREFERENSE_NAME(), Context.MODE_PRIVATE);
		return settings.getInt(keyPrefix + "distKey", 0);
	}
}
