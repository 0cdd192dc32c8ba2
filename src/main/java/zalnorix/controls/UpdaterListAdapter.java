/*
 * Builds one row view per download item in the constructor and keeps the rows in a list, so
 * getView hands back a prebuilt row and never uses the recycled view Android offers. Each row is
 * tagged with a ViewHolder that holds its widgets and its DownloadItem. setVisualByState sets the
 * first label and progress while the row is built. After that, setProgress walks every row and
 * updates it from the live state of its item. Progress bars run from 0 to 1000, so fractional
 * progress is multiplied by 1000 before it is set.
 */
package zalnorix.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.ImageLoader;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;

public class UpdaterListAdapter extends BaseAdapter {
	/**
	 * Kept by reference; getCount reads its size on every call, while rows exist only for the
	 * items present when the constructor ran.
	 */
	private ArrayList<DownloadItem> dItemsList;
	private Context mContext;
	private LayoutInflater mInflater;
    /**
     * Holds one inflated row per item, in the same order as dItemsList, so a list index equals the
     * adapter position.
     */
    private ArrayList<View> listViews;
    private ImageLoader loader;
    
	public UpdaterListAdapter(Context parent, ArrayList<DownloadItem> alist) {
		mContext = parent;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dItemsList= alist;
        listViews=new ArrayList<View> ();
		loader = ApplicationPDB.getInstance(mContext).getImageLoader();
        for (DownloadItem item : dItemsList) {
				// Inflated with no parent, and built here once per item rather than lazily in
				// getView.
				View convertView =mInflater.inflate(R.layout.lancher_updater_list_icon_text_progress,null);
				ViewHolder holder = new ViewHolder();
				 holder.text = (TextView) convertView.findViewById(R.id.textDownload);	
				 holder.textCountUpdates = (TextView) convertView.findViewById(R.id.textCountUpdates);	
				 holder.textdescrition = (TextView) convertView.findViewById(R.id.textDetailDescription);	
				 holder.text.setTextColor(mContext.getResources().getColor(R.color.lancherTextColor)); 
				 holder.textCountUpdates.setTextColor(mContext.getResources().getColor(R.color.lancherTextColor)); 
				 holder.textdescrition.setTextColor(mContext.getResources().getColor(R.color.lancherTextColor)); 
				 holder.icon = (ImageView) convertView.findViewById(R.id.iconDownload);
				 holder.prB=(ProgressBar) convertView.findViewById(R.id.progress_horizontalDownload);
				 // Progress is kept in thousandths, so a fraction of 0.25 becomes 250.
				 holder.prB.setMax(1000);
				 holder.actionItem=item;
				 holder.icon.setTag(item.iconUrl);
				 // The cast requires the Context given to the constructor to be an Activity; any
				 // other Context throws ClassCastException here.
				 loader.DisplayImage(item.iconUrl, (Activity)mContext, holder.icon);
				 holder.text.setText(item.pakageName);
				 // The holder is stored as the row's tag so that setProgress can get back the
				 // widgets and the item from each view in listViews.
				 convertView.setTag(holder);
				 setVisualByState(holder);
				 listViews.add(convertView);
		}
	}

	
	@Override
	public int getCount() {
		return dItemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // Returns the prebuilt row for the position and ignores convertView and parent, so the
       // position must be smaller than the number of items present at construction.
       return listViews.get(position);

    }
	
	static class ViewHolder {
		TextView text;
		 TextView textCountUpdates;
		 TextView textdescrition;
		 ProgressBar prB;
		ImageView icon;
		/**
		 * Links the row back to its download so that its state can be asked for when progress
		 * arrives.
		 */
		DownloadItem actionItem;
	}

	public void setProgress(ActionItem i, float size, float process) {
		// Converts the reported amounts to the 0–1000 scale, e.g. size 200 and process 50 give
		// 0.25 × 1000 = 250. A size of zero yields NaN, which casts to 0, or Infinity, which casts
		// to Integer.MAX_VALUE.
		int progres=(int)(((float)process/(float)size)*1000f);
		for (View convertView : listViews) {
			ViewHolder holder= (ViewHolder)convertView.getTag();
			// The checks run in order: the row whose item contains the action gets the computed
			// value, completed rows get a full bar, and rows not yet started hide their widgets. A
			// started row that is not complete and does not contain the action is left unchanged.
			if (holder.actionItem.all().contains(i))
			{
				 holder.prB.setVisibility(View.VISIBLE);
	             holder.textCountUpdates.setVisibility(View.VISIBLE);
	             holder.textCountUpdates.setText(holder.actionItem.getProductDetailInstalling());
	             holder.textdescrition.setVisibility(View.VISIBLE);
	             holder.textdescrition.setText(holder.actionItem.getStateText(mContext));
				 holder.prB.setProgress(progres);
				 continue;
			}
			if (holder.actionItem.isComplite() )
			{
				
				 holder.textdescrition.setVisibility(View.VISIBLE);
				 holder.textdescrition.setText(holder.actionItem.getStateText(mContext));
				 holder.prB.setVisibility(View.VISIBLE);
	             holder.textCountUpdates.setVisibility(View.VISIBLE);
	             holder.textCountUpdates.setText(holder.actionItem.getProductDetailInstalling());
				 holder.prB.setProgress(holder.prB.getMax());
				 continue;
			}
			if (holder.actionItem.isStarted()==false)
			{
				 holder.textCountUpdates.setVisibility(View.GONE);
				 holder.textdescrition.setVisibility(View.GONE);
				 holder.prB.setVisibility(View.GONE);
				 continue;
			}
		

		}
		
	}

	private void setVisualByState(ViewHolder holder) {
		  // Product download or install takes priority while a product exists and is not both
		  // started and finished. If the product is in neither of those phases, the method ends
		  // without changing the row.
		  if (holder.actionItem.itemProduct!=null  && (!(holder.actionItem.isStarted()&& holder.actionItem.isProductFinished())))
		  {
			  if (holder.actionItem.isProductDownloading()==true)
			  {
				  holder.textdescrition.setText(R.string.updater_product_download);
				 
				  holder.prB.setProgress((int)(holder.actionItem.getProductDownloadProgress()*1000f));
				  return;
			  }
			  if (holder.actionItem.isProductInstalling()==true)
			  {
				  holder.textdescrition.setText(R.string.updater_product_install);
				  holder.prB.setProgress((int)(holder.actionItem.getProductInstallProgress()*1000f));
				  return;
			  }
		  }
		  else
		  {
			  // This branch is entered only when the licence exists and is in an intermediate
			  // state, meaning neither Unknown nor Finished.
			  if (holder.actionItem.itemLicenes!=null && (holder.actionItem.itemLicenes.getState()!=ActionItem.ActionItemState.ActionItemStateUnknown && holder.actionItem.itemLicenes.getState()!=ActionItem.ActionItemState.ActionItemStateFinished))
			  {
				  if (holder.actionItem.itemLicenes.getState()==ActionItem.ActionItemState.ActionItemStateDownloading)
				  {
					  holder.textdescrition.setText(R.string.updater_product_download_licenes);
					  holder.prB.setProgress((int)(holder.actionItem.itemLicenes.Progress()*1000f));
					  return;

				  }
				  if (holder.actionItem.itemLicenes.getState()==ActionItem.ActionItemState.ActionItemStateInstalling)
				  {
					  holder.textdescrition.setText(R.string.updater_product_install_licenes);
					  // The install step shows only text; the bar keeps whatever value it already
					  // had.
					  return;
				  }
			  }
			  else if (holder.actionItem.itemLicenes!=null && (holder.actionItem.itemLicenesSignature.getState()!=ActionItem.ActionItemState.ActionItemStateUnknown && holder.actionItem.itemLicenesSignature.getState()!=ActionItem.ActionItemState.ActionItemStateFinished))
			  {
				  // Reached when the licence step is idle or done; the row then shows the progress
				  // of the licence signature.
				  if (holder.actionItem.itemLicenesSignature.getState()==ActionItem.ActionItemState.ActionItemStateDownloading)
				  {
					  holder.textdescrition.setText(R.string.updater_product_download_licenes_sing);
					  holder.prB.setProgress((int)(holder.actionItem.itemLicenesSignature.Progress()*1000f));
					  return;

				  }
				  if (holder.actionItem.itemLicenesSignature.getState()==ActionItem.ActionItemState.ActionItemStateInstalling)
				  {
					  holder.textdescrition.setText(R.string.updater_product_install_licenes_sing);
					  return;
				  }
			  }
			  else
			  {
				  // Every other case, including a finished product with no licence step pending,
				  // shows the completed text.
				  holder.textdescrition.setText(R.string.updater_product_Complite);
				  return;
				  
			  }
		  }
	}	

}
