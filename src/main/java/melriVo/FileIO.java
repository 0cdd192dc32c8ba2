package melriVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import events.activity.SaveFile;
import zalnorix.plist.util.Stringer;

/**
 * The route cache's file helpers: the cache name of a URL, and a cached reply read back.
 */
public class FileIO {

	/** The MD5 of the URL in hex, as events.activity.SaveFile makes it. */
	public static String md5(String url) {
		return SaveFile.md5(url);
	}

	/** The file's JSON object, read as UTF-8. */
	public static JSONObject fileToJson(File file) throws IOException, JSONException {
		return new JSONObject(Stringer.convert(new FileInputStream(file), "UTF-8").getBuilder().toString());
	}
}
