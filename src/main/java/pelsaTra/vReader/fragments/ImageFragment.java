/*
 * Shows one image document in the fragment's web view and sets the bottom bar's favorite, share
 * and note buttons for it. It picks a navigation entry, builds an ImageDocument, logs a telemetry
 * entry, then turns the image id into a file path. Finally it loads a small HTML page with that
 * file in an img tag.
 */
package pelsaTra.vReader.fragments;

import android.view.View;

import java.util.LinkedHashMap;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.PersistentState;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.pelsaTra_2;

public class ImageFragment extends DocumentFragment {

	@Override
	protected void setDocumentContent() {

		// Zoom, overview mode, a wide viewport and an initial scale of 1 let a large image open
		// fully zoomed out and still be pinched in.
		webview_.getSettings().setBuiltInZoomControls(true);
		webview_.getSettings().setSupportZoom(true); 
		webview_.getSettings().setLoadWithOverviewMode(true);
		webview_.getSettings().setUseWideViewPort(true);
		webview_.setInitialScale(1);

		NavigationStack navStack = NavigationStack.GetInstance();
		DocumentNavigationEntry entry;

		// When the top of the stack is not a document, this falls back to the last non-left-frame
		// entry; with neither, the method returns before touching the bars or the web view.
		if (navStack.Current() instanceof DocumentNavigationEntry)
			entry = (DocumentNavigationEntry) navStack.Current();
		else
			entry = navStack.getLastNonLeftFameEntry();

		if (entry == null)
			return;

		document_ = new ImageDocument(entry.document_id_);

		if (bottombar.favoriteButton != null 
				&& !(pelsaTra_2.getInstance().isDisableFavorites())) {

			bottombar.favoriteButton.setVisibility(View.VISIBLE);
			bottombar.setFavoritesBtn(entry.document_id_);

		}
		bottombar.setShareClicklistener(document_);
		bottombar.sharebtn.setVisibility(View.VISIBLE);
		bottombar.setNoteClicklistener(document_);

		ImageDocument id = (ImageDocument)document_;
		LinkedHashMap<String,String> linkedHashMap = new LinkedHashMap<String,String>();
		linkedHashMap.put("bookCreatorId", String.valueOf(pelsaTra_2.getInstance().getBookCreatorID()));
		linkedHashMap.put("documentId", String.valueOf(entry.document_id_.packedId));
		// An invalid document still gets its titles and page built; only the persistent state is
		// cleared and the failure is logged.
		if(!document_.isValid()){
			PersistentState.Clear(7146274);
			pelsaTra_2.getInstance().addComponentTelemetryEntry("failed to open a image document",linkedHashMap );
		}
		else
			pelsaTra_2.getInstance().addComponentTelemetryEntry("successfully opened a image document",linkedHashMap );

		((vReaderLauncherActivity)mContext).setRightFrameTitle(id.title());
		setFragmentTitle(id.title());

		StringBuilder html = new StringBuilder();

		html.append("<html><head>\n<style type=\"text/css\">body{background-color:white;}</style></head><body><img src=\"");

		int imageId = id.imageId();
		// the image id packs the document type, the image directory and the file index
		if ((imageId >> 24) == DocumentId.DocumentType.dtImage.i) {
			// Example: dir 3 and file 5 pack as (3<<6)|5 = 197 in the low bits, giving the suffix
			// /images/00003/05; if the top byte is not the image type, the src attribute stays
			// empty.
			int dir = (imageId & 0xfffc0) >> 6;
			int file = imageId & 0x3f;
			String path = pelsaTra_2.getInstance().component.getInitialPartOfFilesLocationPath()
					+ pelsaTra_2.getInstance().component.componentPath
					+ String.format("/images/%05x/%02x", dir, file);
			html.append(path);
		}

		html.append("\"  /></body></html>");
		webview_.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		webview_.postInvalidate();
	}
}
