package zalnorix.fragment.preference;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the preference screens: a support Fragment that knows the index (the menu button's
 * id) it is shown for, and its title.
 */
public class DetailsFragment extends Fragment {

	private static final String STATE_SHOWN_INDEX = "shownIndex";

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			shownIndex = savedInstanceState.getInt(STATE_SHOWN_INDEX, shownIndex);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SHOWN_INDEX, shownIndex);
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
