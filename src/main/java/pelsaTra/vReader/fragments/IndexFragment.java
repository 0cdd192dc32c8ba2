/*
 * Lists the entries of an index document and opens the linked document when an entry is tapped.
 * setModule must succeed before getListSize and getEntryTitle are called, since both read the
 * document it creates.
 */
package pelsaTra.vReader.fragments;

import android.view.View;
import android.widget.AdapterView;

import java.util.LinkedHashMap;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.IndexDocument;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.pelsaTra_2;

public class IndexFragment extends ModuleFragment {

	private IndexDocument document_;

	@Override
	public void initTopBotomButtons() {
		super.initTopBotomButtons();
		bottombar.indexesButton.setVisibility(View.GONE);
	}

	@Override
	protected boolean setModule() {

		if(NavigationStack.GetInstance().Current() == null)
			return false;

		// Assumes the current navigation entry is an index entry; any other entry type fails the
		// cast.
		document_ = new IndexDocument(((DocumentNavigationEntry.IndexDocumentNavigationEntry)NavigationStack.GetInstance().Current()).document_id_);

		LinkedHashMap<String,String> linkedHashMap = new LinkedHashMap<String,String>();
		linkedHashMap.put("bookCreatorId", String.valueOf(pelsaTra_2.getInstance().getBookCreatorID()));
		// indexId is logged only when saved state exists.
		if(m_state != null){
			linkedHashMap.put("indexId", String.valueOf(m_state.current_index_));
		}
		pelsaTra_2.getInstance().addComponentTelemetryEntry("selected an index",linkedHashMap );

		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> list, View view, int position, long id) {
						// The adapter item id, not the position, selects the entry. An href such
						// as 42#intro opens document 42 at anchor intro, while 42 alone opens it
						// with an empty anchor; the current entry is passed along as the origin.
						String href = document_.hrefForEntry((int) id);

						pelsaTra_2.getInstance().launchDocumentWithId(new DocumentId(
										Integer.parseInt(
												href.split("#")[0])),
								href.split("#").length > 1 ? href.split("#")[1] : "",
								NavigationStack.GetInstance().Current());
					}
				}
		);
		return true;
	}


	@Override
	protected int getListSize() {
		return document_.entryCount();
	}

	@Override
	protected String getEntryTitle(int i){
		return document_.titleForEntry(i);
	}

}
