/*
 * Shows the disclaimer, license or about text of a Book in a web view, chosen by the Options
 * argument, and sets the frame and fragment titles to match. The bottom bar hides the document
 * buttons and shows the library button only outside a vReader-only application.
 */
package pelsaTra.vReader.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pelsaTra.iface.vReader.Book;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.viewControllers.ToolBar;

import zalnorix.asge.activity.R;

public class InfoFragment extends BaseFragment{

	private View mInflateView;
	private FragmentActivity mContext; 

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The inflated view and the activity are kept across calls; a reused view is detached from
		// its old parent first, because a view can be added to only one parent.
		if(mInflateView == null){
			mInflateView = LayoutInflater.from(getActivity()).inflate(R.layout.vreader_infoactivity, null,false);
			mContext = getActivity();
		}else if (mInflateView.getParent() != null){
			((ViewGroup)mInflateView.getParent()).removeView(mInflateView);
		}

		initUI();
		return mInflateView;
	} 

	@Override
	public void initTopBotomButtons(){

		super.initTopBotomButtons();

		ToolBar bottombar = ((vReaderLauncherActivity)mContext).getLayoutController().getToolBar();

		bottombar.hideDocumentsButtons();
		
		if(bottombar.libButton != null){
			if(vReaderLauncherActivity.isOnlyVreaderApplication)
				bottombar.libButton.setVisibility(View.GONE);
			else
				bottombar.libButton.setVisibility(View.VISIBLE);    		
		}
	}

	public void initUI(){

		String opt = "";

		Bundle extras = getArguments();

		if (extras != null)
			opt = extras.getString("Options");

		Book book = new Book();
		String text = null;
		// Any other option leaves the raw option string as the title.
		String title = opt;

		if (opt.equals("Disclaimer")){
			text = book.disclaimerText();
			title = getString(R.string.product_button_Disclaimer);
		}else if (opt.equals("License")){
			text = book.licenseText();
			title = getString(R.string.product_button_License);
		}else if (opt.equals("About")){
			text = book.aboutText();
			title = getString(R.string.product_button_About);
		}

		((vReaderLauncherActivity)mContext).setRightFrameTitle(title);
		setFragmentTitle(title);

		WebView wb = (WebView)mInflateView.findViewById(R.id.Webview01_Info);
		String fontName = wb.getSettings().getStandardFontFamily();
		// Newlines are removed and the text is trimmed before it goes into the body, and the web
		// view's own standard font family is written into the page CSS.
		wb.loadDataWithBaseURL(null, "<html><head><style type='text/css'>" +
				"body{background-color:white;font-family:"+fontName+";}" +
				"</style><meta http-equiv='Content-Type' content='text/html' charset='UTF-8' /></head><body>"+text.replace("\n", "").trim()+"</body></html>","text/html","UTF-8",null);

	}
}
