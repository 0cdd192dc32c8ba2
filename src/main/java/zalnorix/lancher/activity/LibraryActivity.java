/*
 * Shows the library's visible components as a grid and sizes the header, background and columns to
 * the screen's orientation. A worker thread asks the component factory for the visible components
 * and loads them once if the list is empty. It posts the result to a Handler that binds a
 * LibraryComponentAdapter to the grid and starts the tapped component. In onStart the activity
 * registers with its parent BaseTabActivity as the component-change listener, and in onDestroy it
 * unregisters, so a change reported there reloads the grid.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalnorix.asge.activity.R;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.target.TargetFactory;
import zalnorix.controls.ControllBGImageView;
import zalnorix.controls.LibraryComponentAdapter;

/**
 * 
 * Main activity is responsible for the library components<BR>
 * building action the dashboard activity <BR>
 * life cycle: get all components<BR>
 * register handler listener for grid
 * 
 * 
 */
public class LibraryActivity extends Activity implements BaseTabActivity.onConmponentsChenged {

	private Thread threadGetComponent;

	private ProgressDialog progress;
	Runnable runnubleGetComponents = new Runnable() {

		@Override
		public void run() {

			// This runs on the worker thread, and only the Handler touches views.
			ArrayList<Component> cList = TargetFactory.getInstance()
					.getComponentFactory().getVisibleComponent();

			if (cList.size() > 0) {
				Message msg = new Message();
				msg.obj = cList;
				handlerSetComponentsGrid.sendMessage(msg);
			} else {
				// An empty list triggers one load through the parent activity and a second read,
				// and if that is still empty an empty message is sent.
				TargetFactory.getInstance().getComponentFactory()
						.loadCompotents(getParent());
				cList = TargetFactory.getInstance().getComponentFactory()
						.getVisibleComponent();
				if (cList.size() > 0) {
					Message msg = new Message();
					msg.obj = cList;
					handlerSetComponentsGrid.sendMessage(msg);
				} else {
					handlerSetComponentsGrid.sendEmptyMessage(0);
				}
			}

		}

	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.lancher_library_layout);
	}

	@Override
	public void onStart() {
		super.onStart();
		setDisplayOfLancher();

		// The grid is only filled while external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			setGridOfComponents();
		}

		((BaseTabActivity) getParent()).setConmponentsChenged(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.v("Configuration.", "onConfigurationChanged");
		setDisplayOfLancher();

	}

	private void setDisplayOfLancher() {
		Display d = getWindowManager().getDefaultDisplay();

		RelativeLayout relativeLayoutLibraryContainer = (RelativeLayout) findViewById(R.id.RelativeLayoutLibraryContainer);
		ControllBGImageView layoutGridBG = (ControllBGImageView) findViewById(R.id.ImageBG);
		ImageView imageViewHeader = (ImageView) findViewById(R.id.HeaderImage);
		GridView view = (GridView) findViewById(R.id.gridComponents);
		

		ViewGroup group = (ViewGroup)findViewById(R.id.HeaderContainer);

		// A display narrower than it is tall uses the portrait images, and a square or wider one
		// uses the landscape images.
		if (d.getWidth() < d.getHeight()) {
			imageViewHeader.setImageResource(R.drawable.background_head);
			layoutGridBG.setImageResource(R.drawable.background);
			

			// The header's layout params are resized to the screen width before requestLayout
			// applies them.
			makereSize(R.drawable.background_head, findViewById(R.id.HeaderImage).getLayoutParams());

		} else {
			imageViewHeader.setImageResource(R.drawable.background_head_l);
			layoutGridBG.setImageResource(R.drawable.background_l);

			makereSize(R.drawable.background_head_l, findViewById(R.id.HeaderImage).getLayoutParams());
		}

		relativeLayoutLibraryContainer.requestLayout();

		setGridListDisplay();

		setBuildtext();

	}

	public void setBuildtext() {

		TextView textBuild = (TextView) findViewById(R.id.TextViewBuild);
		// The label is shown only in debug build mode, as the build string followed by version
		// name and, in parentheses, version code; otherwise it is hidden.
		if (getString(R.string.build_mode).equals("debug")) {
			String build_text;
			try {
				build_text = String
						.format(getString(R.string.account_build) + " %s (%s)",
								this.getPackageManager().getPackageInfo(
										((Activity) getParent())
												.getPackageName(), 0).versionName,

								this.getPackageManager().getPackageInfo(
										((Activity) getParent())
												.getPackageName(), 0).versionCode);
				textBuild.setText(build_text);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		} else {

			textBuild.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the given layout params to the screen width, keeping the
	 * aspect ratio of the drawable.
	 */
	public void makereSize(int resourID, ViewGroup.LayoutParams l) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only bounds are decoded, so no bitmap is allocated and just outWidth and outHeight are
		// filled.
		opt.inJustDecodeBounds = true;
		DisplayMetrics matrix = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(matrix);
		BitmapFactory.decodeResource(getResources(), resourID,
				opt);
		int k = matrix.widthPixels;

		// Example: a screen 1080 px wide and an image 720x200 give scale 1.5, so the params become
		// 1080x300. An image already 1080 wide keeps its own size.
		if (k != opt.outWidth) {
			float s = k / (opt.outWidth * 1.0f);

			l.width = k;
			l.height = (int) (opt.outHeight * s);

		} else {
			l.width = opt.outWidth;
			l.height = opt.outHeight;
		}
	}

	public void setGridListDisplay() {

		Display d = getWindowManager().getDefaultDisplay();
		// 20 px is taken off the width before dividing into columns. A 1280x720 landscape display
		// gives (1280-20)/6 = 210 px, and a 720x1280 portrait one gives (720-20)/4 = 175 px.
		int widthWindow = d.getWidth() - 20;
		int i = 0;
		if (d.getWidth() > d.getHeight()) {
			i = widthWindow / 6;
		} else {
			i = widthWindow / 4;
		}

		GridView gridview = (GridView) findViewById(R.id.gridComponents);
		gridview.setColumnWidth(i);

	}

	public void setGridOfComponents() {

		// A new worker starts only when none exists or the last one has terminated, so change
		// notices during a load don't start a second one.
		if (threadGetComponent == null
				|| threadGetComponent.getState() == Thread.State.TERMINATED) {
			threadGetComponent = new Thread(runnubleGetComponents,
					"threadGetComponent");
			threadGetComponent.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(this.getClass().getName(), "onDestroy");
		((BaseTabActivity) getParent()).setConmponentsChenged(null);
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	/**
	 * The handler is created during construction on the activity's main thread, so handleMessage
	 * runs there even though the worker sends from its own thread.
	 */
	Handler handlerSetComponentsGrid = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Component> cList = (ArrayList<Component>) msg.obj;
				GridView gridview = (GridView) findViewById(R.id.gridComponents);
				LibraryComponentAdapter gridComponetAdapter = new LibraryComponentAdapter(
						getParent(), cList);
				gridview.setAdapter(gridComponetAdapter);
				
				

				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only cells whose view carries a Component tag start anything.
						if (view.getTag() != null) {
							Component selectedComponent = (Component) view
									.getTag();
							TargetFactory.getInstance().getComponentFactory()
									.startComponent(getParent(),
											selectedComponent);
						}
					}

				});

			}

		}

	};

	@Override
	public void componentListChenged() {
		// The parent tab host calls this when components change, and it reuses the single-worker
		// reload.
		setGridOfComponents();
	}

}
