/*
 * Keeps a single shared list of favorite keys and stores it as a JSON object whose "favorites"
 * array is kept in a file under the component's "vreader" folder. createInstance sets the
 * component folder name and always builds a new instance. getInStance builds one lazily with the
 * last name set. The constructor creates the folder if needed and loads the file. Every add that
 * changes the list, and every remove, rewrites the whole file.
 */
package pelsaTra.vReader.controls;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.net.ClientServerFactory;

public class FavoritesManager {

	private static FavoritesManager instance;
	private static Context mContext;
	/**
	 * Starts empty, so getInStance called before createInstance uses the bare "vreader" folder.
	 */
	private static String componntName = "";


	ArrayList<String> list = new ArrayList<String>();
	private FavoritesManager(Context context) 
	{
		mContext = context;
		componetnCachFolder = new File(ApplicationPDB.getInstance(mContext).getComponenFilePath(), "vreader/"+componntName);

		if (!componetnCachFolder.exists()) {
			componetnCachFolder.mkdirs();
		}

		favoritesList = new File(componetnCachFolder.getAbsolutePath() + "/"+"favoritesList.json");

		Log.v("favoritesList ", favoritesList.getAbsolutePath());
		initFavorites();
	}

	public static FavoritesManager getInStance(Context context) 
	{
		if (instance == null) 
		{
			instance = new FavoritesManager(context);
			Log.v("creatin new ", "FavoritesManager");
		}
		return instance;
	}
	public void destroy() 
	{
		instance = null;
	}


	/**
	 * @return the favoritesList
	 */
	public ArrayList<String> getFavoritesList() {
		// Returns the live list. Changes made through it are not written to the file until the
		// next add or remove.
		return list;
	}

	private File componetnCachFolder;
	private File favoritesList;
	private void initFavorites() 
	{
		if (favoritesList.exists()) 
		{
			String favorites = ClientServerFactory.getStringFromFile(favoritesList);
			JSONObject obj;
			// If parsing fails, the error is logged and the list keeps whatever entries were added
			// before the failure.
			try {
				obj = new JSONObject(favorites);
				JSONArray favoritesArr = obj.getJSONArray("favorites");
				for (int i = 0; i < favoritesArr.length(); i++) 
				{
					list.add(favoritesArr.getString(i));
					Log.v("from savings", i + " ," + favoritesArr.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void addToFavorites(String key) {
		// Duplicates are ignored, and the file is written only when a key is actually added.
		if (!list.contains(key)) {
			list.add(key);
			updateSavings();
		}
	}

	public void removeFromFavorites(String key) {
		if (list.contains(key)) {
			list.remove(key);
		}
		// The file is rewritten even when the key was not in the list.
		updateSavings();
	}

	private void updateSavings() 
	{
		JSONObject favor = new JSONObject();
		JSONArray jsArray = new JSONArray(list);
		try {
			favor.put("favorites", jsArray);
			ClientServerFactory.saveStringToFile(favoritesList, favor.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		Log.v("updateSavings", favor.toString());
	}

	public boolean isFavorite(String key) {
		return list.contains(key);
	}

	public static void createInstance(Context context, String componentName) 
	{
		componntName = componentName;
		mContext = context;
		instance = new FavoritesManager(mContext);
		Log.v("componentName", componentName);
	}


}
