/*
 * Callback raised once a section's image has downloaded.
 */
package iNews.controls;

import iNews.model.IPSection;

public interface OnSectionImageDownloadListener {
		void onDownloadSectionImage (IPSection section);
	}
