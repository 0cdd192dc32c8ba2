/*
 * Shows the filter summary screen: date, state and specialist rows whose clicks are passed to the
 * host through OnFilterListener, plus text views that show the current settings of
 * FragmentEventActivity.filterFactory. The inflated view is cached across onCreateView calls, but
 * the click listeners and initUI run on every call. The text views are static, so updateInfo and
 * the RESET handler always write to the views of the most recently built instance. initUI creates
 * handlerClicked, which onCreateView then hands to the host's title and bottom bars.
 */
package events.fragmentActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import events.activity.EventObject;

import zalnorix.asge.activity.R;

public class FilterListFragment extends BaseFragment{

	Context mContext, pContext;
	private View inflateView;
	OnFilterListener listener;
	private RelativeLayout StateLay, DateLay, SpecLay;
	/**
	 * Static and shared across instances; the most recently inflated view owns them until
	 * onDestroy clears them.
	 */
	static TextView MatchesCount, StateInfo, DateInfo, SpecInfo;
	
	/**
	 * Carried in msg.obj of messages to handlerClicked; only RESET changes anything here.
	 */
	public enum BtnClicked { DONE, RESET,SAVE,BTNCALENDAR,BTNNEXT,BTNPREV};
	
	public interface OnFilterListener 
	{
		public void onStateLayClick(boolean stateClick);
		public void onSpecLayClick(boolean specClick);
		public void onDateLayClick();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 try {
		        listener = (OnFilterListener) activity;
		       } catch (ClassCastException e) {
		           throw new ClassCastException(activity.toString()
		                   + " must implement OnHeadlineSelectedListener");
		       }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared views only while they still point into this instance's view, so
		// destroying an older instance does not blank a newer one.
		if (inflateView != null && MatchesCount == inflateView.findViewById(R.id.MatchCount))
		{
			MatchesCount = null;
			StateInfo = null;
			DateInfo = null;
			SpecInfo = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setFragmentType(FragmentEventActivity.TitleType.FILTERFRAGMENTVISIBLE);
		if (inflateView == null)
		{
			inflateView = 
					LayoutInflater.from(getActivity()).inflate(R.layout.event_filter_list, null, false);
			
			mContext = getActivity();
			setFragmentTitle(getString(R.string.event_title_filters));
			((FragmentEventActivity)mContext).setTitle(getString(R.string.event_title_filters));
			DateInfo = (TextView) inflateView.findViewById(R.id.DateInfo);
			StateInfo = (TextView) inflateView.findViewById(R.id.StateInfo);
			SpecInfo = (TextView) inflateView.findViewById(R.id.SpecInfo);
			MatchesCount = (TextView) inflateView.findViewById(R.id.MatchCount);
			DateLay = (RelativeLayout) inflateView.findViewById(R.id.DateRel);
			StateLay = (RelativeLayout) inflateView.findViewById(R.id.StateRel);
			SpecLay = (RelativeLayout) inflateView.findViewById(R.id.SpecRel);
			
		}
		
		else
		{
			// the cached view may already have been detached from its old container
			ViewGroup parent = (ViewGroup)inflateView.getParent();
			if (parent != null)
				parent.removeView(inflateView);
		}
		
		// The specialist row and its text are hidden when there is no specialist list or it is
		// empty.
		if (EventObject.getInstance().getSpecialisitList() == null || EventObject.getInstance().getSpecialisitList().size() == 0)
		{
			SpecInfo.setVisibility(View.GONE);
			SpecLay.setVisibility(View.GONE);
		}
		
		DateLay.setOnClickListener(new View.OnClickListener() { 
		public void onClick(View v) {
			listener.onDateLayClick();
			}
		});
		
		StateLay.setOnClickListener(new View.OnClickListener() { 
		public void onClick(View v) {
				listener.onStateLayClick(true);
			}
		});
		
		SpecLay.setOnClickListener(new View.OnClickListener() { 
		public void onClick(View v) {
				listener.onSpecLayClick(true);
			}
		});
		// Must run after the views are found and before the bars are configured, so that the bars
		// receive the handler created here.
		initUI();
		((FragmentEventActivity)mContext).configTitleBtns(FragmentEventActivity.TitleType.FILTERFRAGMENTVISIBLE, handlerClicked);
		((FragmentEventActivity)mContext).configBottomBar(FragmentEventActivity.TitleType.FILTERFRAGMENTVISIBLE, handlerClicked);

		return inflateView;
	}
	
	public void initUI()
	{
		handlerClicked = new Handler () 
		{
			public void handleMessage(android.os.Message msg) 
			{
						// msg.obj must be a BtnClicked.
						switch((FilterListFragment.BtnClicked) msg.obj) {
						case RESET:
							// On reset the count is shown again and all three summaries are
							// emptied.
							MatchesCount.setText("(" + Integer.toString(FragmentEventActivity.filterFactory.getMatchesCount()) + " " + getString(R.string.event_matching_events));
							DateInfo.setText("");
							StateInfo.setText("");
							SpecInfo.setText("");
							break;
						default:
							break;
					}
			}
		};
		MatchesCount.setText("(" + Integer.toString(FragmentEventActivity.filterFactory.getMatchesCount()) + " " + getString(R.string.event_matching_events));
	    if (FragmentEventActivity.filterFactory.DateFilterOn)
	    {
	    	DateInfo.setText(FragmentEventActivity.filterFactory.DateInfo);
	    }else DateInfo.setText("");
	    
	    if (FragmentEventActivity.filterFactory.SpecFilterOn)
	    {
	    	String InfoText = "";
	    	// Each entry is followed by ", " and the last separator is then cut off, so ["A","B"]
	    	// gives "A, B, " and then "A, B".
	    	for (String buff: FragmentEventActivity.filterFactory.getDesiredSpec())
	    	{
	    		InfoText += buff + ", ";
	    	}
	    	InfoText = InfoText.substring(0, InfoText.length() - ", ".length());
	    	SpecInfo.setText(InfoText);
	    }else SpecInfo.setText("");
	    
	    if (FragmentEventActivity.filterFactory.StateFilterOn)
	    {
	    	String InfoText = "";
	    	for (String buff: FragmentEventActivity.filterFactory.getDesiredStates())
	    	{
	    		InfoText += buff + ", ";
	    	}
	    	InfoText = InfoText.substring(0, InfoText.length() - ", ".length());
	    	StateInfo.setText(InfoText);
	    }else StateInfo.setText("");
	}
	
	public void updateInfo()
	{
		// Refreshes only the date summary and the match count; the state and specialist texts are
		// left as they were.
		DateInfo.setText(FragmentEventActivity.filterFactory.getDateInfo());
		MatchesCount.setText("(" + Integer.toString(FragmentEventActivity.filterFactory.getMatchesCount()) + " " + getString(R.string.event_matching_events));
	}
}
