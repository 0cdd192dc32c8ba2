package pelsaTra.vReader.CalculatorViewController;

import android.content.Context;

/**
 * A control whose value is kept in the book's preferences across a restart.
 */
public interface OnControllerSaveRestoreCache {
	void onSaveCache(Context context);

	void restoreCache(Context context);
}
