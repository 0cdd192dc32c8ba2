package iNews.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares an article's text, with its image when there is one, through the apps of the device that
 * take a shared text (a Twitter app among them), chosen by the user.
 */
public class ShareTwitter {

	private final Activity activity;

	public ShareTwitter(Activity activity) {
		this.activity = activity;
	}

	public void tryShare(String text, File image) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, text);
		if (image != null && image.exists()) {
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			share.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(share, "Twitter"));
	}
}
