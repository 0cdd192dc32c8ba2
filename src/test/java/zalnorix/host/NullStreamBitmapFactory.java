/*
 * Shadows both decodeStream overloads of BitmapFactory so that a null stream gives a null bitmap,
 * while any other stream goes on unchanged to Robolectric's ShadowBitmapFactory.
 */
package zalnorix.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Decodes no stream into no bitmap, as Android's BitmapFactory does; Robolectric's stand-in throws
 * for it instead.
 */
@Implements(BitmapFactory.class)
public class NullStreamBitmapFactory extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeStream(InputStream stream) {
		return stream == null ? null : ShadowBitmapFactory.decodeStream(stream);
	}

	@Implementation
	protected static Bitmap decodeStream(InputStream stream, Rect outPadding, BitmapFactory.Options options) {
		// Padding and options pass through as given; the null check comes first in both overloads.
		return stream == null ? null : ShadowBitmapFactory.decodeStream(stream, outPadding, options);
	}
}
