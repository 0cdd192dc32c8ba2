/*
 * Launcher component that opens the news section grid and searches news content, all keyed by one
 * unique component ID. The icon comes from the app's assets, removal deletes the component's own
 * folder under the application's component directory, and search is delegated to a factory built
 * for the same ID. The three view overloads all pass through the most detailed one, which builds a
 * single intent.
 */
package iNews.component;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import iNews.Activity.NewsSectionGridActivity;
import iNews.model.INewsFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.bll.search.SearchParams;
import zalnorix.bll.search.SearchResultItem;

public class iNewsComponent extends DirectComponent {

	public iNewsComponent(Context _context, String _unicId) {
		super(_context, _unicId);
		// The component starts visible, and updateVisible keeps it visible whatever the stored
		// state.
		isHiden = false;
	}

	@Override
	public void updateVisible() {
		isHiden = false;
	}

	@Override
	public InputStream getIconInputStream() {
		InputStream icon = null;
		try {
			// On IOException the stack trace is logged and null is returned, so callers must cope
			// with a missing icon.
			icon = this.mContext.getAssets().open(this.iconPath);
		} catch (IOException e) {
			e.printStackTrace();
			icon = null;
		}
		return icon;
	}

	@Override
	public void removeComponent() {
		// The folder path is the component root plus "/" plus UniqueID, so only this component's
		// files are deleted.
		String data = ApplicationPDB.getInstance(mContext)
				.getComponenFilePath().getAbsolutePath()
				+ "/" + super.UniqueID;
		File f = new File(data);
		Log.v("Remove component", f.getAbsolutePath());
		ApplicationPDB.deleteFiles(f);
	}

	@Override
	public List<SearchResultItem> performSearch(SearchParams searchText,
			Component from) {
		// A new factory bound to this component's ID is built on every search; nothing is cached
		// between calls.
		INewsFactory factory = new INewsFactory(mContext, UniqueID);

		return factory.startSearch(searchText);
	}

	@Override
	public void startComponentView(Context contex) {
		this.startComponentView(contex, null, null);
	}

	@Override
	public void startComponentView(Context contex, Component from) {
		this.startComponentView(contex, from, null);
	}

	@Override
	public void startComponentView(Context contex, Component from,
			SearchResultItem sourchRezalt) {
		// Every overload ends here. The from argument is ignored; a search result opens its article.
		Intent intent = new Intent(contex, NewsSectionGridActivity.class);
		// The ID and title always go into the intent.
		intent.putExtra("UniqueID", this.UniqueID);
		intent.putExtra("title", this.componentName);
		if (sourchRezalt != null) {
			intent.putExtra("article", sourchRezalt.getSearchResaltKey());
		}
		contex.startActivity(intent);
	}

}
