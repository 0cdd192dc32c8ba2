/*
 * Callbacks for the section list fetch: start, result list, and download or parse errors.
 */
package iNews.controls;

import iNews.model.IPSection;

import java.util.ArrayList;

public interface OnSectionDataResiveListener {

	void startGetSections();

	void endGetSection(ArrayList<IPSection> listSection);

	void errorOnDataDownload(String error);

	void errorOnDataParse(String error);

}
