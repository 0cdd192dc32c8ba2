/*
 * Stand-in for the paged drag-and-drop grid library that this package extends, which no registry
 * serves. Nothing in the app shows this grid yet; only the members its adapter uses.
 */
package zalnorix.graggableGridView;

import android.view.View;

import java.util.List;

/** What the grid shows and how its items move between places and pages. */
public interface PagedDragDropGridAdapter {

	View view(int page, int index);

	int pageCount();

	int rowCount();

	int columnCount();

	int itemCountInPage(int page);

	void printLayout();

	Page getPage(int pageIndex);

	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	void deleteItem(int pageIndex, int itemIndex);

	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	int getMAxItemsInPage();

	List<Page> getPages();
}
