package iNews.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares an article (title, link, description and its image when there is one) through the apps
 * of the device that take a shared link (a Facebook app among them), chosen by the user.
 */
public class ShareFacebook {

	private final Activity activity;

	public ShareFacebook(Activity activity) {
		this.activity = activity;
	}

	public void tryShare(String title, String link, File image, String description) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, link.length() > 0 ? title + "\n" + link + "\n\n" + description : title + "\n\n" + description);
		if (image != null && image.exists()) {
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			share.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(share, "Facebook"));
	}
}
