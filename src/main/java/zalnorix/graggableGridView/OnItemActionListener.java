/*
 * Callbacks for a request to delete a grid item, giving its view, page and position, and a bare
 * touch notice with no arguments.
 */
package zalnorix.graggableGridView;

import android.view.View;

public interface OnItemActionListener {
	void onItemClickToDelete(View v, int page, int pos);
	void onTouch();
}
