/*
 * Contract for a single hook that receives a Context when search starts.
 */
package zalnorix.bll.target;

import android.content.Context;

public abstract class TargetSearchStartConfigurator {
	public abstract void onSearchStart(Context mContext);
}
