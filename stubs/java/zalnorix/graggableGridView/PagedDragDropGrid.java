/*
 * Stand-in for the paged drag-and-drop grid library that this package extends, which no registry
 * serves. Nothing in the app shows this grid yet; only the members its adapter uses.
 */
package zalnorix.graggableGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import zalnorix.bll.lancher.Component;

/** The grid: pages of items given by its adapter, one page on screen. */
public class PagedDragDropGrid extends FrameLayout {

	private PagedDragDropGridAdapter adapter;
	private int currentPage;

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
	}

	public int currentPage() {
		return currentPage;
	}

	/** The item's place on the page shown, or -1. */
	public int positionForTag(Component tag) {
		return adapter.getPage(currentPage).getItems().indexOf(tag);
	}

	/** A tap on an item's delete badge removes the item. */
	public void onItemClickToDelete(View view, int page, int index) {
		adapter.deleteItem(page, index);
	}
}
