/*
 * Base class for the reader's fragments that holds a display title and builds subclass instances
 * by reflection with a title and argument bundle. On each start it moves the shared
 * NavigationStack one entry forward and navigates there, but only while the stack's navigation
 * lock is set.
 */
package pelsaTra.vReader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import pelsaTra.iface.vReader.NavigationStack;

public class BaseFragment extends Fragment {

	private String mFragmentTitle = "";

	public static BaseFragment newInstance(
			Class<? extends BaseFragment> classItem, String title, Bundle args) {
		BaseFragment f = null;

		try {
			// Needs a public no-argument constructor on the given subclass.
			f = classItem.newInstance();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		f.setFragmentTitle(title);
		f.setArguments(args);

		return f;
	}

	/**
	 * Empty hook that subclasses override to set up toolbar buttons.
	 */
	public void initTopBotomButtons() {
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("Fragment start NavigationStack :s:", "onStart()");

		NavigationStack stack = NavigationStack.GetInstance();
		Log.e("NavigationStack :s:" + stack.Size(),
				"loc:" + stack.getNavigationLock());
		if (stack.getNavigationLock()) {
			stack.IncrementCurrent();
			stack.NavigateToCurrent();
		}
	}

	public String getFragmentTitle() {
		return mFragmentTitle;
	}

	public void setFragmentTitle(String mFragmentTitle) {
		this.mFragmentTitle = mFragmentTitle;
	}
}
