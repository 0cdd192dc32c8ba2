/*
 * Launcher component for the events module. Starting it opens FragmentEventActivity with this
 * component's UniqueID, its icon is read from the app's bundled assets, and removing it deletes
 * whatever lies at componentPath through ApplicationPDB.deleteFiles.
 */
package events.component;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import events.fragmentActivity.FragmentEventActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.bll.search.SearchResultItem;

public class EventsComponent extends DirectComponent 
{

	public EventsComponent(Context context, String componentPath) 
	{
		super(context, componentPath);
		this.isHiden=false;
	}
	
	@Override
	public InputStream getIconInputStream()
	{
		InputStream iconIS = null;
		try 
		{
			// iconPath is looked up inside the APK assets, not on disk; on IOException the trace
			// is printed and null is returned, so callers must handle a null stream.
			iconIS = mContext.getAssets().open(this.iconPath);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return iconIS;
	}

	@Override
	public void startComponentView(Context context, Component componentChild) {
		// Passes no search result; the three-argument form ignores both the child and the search
		// result anyway.
		startComponentView(context, componentChild, null);
	}

	@Override
	public void removeComponent() 
	{
		File componetFile = new File(componentPath);
		Log.v("Remove component", componetFile.getAbsolutePath());
		ApplicationPDB.deleteFiles(componetFile);
	}
	
	@Override
	public void startComponentView(Context context, Component componentChild, SearchResultItem serchResat) 
	{
		Intent eventOrganizerActivityIntent = new Intent(context, FragmentEventActivity.class);
		// UniqueID is the only data sent to the activity, under the extra key "UniqueID".
		eventOrganizerActivityIntent.putExtra("UniqueID", this.UniqueID);
		context.startActivity(eventOrganizerActivityIntent);
	}
}
