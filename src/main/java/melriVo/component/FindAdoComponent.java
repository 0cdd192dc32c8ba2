/*
 * Makes a launcher component that, when opened, starts FindADoFragmentActivity with its path and
 * UniqueID as extras, reads its icon from the app assets and deletes its folder when removed.
 */
package melriVo.component;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import melriVo.FindADoFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.bll.search.SearchResultItem;

public class FindAdoComponent extends DirectComponent{
	
	/**
	 * Clears the inherited isHiden flag after the parent constructor has run, so the component is
	 * shown.
	 */
	public FindAdoComponent(Context context, String componentPath) {
		super(context, componentPath);
		isHiden = false;
	}
	
	@Override
	public InputStream getIconInputStream(){
		// Returns null when the asset at iconPath cannot be opened, so callers must check the
		// result; the caller owns the returned stream and must close it.
		InputStream is = null;
		try {
			is = mContext.getAssets().open(iconPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return is;
    }

	@Override
	public void removeComponent() {
		File componetFile = new File(componentPath);
		Log.v("Remove component", componetFile.getAbsolutePath());
		
		ApplicationPDB.deleteFiles(componetFile);
	}

	@Override
	public void startComponentView(Context context, Component componentChild) {
		// Passes no search result, so both overloads open the same screen with the same extras.
		startComponentView(context, componentChild, null);
	}
	
	@Override
	public void startComponentView(Context context, Component componentChild, SearchResultItem sourchRezalt) {
		Intent newComponentIntent = new Intent(context, FindADoFragmentActivity.class);
		newComponentIntent.putExtra("path", componentPath);
		newComponentIntent.putExtra("UniqueID", UniqueID);
		context.startActivity(newComponentIntent);
	}
}
