/*
 * Gallery with no behaviour of its own, built from layout attributes.
 */
package pdfReader.bll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of issue covers (R.id.theGallery).
 */
public class CoversGalleryComponent extends Gallery {

	public CoversGalleryComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
