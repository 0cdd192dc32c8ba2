package melriVo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import events.activity.SaveFile;
import zalnorix.bll.net.ClientServerFactory;

/**
 * The route cache's file helpers: the cache name of a URL, and a cached reply read back.
 */
public class FileIO {

	/** The MD5 of the URL in hex, as events.activity.SaveFile makes it. */
	public static String md5(String url) {
		return SaveFile.md5(url);
	}

	/** The file's JSON object, as ClientServerFactory.saveStringToFile wrote it. */
	public static JSONObject fileToJson(File file) throws JSONException {
		return new JSONObject(ClientServerFactory.getStringFromFile(file));
	}
}
