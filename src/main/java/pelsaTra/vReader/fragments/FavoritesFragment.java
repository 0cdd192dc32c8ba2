/*
 * Lists the user's favorite documents and opens one when tapped. The list is reloaded from
 * FavoritesManager on every onResume, and when it is empty the fragment backs out. Each row builds
 * a RichtextDocument from its stored id string to show a title, and tags its text view with the
 * packed id; the click listener reads that tag back and launches the document through pelsaTra_2,
 * with the current navigation entry as origin.
 */
package pelsaTra.vReader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.FavoritesManager;
import pelsaTra.vReader.controls.viewControllers.BaseTopBar;
import pelsaTra.vReader.controls.viewControllers.ToolBar;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;

public class FavoritesFragment extends BaseFragment{

	private FragmentActivity mContext;
	private View mInflateView;
	private ArrayList<String> list=new ArrayList<String>();
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once and reused; on later passes it is only detached from its old
		// parent, and mContext is set only on the first pass.
		if (mInflateView == null) {
			mInflateView = LayoutInflater.from(getActivity()).inflate(R.layout.vreader_modulelistactivity, null, false);
			mContext=getActivity();
	    }else if (mInflateView.getParent() != null){
	    	((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
	    }
		 
		// With no current navigation entry the activity is finished, though initUI still runs
		// afterwards.
		if(NavigationStack.GetInstance().Current()==null){
			mContext.finish();
		}
		
		initUI();
		return mInflateView;
	}
	
	@Override
	public void initTopBotomButtons(){
		super.initTopBotomButtons();
		ToolBar bottombar= ((vReaderLauncherActivity)mContext).getLayoutController().getToolBar();
		 bottombar.hideDocumentsButtons();
		 BaseTopBar.getDocumentSectionsButton(mContext).setVisibility(View.GONE);
		 if (bottombar.libButton != null) {
			 if(vReaderLauncherActivity.isOnlyVreaderApplication){
				bottombar.libButton.setVisibility(View.GONE);
			 }else{
				 bottombar.libButton.setVisibility(View.VISIBLE);
			 }
			}
	}
	
	public void initUI(){
		
		((ImageView) ((vReaderLauncherActivity) mContext).findViewById(R.id.ImageButtonFavoriteInTitleBar)).setVisibility(View.INVISIBLE);
		listView = (ListView) mInflateView.findViewById(R.id.ListView01_moduleList);
		((vReaderLauncherActivity) mContext).setRightFrameTitle(getString(R.string.vreader_favorites));
		listView.setFastScrollEnabled(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view,
					int position, long id) {
				
				
				DocumentId doc;
				// Reads back the packed id that getView stored as the tag, so both sides must keep
				// using the same decimal int form.
				doc = new DocumentId(Integer.parseInt(view.findViewById(R.id.TextView01).getTag().toString()));
				pelsaTra_2.getInstance().launchDocumentWithId(doc, "", NavigationStack.GetInstance().Current());
			}
		});
		
		
		
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		
		mContext.getWindow().peekDecorView().setFocusableInTouchMode(true);
		mContext.getWindow().peekDecorView().requestFocus();
		mInflateView.findViewById(R.id.ListView01_moduleList).requestFocus();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		list=FavoritesManager.getInStance(mContext).getFavoritesList();
		// An empty list triggers a back press, so the screen closes when the last favorite has
		// been removed while it was away.
		if(list.size()>0){
		listView.setAdapter(new FavoriteAdapter(mContext, list));
		}else{
			((vReaderLauncherActivity)mContext).onBackPressed();
		}
		
	}
	
	public class FavoriteAdapter extends BaseAdapter{
		Context context;
		ArrayList<String> rowItems;
		List<View> listOfView;
		
		
		public FavoriteAdapter(Context context, ArrayList<String> items) {
			this.context = context;
			this.rowItems = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the holder only for new rows; recycled rows reuse their holder.
			if (convertView == null) {			
				LayoutInflater inflater = mContext.getLayoutInflater();
				convertView = inflater.inflate(R.layout.vreader_favorite_listview, parent,false);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.TextView01);
				
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			// Row items are packed document ids in decimal; parseInt throws on any other text.
			DocumentId doc=new DocumentId(Integer.parseInt(rowItems.get(position)));
			
				RichtextDocument rtx=new RichtextDocument(doc);
				// Falls back to "Image" for untitled image documents and to empty text for other
				// untitled ones.
				if(rtx.title().length()>0){
					holder.tv.setText(rtx.title());
				}else if(rtx.documentId().GetType() == DocumentId.DocumentType.dtImageDocument || rtx.documentId().GetType() == DocumentId.DocumentType.dtImage){
					holder.tv.setText("Image");
				}else{
					holder.tv.setText("");
				}
			
			// The tag is set on every bind so a recycled row always carries the id of the document
			// it now shows.
			holder.tv.setTag(doc.packedId);
			
			
			return convertView;
		}

		@Override
		public int getCount() {
			return rowItems.size();
		}

		@Override
		public Object getItem(int position) {
			return rowItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public TextView tv;
		}
	}
	
	

}
