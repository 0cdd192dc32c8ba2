package zalnorix.fragment.preference;

import android.support.v4.app.Fragment;

/**
 * Base of the preference screens: a support Fragment that knows the index (the menu button's
 * id) it is shown for, and its title.
 */
public class DetailsFragment extends Fragment {

	private int shownIndex;
	private CharSequence fragmentTitle = "";

	/** Makes a fragment of the class for the index; the arguments stay free for the caller. */
	public static DetailsFragment newInstance(Class<? extends DetailsFragment> fragmentClass, int index) {
		try {
			DetailsFragment fragment = fragmentClass.newInstance();
			fragment.shownIndex = index;
			return fragment;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot make " + fragmentClass, e);
		}
	}

	public int getShownIndex() {
		return shownIndex;
	}

	public CharSequence getFragmentTitle() {
		return fragmentTitle;
	}

	public void setFragmentTitle(String title) {
		fragmentTitle = title;
	}
}
