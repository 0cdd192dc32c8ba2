/*
 * Contract for building a Component, either from a bare component name or from a component path
 * together with its property list.
 */
package zalnorix.bll.target;

import android.content.Context;

import zalnorix.bll.lancher.Component;
import zalnorix.xml.plist.domain.PList;

public abstract class TargetComponentBuilder {
	public abstract Component buildDirectComponent(Context context,String componentName);
	public abstract Component buildInDirectComponent(Context context, String componentPath,PList properyPlist);
}
