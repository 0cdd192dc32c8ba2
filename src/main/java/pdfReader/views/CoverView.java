package pdfReader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * An issue cover shown at a given width, its image decoded from the cover file. The zoom mode
 * tells whether the gallery has enlarged it.
 */
public class CoverView extends ImageView {

	private Bitmap bitmap;
	private boolean inZoomMode;

	public CoverView(Context context, File coverFile, int width) {
		super(context);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(coverFile.getAbsolutePath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = width > 0 && bounds.outWidth > width ? bounds.outWidth / width : 1;
		bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);
		setScaleType(ScaleType.FIT_START);
		setImageBitmap(bitmap);
	}

	public boolean isNotEmpty() {
		return bitmap != null;
	}

	public boolean isInZoomMode() {
		return inZoomMode;
	}

	public void setInZoomMode(boolean inZoomMode) {
		this.inZoomMode = inZoomMode;
	}

	/** Frees the image; the view shows nothing afterwards. */
	public void recycleData() {
		setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
