package zalnorix.host;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Lists an asset folder's own entries, files and folders, as Android's AssetManager does;
 * Robolectric's lists every file below it.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class HostAssetList extends ShadowArscAssetManager14 {

	@Implementation(minSdk = 34)
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] below = ShadowArscAssetManager14.nativeList(ptr, path);
		if (below == null) {
			return null;
		}
		Set<String> own = new LinkedHashSet<String>();
		for (String name : below) {
			own.add(name.split("/")[0]);
		}
		return own.toArray(new String[0]);
	}
}
