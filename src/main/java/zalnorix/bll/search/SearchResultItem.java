/*
 * Base for one search hit tied to the Component that produced it; subclasses supply the title,
 * description, key and the action run when the hit is chosen.
 */
package zalnorix.bll.search;

import android.content.Context;

import zalnorix.bll.lancher.Component;

public abstract class SearchResultItem {

	Component component;

	public SearchResultItem(Component comp) {
		this.component = comp;
	}

	public Component getComponent() {
		return component;
	}
	
	public abstract void getRunSearchComponent(Context context);
	public abstract String getTitle();
	public abstract String getDescription();
	public abstract String getSearchResaltKey();
}
