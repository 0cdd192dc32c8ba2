/*
 * Callback that reports the grid and the index of the page it has changed to.
 */
package zalnorix.graggableGridView;

public interface OnPageChangedListener {

	void onPageChanged(PagedDragDropGrid pagedDragDropGrid, int page);
}
