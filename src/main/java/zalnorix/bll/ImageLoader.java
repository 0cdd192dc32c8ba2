package zalnorix.bll;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images from URLs into ImageViews off the UI thread. Images are kept in memory and in the
 * app's cache folder (file name = the URL's hash). A view shows the image only while its tag is
 * still that URL, so a recycled row does not get another row's picture.
 */
public class ImageLoader {

	private final File cacheDir;
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Map<ImageView, Future<?>> queue = Collections.synchronizedMap(new HashMap<ImageView, Future<?>>());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		queue.put(imageView, executor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				queue.remove(imageView);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}));
	}

	/** Cancels the loads that have not finished yet. */
	public void CleanPhotoQ() {
		synchronized (queue) {
			for (Future<?> pending : queue.values()) {
				pending.cancel(true);
			}
			queue.clear();
		}
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		synchronized (file.getPath().intern()) {
			if (!file.exists()) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					file.delete();
					return null;
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		}
	}
}
