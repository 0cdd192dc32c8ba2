/*
 * Static helpers that find the top-bar buttons in the launcher activity's layout, set their
 * visibility from flags on the pelsaTra_2 singleton, and attach click handlers. The Context passed
 * in is cast to vReaderLauncherActivity, so it must be that activity. initModulButtons wires the
 * info button and then calls initBtnAllFavorites. That method gets its view from getFavoriteButton
 * and then applies its own visibility and enabled rules over the ones getFavoriteButton set.
 */
package pelsaTra.vReader.controls.viewControllers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.FavoritesManager;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;

public class BaseTopBar {
	
	
	/* Returns the title bar button according to the state of the application;
	 * a detached ImageView when only vReader is running.
	 * 
	 * @param titleButtonRes - resource of the button image (not applied).
	 * @return button element
	 */
	public static ImageView getTitleButton(int titleButtonRes , Context mContext) {
		ImageView titleButton;
		// When the singleton is null, visibility is not touched and the layout's own setting
		// stays.
		if (!vReaderLauncherActivity.isOnlyVreaderApplication) {
			titleButton = (ImageView)((vReaderLauncherActivity)mContext).findViewById(R.id.ImageButton01_TitleBar);
			
			if (pelsaTra_2.getInstance() != null){
				if (pelsaTra_2.getInstance().disableBookInfoButton)
					titleButton.setVisibility(View.GONE);
				else
					titleButton.setVisibility(View.VISIBLE);
			}
		}
		else {
			titleButton = new ImageView((vReaderLauncherActivity)mContext);
		}
		return titleButton;
	}
	
	public static void initModulButtons(final Context mContext){
		getTitleButton(R.drawable.info_button, mContext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap opens the info page named "About" through the singleton.
				pelsaTra_2.getInstance().goInfo("About");
				
			}
		});
		
		// show button of All favorites
		initBtnAllFavorites(mContext);
	}
	
	/**
	 * @param mContext
	 */
	public static void initBtnAllFavorites(final Context mContext) {
		ImageView favoritButton = getFavoriteButton(
				R.drawable.vreader_favorites, mContext);
		if (pelsaTra_2.getInstance() != null) {
			// Disabled favorites always hide the button. Otherwise the old iPad UI also hides it
			// once the navigation stack holds more than one entry; for example, a size of 2 gives
			// GONE.
			if (pelsaTra_2.getInstance().isDisableFavorites())
				favoritButton.setVisibility(View.GONE);
			else
				if (pelsaTra_2.getInstance().isUseOldIpadUI() && pelsaTra_2.getInstance().getNavigationStack().Size()>1)
					favoritButton.setVisibility(View.GONE);
				else
					favoritButton.setVisibility(View.VISIBLE);
		}
		// The enabled state is fixed when this runs. The click handler counts the favorites again
		// at tap time and shows a message window when the list is empty.
		if (FavoritesManager.getInStance(mContext).getFavoritesList().size() == 0)
			favoritButton.setEnabled(false);
		else
			favoritButton.setEnabled(true);			
		favoritButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FavoritesManager.getInStance(v.getContext())
						.getFavoritesList().size() > 0) {
					pelsaTra_2.getInstance().goFavorites();
				} else
					DialogHelper.ShowMessageWindow(
							mContext,
							mContext.getString(R.string.vreader_favorites),
							mContext.getString(R.string.vreader_no_favorites));
			}
		});
	}
	
	public static ImageView getDocumentSectionsButton(Context mc){
		ImageView button;
		// In dual pane the sections button sits in the right title bar; otherwise the phone
		// layout's button is used.
		if(vReaderLauncherActivity.mDualPane){
			button = (ImageView) ((Activity) mc).findViewById(R.id.right_title_sections_img);
		}else{
			button = (ImageView)((vReaderLauncherActivity)mc).findViewById(R.id.ImageButtonPhoneSections);
		}
		return button;
	}
	
	
	/* Returns the favorites button according to the state of the application  
	 * 
	 * @param titleButtonRes - image resource set on the button.
	 * @return button element
	 */
	public static ImageView getFavoriteButton(int titleButtonRes ,Context mc) {
		ImageView favoriteBurron;
		// The title-bar favorite view is used when only vReader runs, in dual pane, or with the
		// old iPad UI; any other case uses the toolbar's all-favorites view.
		if (vReaderLauncherActivity.isOnlyVreaderApplication || vReaderLauncherActivity.mDualPane){
			favoriteBurron = (ImageView)((vReaderLauncherActivity)mc).findViewById(R.id.ImageButtonFavoriteInTitleBar);
		}
		else 
		{
			if (pelsaTra_2.getInstance() != null && pelsaTra_2.getInstance().isUseOldIpadUI())
				favoriteBurron = (ImageView)((vReaderLauncherActivity)mc).findViewById(R.id.ImageButtonFavoriteInTitleBar);
			else
				favoriteBurron = (ImageView)((vReaderLauncherActivity)mc).findViewById(R.id.ImageButtonFavoriteAllInToolBar);
		}
			favoriteBurron.setImageResource(titleButtonRes);
			if (pelsaTra_2.getInstance() != null){
				if (pelsaTra_2.getInstance().isDisableFavorites())
					favoriteBurron.setVisibility(View.GONE);
				else
					favoriteBurron.setVisibility(View.VISIBLE);
			}
		return favoriteBurron;
	}
}
