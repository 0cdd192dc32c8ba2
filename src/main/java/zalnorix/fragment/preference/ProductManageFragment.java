/*
 * Lists installed components that also appear in the product catalog, each with its icon, name, a
 * manage button and an optional licence expiry date. onActivityCreated shows a progress dialog and
 * starts a worker thread that reloads the components; if the catalog array is already non-empty it
 * posts to handlerSetListAdapter, otherwise to handelrGetCatalog. handelrGetCatalog checks
 * connectivity and either requests the catalog with handlerSetListAdapter as the callback or hides
 * the dialog and shows a connection error. handlerSetListAdapter hides the dialog and installs a
 * new adapter that builds all rows at once.
 */
package zalnorix.fragment.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.Work_Json;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.target.TargetFactory;
import zalnorix.lancher.activity.LancherTabActivity;

public class ProductManageFragment extends DetailsFragment{

	View contentView;
	private ListView listView;
	private ProgressDialog progressDialog;
	Thread t;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * messages posted from the worker thread are handled there and may touch views.
	 */
	private Handler handelrGetCatalog = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			// When offline the catalog is not requested; the dialog is hidden here because
			// handlerSetListAdapter will not run.
			if (ClientServerFactory.isOnline(getActivity())) {
				Work_Json.getJSONProducts(handlerSetListAdapter,getActivity());
			}else{
				progressDialog.hide();
				DialogHelper.showErrorWindow(getActivity(), getString(R.string.error_connection),  getString(R.string.dialog_button_close));
			}
																
		}
	};
	
	private Handler handlerSetListAdapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message can arrive after the fragment has been detached; with no activity, the
			// dialog and list are left untouched.
			if (getActivity() == null) {
				return;
			}
			progressDialog.hide();
			Log.e("set adapter", "");
			listView.setAdapter(new ProductManageAdapter(getActivity()));
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (container == null)
		{
			return null;
		}
		else{
			// The screen is a bare white ListView; the progress dialog is created here so
			// onActivityCreated can show it.
			listView = new ListView(getActivity());
			listView.setBackgroundColor(Color.WHITE);
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.dialog_msg_load));
			
		}
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		String keyEntry = getArguments().getString("keyEntry");	
		getActivity().setTitle(keyEntry);		
		setFragmentTitle(keyEntry);
		// Shown before the worker starts; it is hidden by whichever handler path runs and
		// dismissed in onStop.
		progressDialog.show();
		t =new Thread(){
			@Override
			public synchronized void run() {
				TargetFactory.getInstance().getComponentFactory().loadCompotents(getActivity());
				// A null or empty products array means the catalog has not been loaded yet.
				if (Work_Json.getProducts_Array()!=null&&Work_Json.getProducts_Array().length()>0) {
					handlerSetListAdapter.sendEmptyMessage(0);
					Log.e("json not null", "");
				}
				else{
					Log.e("json need loadind", "");
					handelrGetCatalog.sendEmptyMessage(0);
				}
			}
		};
		t.start();
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStop() {
		super.onStop();
		if(progressDialog!=null)progressDialog.dismiss();
	}
	
	@Override
	public void onDestroyView() 
	{
		// Interrupts the worker if it is still running when the view goes away.
		if(t!=null&&t.isAlive())t.interrupt();
		super.onDestroyView();
	}
	
	/**
	 * Builds every row view in the constructor and serves them by position, so getView ignores
	 * convertView.
	 */
	private class ProductManageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		ArrayList<View> views;

		public ProductManageAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			views = new ArrayList<View>();
			// Rows are built only when the catalog array is non-empty; otherwise the list has zero
			// items.
			if (Work_Json.getProducts_Array()!=null&&Work_Json.getProducts_Array().length()>0) {
				
				ArrayList<Component> componentsInstaled = TargetFactory.getInstance().getComponentFactory().getComponentsInstaled();
				
				for (Component component : componentsInstaled) {
					// Installed components with no matching catalog product get no row.
					if (Work_Json.getProductById(component.UniqueID)!=null) {
						
						View convertView = mInflater.inflate(R.layout.lancher_product_manage_list_item, null);
						ImageView icon = (ImageView) convertView.findViewById(R.id.ImageViewIcon1);
						TextView lable = (TextView) convertView.findViewById(R.id.TextViewLable);
						TextView dateText =  (TextView) convertView.findViewById(R.id.TextViewDateExpirade);
						Button button = (Button) convertView.findViewById(R.id.ButtonManage);
						
						// decodeFile returns null for a missing or unreadable icon path, and then
						// the app's own icon is used.
						Bitmap btmpImage = BitmapFactory.decodeFile(component.iconPath);
			
						if (btmpImage !=null) 
						{
							icon.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(btmpImage));
						}
						else 
						{
							icon.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon)));
						}
						
						lable.setText(component.componentName);
						// The button's tag holds the component id, so the shared click code knows
						// which catalog detail to open.
						button.setTag(component.UniqueID);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openComponent(v.getTag().toString());
							}
						});
						views.add(convertView);
						/// setting date
						SimpleDateFormat dateformat=new SimpleDateFormat("dd.MM.yyyy");
						// Components are cast to IndirectComponent here; the expiry line appears
						// only when the licence type is non-empty, formatted day.month.year after
						// the expiry prefix text.
						if (((IndirectComponent)component).getComponentLicense().licenseType.length()>0) {
							String formatDate=dateformat.format(((IndirectComponent)component).getComponentLicense().expirationDate);
							dateText.setText(context.getString(R.string.catalog_msg_preview_expiers)+formatDate);
							dateText.setVisibility(View.VISIBLE);
						}
						else
						{
							dateText.setVisibility(View.GONE);
						}
					}
				}
			}
			else
			{
				Log.e("JSON NULL", "null");
			}
		}
		
		/**
		 * Opens the catalog detail for the given id through the parent activity, which must be a
		 * LancherTabActivity.
		 */
		public void openComponent(String UniqueID)
		{
			((LancherTabActivity)getActivity().getParent()).startCatalogDetailBayActivity(UniqueID);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// Positions past the end yield null.
			if (views.size() > position) {
				v = views.get(position);
			}
			return v;
		}
		
		@Override
		public Object getItem(int position) 
		{
			return views.get(position);
		}
		
	}

}
