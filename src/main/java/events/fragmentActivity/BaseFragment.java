/*
 * Base for the event screen fragments: it holds a display title, a FragmentEventActivity.TitleType
 * tag and a click handler that a subclass creates.
 */
package events.fragmentActivity;

import android.os.Handler;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	
	/**
	 * Never set here; subclasses assign it, so getHandler returns null until they do.
	 */
	protected Handler handlerClicked;
	private String title = "";
	
	private FragmentEventActivity.TitleType fragmentType;
	
	public BaseFragment()
	{
		
	}

	
	public String getTitle() {
		return title;
	}



	public void setFragmentTitle(String title) {
		this.title = title;
	}


	public void setFragmentType(FragmentEventActivity.TitleType fragmentType) {
		this.fragmentType = fragmentType;
	}

	public FragmentEventActivity.TitleType getFragmentType() {
		return fragmentType;
	}



	public Handler getHandler() {
		return handlerClicked;
	}
	
	
}
