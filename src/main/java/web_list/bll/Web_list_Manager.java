/*
 * Holds the state behind a list of web links for one component and builds the rows a list screen
 * shows from a JSON tree. The constructor reads the launching Activity's intent extras (server
 * URL, colours, list mode, component name, path and UID) and creates a per-component cache folder;
 * getInstance keeps one shared instance until destroy clears it. readJsonfromFile loads the tree
 * into weblist, from cache.json if present or else from the component's listOfLinks.json, and
 * rewriteJsonFile replaces that cache. The lookup and row-building methods then walk the
 * "contents" arrays of weblist by title, so readJsonfromFile or setWeblist must run before them.
 * setConfigs picks the header and background by brand name and scales the header to the list's
 * width.
 */
package web_list.bll;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.target.TargetFactory;

import web_list.controll.RowItem;

public class Web_list_Manager {
	
	/**
	 * Shared instance; it is built from the first Context passed to getInstance and later contexts
	 * are ignored until destroy sets it back to null.
	 */
	private static Web_list_Manager inctance;
	private String url = "";
	private String componentPath = "";
	private String componentName = "";
	/**
	 * Root of the link tree: an object whose "contents" array holds entries with "title", "icon",
	 * "type" and possibly nested "contents".
	 */
	JSONObject weblist = null;
	/**
	 * Set as a side effect of getAllArrayTitlesIcon and getArrayTitlesIcon when the root has an
	 * "iPadShouldNotSelectDefault" value; only the integer 1 makes it true.
	 */
	public boolean iPadShouldNotSelectDefault = false;
	private Context mContext;
	private int bgColor;
	private int bgText;
	private String splitViewButtonTitle;
	private int listMode = 0;
	/**
	 * Stays empty unless the intent carries a "resourseBG" extra.
	 */
	private String pathToResourseBG = "";
	private Component component;
	/**
	 * Folder named after the component under the application's component file path; cache.json
	 * lives here.
	 */
	private File componetnCachFolder;

	public String getPathToResourseBG() {
		Log.v("cel path", pathToResourseBG);
		return pathToResourseBG;
	}
	public int getListMode() {
		return listMode;
	}

	/**
	 * The Context must be an Activity, because the intent extras are read from it. With no extras,
	 * every field keeps its default and the cache folder stays null.
	 */
	public Web_list_Manager(Context token) {
		mContext = token;
		Bundle extras = ((Activity)mContext).getIntent().getExtras();
		if(extras != null){
			if (extras.containsKey("LOL-URL")) {
				url = extras.getString("LOL-URL");
			} else {
				// Without an explicit "LOL-URL" extra, the URL comes from the active server of the
				// "acm-url" server vector.
				url = ConfigFactory.getInstance(mContext).getWebServerVectorByName("acm-url").getActiveServer().getUrl();		
			}
			bgColor = extras.getInt("colorBG");
			bgText = extras.getInt("colorText");
			listMode = extras.getInt("listMode");
			Log.v("colors",  bgColor+" "+bgText);
			
			componentName = extras.getString("componentName");
			// The split view button starts with the component name until setSplitViewButtonTitle
			// changes it.
			splitViewButtonTitle = componentName;
			String uid = ((Activity)mContext).getIntent().getExtras().getString("UniqueID");
			component = TargetFactory.getInstance().getComponentFactory().getComponetByUID(uid);
			componentPath = extras.getString("componentPath");
			componetnCachFolder = new File(ApplicationPDB.getInstance(mContext).getComponenFilePath()+"/"+componentName);
			  // mkdir creates only the last folder level, so the component file path itself must
			  // already exist.
			  if(!componetnCachFolder.exists()){
			    	componetnCachFolder.mkdir();
			    }
  
			if (extras.containsKey("resourseBG")) {
				// Example: componentPath "/x" and resourseBG "bg" give "/x/bg.png".
				pathToResourseBG = componentPath+"/"+extras.getString("resourseBG")+".png";
				Log.v("resourse path",  pathToResourseBG);
			}

			
		}
	}

	public static Web_list_Manager getInstance(Context token) {

		if (inctance == null) {
			inctance = new Web_list_Manager(token);
		}
		return inctance;
	}

	/**
	 * Call after the layout with HeaderImage and main_layoyt is set, since both views are looked
	 * up here. A non-zero bgColor is applied first, but in the acog branch and in the aoa branch
	 * other than "Practice Management" a later background call replaces it.
	 */
	public void setConfigs(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		String app_name = activity.getString(R.string.Brand_Name);
		ImageView imageViewHead = (ImageView) activity
				.findViewById(R.id.HeaderImage);
		View mainLayout = activity.findViewById(R.id.main_layoyt);
		if (bgColor != 0) {			
			mainLayout.setBackgroundColor(bgColor);
		}
		// This brand uses only bundled drawables, so the header size comes from the drawable
		// resource.
		if (app_name.equals("acog")) {
			imageViewHead.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.web_list_header_acog));
			mainLayout.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.web_list_background_acog));
			makereSize(activity, R.drawable.web_list_header_acog,
					imageViewHead.getLayoutParams());

		} else {
			if (app_name.equals("aoa")) {
				// This component ships its own header image inside the component files, like the
				// default branch below.
				if (componentName.equals("Practice Management")) {
					String path = componentPath + "/" + "background-"
							+ app_name + ".png";
					// On devices other than phones the @2x image is read, e.g.
					// "background@2x-aoa.png" instead of "background-aoa.png".
					if (!ApplicationPDB.getInstance().isPohone()) {
						path = componentPath
								+ "/" + "background@2x-" + app_name + ".png";
					}
					
					InputStream stream = component.getInputStreamForComponentFile(path);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decoding fills options.outWidth and outHeight, which makereSize later uses
					// to scale the header.
					Bitmap bit = BitmapFactory.decodeStream(stream, null, options);
					if (stream != null) {
						try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
					}

					// The image becomes the view's background rather than its image content, so it
					// stretches to the layout size set by makereSize.
					imageViewHead.setBackgroundDrawable(new BitmapDrawable(bit));

					makereSize(activity, display, imageViewHead.getLayoutParams(),
							options);
				} else 
				{

					
					// On devices other than phones the main layout gets a plain colour; phones get
					// the brand background drawable.
					if (!ApplicationPDB.getInstance().isPohone()) {
						mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.web_list_default_color));	
					} else 
					{mainLayout.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.web_list_background_aoa));	

					}  

				
					imageViewHead.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.web_list_header_aoa));
					makereSize(activity, R.drawable.web_list_header_aoa,
							imageViewHead.getLayoutParams());
				}

			} else {
		
				// For any other brand, the header file name is built from the brand name, e.g.
				// "background-" + name + ".png", and read from the component.
				String path = componentPath + "/" + "background-" + app_name
						+ ".png";
				if (!ApplicationPDB.getInstance().isPohone()) {
					path = componentPath
							+ "/" + "background@2x-" + app_name + ".png";
				}
				
				InputStream stream = component.getInputStreamForComponentFile(path);
				BitmapFactory.Options options = new BitmapFactory.Options();
				
			    Bitmap bit = BitmapFactory.decodeStream(stream, null, options);
				if (stream != null) {
					try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				imageViewHead.setBackgroundDrawable(new BitmapDrawable(bit));
				
						
				
				makereSize(activity, display, imageViewHead.getLayoutParams(),
						options);
				
			}

		}

	}

	/**
	 * inJustDecodeBounds makes decodeResource report only the drawable's size, without keeping
	 * pixels, before scaling the header to it.
	 */
	private void makereSize(Activity activity, int resourse,
			ViewGroup.LayoutParams params) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		Display display = activity.getWindowManager().getDefaultDisplay();
		BitmapFactory.decodeResource(activity.getResources(),
				resourse, opt);
		makereSize(activity, display, opt, params);

	}

	/**
	 * Only reorders the arguments to match the overload below.
	 */
	private void makereSize(Activity activity, Display display,
			ViewGroup.LayoutParams params, BitmapFactory.Options opt) {

		makereSize(activity, display, opt, params);
	}

	/**
	 * Sets params to the target width and keeps the image's aspect ratio. Example: display width
	 * 1080 in a FragmentActivity gives 360; an image of 720x200 gives relation 2.0, so the header
	 * becomes 360x100. A width of 900 gives 300, which is raised to 320.
	 */
	private void makereSize(Activity activity, Display display,
			BitmapFactory.Options opt, android.view.ViewGroup.LayoutParams params) {
		int screenSize = display.getWidth();
 
		// in split view the list takes a third of the screen width, at least 320
		if(activity instanceof FragmentActivity){
			screenSize = screenSize / 3;
			if(screenSize < 320) screenSize = 320;
		}
		
		// When the image already matches the target width, its own size is used unchanged.
		if (screenSize != opt.outWidth) {
			float relation = (float) opt.outWidth / (float) screenSize;

			params.width = screenSize;
			params.height = (int) (opt.outHeight / relation);
		} else {
			params.width = opt.outWidth;
			params.height = opt.outHeight;
		}

	}

	public String getUrl() {
		return url;
	}

	public Component getComponent() {
		return component;
	}


	/**
	 * Compares the installed app's versionName with jsonVersion. Example: "1.10" against "1.9"
	 * gives 1 against 1, then 10 against 9, so the result is positive and the version is valid;
	 * "2" against "2.0" pads the missing part with 0 and counts as equal. A part that is not a
	 * number makes Integer.parseInt throw NumberFormatException.
	 */
	public boolean isVersionValid(Context context, String jsonVersion)
			throws JSONException, PackageManager.NameNotFoundException {
		boolean isVersionValid = false;
		final String currentVersion = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0).versionName;

		// Version names are compared part by part as numbers, so 1.10 comes after 1.9. The current
		// version is valid when it is equal or comes after jsonVersion.
		String[] current = currentVersion.split("\\.");
		String[] needed = jsonVersion.split("\\.");
		int comparisionResult = 0;
		// The loop stops at the first part that differs.
		for (int i = 0; comparisionResult == 0 && i < Math.max(current.length, needed.length); i++) {
			comparisionResult = Integer.compare(i < current.length ? Integer.parseInt(current[i]) : 0,
					i < needed.length ? Integer.parseInt(needed[i]) : 0);
		}
		if (comparisionResult >= 0) {
			isVersionValid = true;
		}

		return isVersionValid;
	}

	public String getComponentPath() {

		return this.componentPath;
	}
	

	public void setWeblist(JSONObject weblist) {
		this.weblist = weblist;
		
	}
	
	/**
	 * Replaces cache.json with the given text in UTF-8; any failure is only printed. After this,
	 * readJsonfromFile reads the cache instead of the bundled list.
	 */
	public void rewriteJsonFile(String jsonFromServer){

    	
    	File cashedJson = new File(componetnCachFolder, "cache.json");
    	if(cashedJson.exists()) cashedJson.delete();
    	
    	try {
			// The old file is deleted first, so if writing fails no cache file may remain.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(
			new FileOutputStream(cashedJson),"utf-8")); 
			out.write(jsonFromServer);
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    }

	  /**
	   * Reads the whole file into a String in 2048-char chunks and parses it into weblist. If
	   * reading fails before the StringWriter is created, or the text is not valid JSON, weblist
	   * keeps its previous value, which is what is returned.
	   */
	  public JSONObject  readJsonfromFile(){
	    	String jsonString = "";
	    	Writer writer = null;
	    	
	        File cahcedJson = new File(componetnCachFolder, "cache.json");
	        
	    	// A cached copy from rewriteJsonFile takes precedence over the component's bundled
	    	// listOfLinks.json.
	    	if(cahcedJson.exists()){
	    		
	    		FileInputStream in = null;
	    		try {
	    			System.out.println("from sd");
	    			in = new FileInputStream(cahcedJson);
	    			writer = new StringWriter();

	    			char[] buffer = new char[2048];
	    			Reader reader = null;
	    			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

	    			int n;
	    			while ((n = reader.read(buffer)) != -1) {
	    				writer.write(buffer, 0, n);
	    			}
	    			reader.close();

	    			} catch (FileNotFoundException e) {
	    			e.printStackTrace(); 
	    			} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			} finally {
	    			if (in != null) {
	    			try {
	    			in.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    			}
	    			}
	    			

	    		
	    	} else {
			InputStream in = null;
	        try {

	        	System.out.println("from initial location");
	        	in =  component.getInputStreamForComponentFile(componentPath +"/listOfLinks.json");
	        
	            writer = new StringWriter();
	            
	            
	            char[] buffer = new char[2048];
	            
	            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
	            
	            int n;
	            
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    	}

	        if (writer != null) {
	       	    jsonString = writer.toString();
	       		try {
					weblist = new JSONObject( jsonString);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
	        }
		return this.weblist;
	}

	/**
	 * Returns the titles of the top-level entries only. A missing "title" makes getString throw,
	 * and the titles collected so far are returned.
	 */
	public ArrayList<String> getArrayTitles() {
		ArrayList<String> arr_titles = new ArrayList<String>();
		if (weblist != null) {
			try {
				JSONArray arr = weblist.getJSONArray("contents");
				for (int index = 0; index < arr.length(); index++) {
					JSONObject obj = arr.getJSONObject(index);
					arr_titles.add(obj.getString("title"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.v("titles", arr_titles.toString());
		
		
		return arr_titles;
	}

	/**
	 * Rebuilds the flattened rows and walks back from currentPosition, inclusive, to the nearest
	 * type "3" row. Example: rows [A, H(3), B, C] and position 3 give H. Index 0 is never checked,
	 * so a section there, or no section at all, gives null.
	 */
	public RowItem getParentForItem(int currentPosition) {
		ArrayList<RowItem> curArr = getAllArrayTitlesIcon();
		int i = currentPosition;
		RowItem parentItem = null;
		while(i > 0){
			if (curArr.get(i).getType().equals("3"))
			{
				parentItem = curArr.get(i);
				break;
			}
			i = i - 1;
			
			
		}
		return parentItem;
	}
	
	public int getTextColor() {


		
		return bgText;
	}
	
	public int getBgColor() {

		
	
		return bgColor;
	}
	
	/**
	 * Returns the title of the section that holds str: for a type 3 entry its container, for other
	 * entries the container's container. An empty str gives null, and "" is returned when the
	 * found container is the untitled root.
	 */
	public String getParentTitle(String str) {
		String resultTitle = null;
		if (str.length() != 0) {

			try {
				JSONObject obj = getJsonObjetByTitle(weblist, str);
				JSONObject ParentObj = getParentJsonObjetByTitle(weblist, str);
				// getInt and getString in Android's org.json convert between numeric and string
				// values, so "type" may be stored either way.
				if (obj.getInt("type") == 3) {
					if (ParentObj.has("title")) {
						resultTitle = ParentObj.getString("title");
					} else {
						resultTitle = "";
					}
				} else {
					if (ParentObj.has("title")) {
						// A non-section entry sits inside a section, so the grandparent is the
						// section's own container.
						JSONObject grandParentObj = getParentJsonObjetByTitle(weblist, ParentObj.getString("title"));
						if (grandParentObj.has("title")) {
							resultTitle = grandParentObj.getString("title");
						} else {
							resultTitle = "";
						}
					} 
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultTitle;
	}

	/**
	 * Builds the rows shown in the list: top-level entries in order, each type "3" entry followed
	 * by its direct children. A section with an empty "contents" array is left out together with
	 * its header; deeper nesting is not expanded.
	 */
	public ArrayList<RowItem> getAllArrayTitlesIcon() {

		ArrayList<RowItem> arrRowItem = new ArrayList<RowItem>();
		JSONArray arr;
		try {
			if (weblist != null) {
				if(weblist.has("iPadShouldNotSelectDefault")){
					iPadShouldNotSelectDefault = weblist.getInt("iPadShouldNotSelectDefault") == 1 ? true : false; 
				}
				arr = weblist.getJSONArray("contents");
				for (int index = 0; index < arr.length(); index++) {
					String title = "";
					String icon = "";
					String type = "";
					if (arr.getJSONObject(index).has("title"))
						title = arr.getJSONObject(index).getString("title");
					if (arr.getJSONObject(index).has("icon"))
						icon = arr.getJSONObject(index).getString("icon");
					if (arr.getJSONObject(index).has("type"))
						type = arr.getJSONObject(index).getString("type");
					if (type.equals("3")) {							
						// Children are looked up by title through the shared instance, so titles
						// should be unique; the first depth-first match wins.
						ArrayList<RowItem> subList =  getInstance(mContext).getArrayTitlesIcon(title);
						if(subList.size() > 0){
							arrRowItem.add(new RowItem(title, icon, type));
							arrRowItem.addAll(subList);
						}
					}
					else{
						arrRowItem.add(new RowItem(title, icon, type));
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrRowItem;
	}
	
	/**
	 * Same as getAllArrayTitlesIcon but returns only the top-level entries, sections included,
	 * without expanding their children.
	 */
	public ArrayList<RowItem> getArrayTitlesIcon() {

		ArrayList<RowItem> arrRowItem = new ArrayList<RowItem>();
		JSONArray arr;
		try {
			if (weblist != null) {
				if(weblist.has("iPadShouldNotSelectDefault")){
					iPadShouldNotSelectDefault = weblist.getInt("iPadShouldNotSelectDefault") == 1 ? true : false; 
				}
				arr = weblist.getJSONArray("contents");
				for (int index = 0; index < arr.length(); index++) {
					String title = "";
					String icon = "";
					String type = "";
					if (arr.getJSONObject(index).has("title"))
						title = arr.getJSONObject(index).getString("title");
					if (arr.getJSONObject(index).has("icon"))
						icon = arr.getJSONObject(index).getString("icon");
					if (arr.getJSONObject(index).has("type"))
						type = arr.getJSONObject(index).getString("type");
						arrRowItem.add(new RowItem(title, icon, type));	

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrRowItem;
	}

	/**
	 * Appends obj's entries to arr in depth-first order: each entry, then all of its nested
	 * entries, at any depth. Example: A containing B containing C gives A, B, C.
	 */
	public void addTitlesIconToArray(JSONObject obj, ArrayList<RowItem> arr) {

		JSONArray arrLocal;
		try {
			if (obj != null) {

				arrLocal = obj.getJSONArray("contents");
				int length = arrLocal.length();
				for (int index = 0; index < length; index++) {

					String title = "";
					String icon = "";
					String type = "";
					if (arrLocal.getJSONObject(index).has("title"))
						title = arrLocal.getJSONObject(index).getString(
								"title");
					if (arrLocal.getJSONObject(index).has("icon"))
						icon = arrLocal.getJSONObject(index)
								.getString("icon");
					if (arrLocal.getJSONObject(index).has("type"))
						type = arrLocal.getJSONObject(index).getString(
								"type");
					arr.add(new RowItem(title, icon, type));

					if (arrLocal.getJSONObject(index).has("contents")) {
						addTitlesIconToArray(arrLocal.getJSONObject(index),
								arr);
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the direct children of the entry titled parentTitle; an empty title gives the
	 * top-level entries, and an unknown title gives an empty list.
	 */
	public ArrayList<RowItem> getArrayTitlesIcon(String parentTitle) {
		ArrayList<RowItem> arrRowItem = new ArrayList<RowItem>();
		JSONObject parentObj;
		JSONArray arr;
		try {
			if (weblist != null) {
				parentObj = this.getJsonObjetByTitle(parentTitle);
				if (parentObj != null) {
					arr = parentObj.getJSONArray("contents");
					for (int index = 0; index < arr.length(); index++) {

						String title = "";
						String icon = "";
						String type = "";
						if (arr.getJSONObject(index).has("title"))
							title = arr.getJSONObject(index).getString("title");
						if (arr.getJSONObject(index).has("icon"))
							icon = arr.getJSONObject(index).getString("icon");
						if (arr.getJSONObject(index).has("type"))
							type = arr.getJSONObject(index).getString("type");
						arrRowItem.add(new RowItem(title, icon, type));

					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrRowItem;
	}

	public JSONObject getJsonObjetByParentAndTitle(String parentTitle,
			String titleObject) {
		return null;
	}

	/**
	 * An empty title returns the root itself; otherwise the first depth-first match, or null.
	 */
	public JSONObject getJsonObjetByTitle(String titleObject) {
		JSONObject jsonObjectLocal = null;
		if(weblist != null){
			if(titleObject.length() == 0){
				jsonObjectLocal = weblist;
			} else 
			jsonObjectLocal = getJsonObjetByTitle(weblist, titleObject);
		}
		return jsonObjectLocal;
	}

	/**
	 * Searches depth-first: each entry is checked before its children, and the first title match
	 * is returned. Entries without "title" compare as "", so an empty titleObject can match them.
	 */
	public JSONObject getJsonObjetByTitle(JSONObject rootelement,
			String titleObject) {
		JSONObject jsonObjectLocal = null;
		JSONArray arrayLocal;
		try {
			if (rootelement != null) {
				arrayLocal = rootelement.getJSONArray("contents");
				for (int index = 0; index < arrayLocal.length(); index++) {
					String title = "";
					jsonObjectLocal = arrayLocal.getJSONObject(index);
					if (jsonObjectLocal.has("title")) {
						title = jsonObjectLocal.getString("title");
					}
					if (title.equals(titleObject)) {

						return jsonObjectLocal;
					}
					if (jsonObjectLocal.has("contents")) {
						jsonObjectLocal = getJsonObjetByTitle(jsonObjectLocal,
								titleObject);
						if (jsonObjectLocal != null) {
							return jsonObjectLocal;
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the object whose "contents" directly holds the first entry titled titleObject; for a
	 * top-level entry this is rootelement. Example: root → A → B; asking for "B" returns A.
	 */
	private JSONObject getParentJsonObjetByTitle(JSONObject rootelement,
			String titleObject) {
		JSONObject jsonObjectLocal = null;
		JSONArray arrayLocal;
		try {
			if (rootelement != null) {
				arrayLocal = rootelement.getJSONArray("contents");
				for (int index = 0; index < arrayLocal.length(); index++) {
					String title = "";
					jsonObjectLocal = arrayLocal.getJSONObject(index);
					if (jsonObjectLocal.has("title")) {
						title = jsonObjectLocal.getString("title");
					}
					if (title.equals(titleObject)) {

						return rootelement;
					}
					if (jsonObjectLocal.has("contents")) {
						jsonObjectLocal = getParentJsonObjetByTitle(
								jsonObjectLocal, titleObject);
						if (jsonObjectLocal != null) {
							// A match found deeper is passed up unchanged, so callers get the
							// closest container, not the top-level ancestor.
							rootelement = jsonObjectLocal;
							return rootelement;
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public JSONObject getWebJson() {
		return this.weblist;
	}

	/**
	 * True only when an active network exists and reports connected; the result is also logged.
	 */
	public boolean isOnline() {
		
		ConnectivityManager cm =
		        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnected()) {
		    	Log.v("status", "ONLINE");
		        return true;
		    } else Log.v("status", "OFFLINE");
		    return false;
	}

	public String getComponentName() {

		return this.componentName;
	}
	
	/**
	 * Clears the shared instance so the next getInstance builds a new one from that Activity's
	 * intent extras.
	 */
	public static void destroy() {
		
		inctance = null;
		
	}

	public String getSplitViewButtonTitle() {
		
		return splitViewButtonTitle;
	}

	public void setSplitViewButtonTitle(String newTitle) {
		splitViewButtonTitle = newTitle;
		
	}

}
