/*
 * Supplies pages of Component icons to a PagedDragDropGrid and keeps those pages in step as the
 * grid swaps items, moves them across pages and deletes them. The constructor sets the grid size
 * from the screen orientation (6 columns in landscape, 4 in portrait) and from the grid height
 * divided by a measured row height. It then splits the components into pages, following an order
 * of unique IDs saved as a JSON array in shared preferences when one exists. Cell views are built
 * on demand in view(): each is an AnimatedLinearLayout holding the decoded icon, a hidden remove
 * button and a two-line label, and it is tagged with its Component. getPages returns the live
 * list, so changes made through it change what the grid shows.
 */
package zalnorix.graggableGridView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;

public class LibraryPagedDragDropGridAdapter implements PagedDragDropGridAdapter {
	private Context mContext;
	ArrayList<Component> cList;
	List<Page> pages = new ArrayList<Page>();
	private int row_count;
		int col_count = -1;
	/**
	 * Equals col_count times row_count. It is zero when the grid is shorter than one row, and then
	 * the constructor builds no pages.
	 */
	private int MAX_ITEMS_IN_PAGE;
	private String PREF_FILE_NAME;
	/**
	 * Read each time createView builds a cell, so a change affects only cells built after it.
	 */
	private boolean iconsRoundedCorners = true;
	/**
	 * Read only while the constructor builds the pages.
	 */
	private boolean enableRearrangingIcons = true;
	private PagedDragDropGrid gridview;
	
	public LibraryPagedDragDropGridAdapter(Context context, PagedDragDropGrid gridview, ArrayList<Component> c) {
		super();
			this.mContext = context;
			this.cList = c;
			this.gridview = gridview;
			PREF_FILE_NAME = mContext.getResources().getString(R.string.Brand_Name);
			// The context must be an Activity, because it is cast to reach the window manager.
			Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
			if (d.getWidth() > d.getHeight())
				col_count =  6 ;// Landscape
			else
				col_count =  4 ; // Portrait

			// How many pages and items
			row_count = gridview.getHeight() / getRowHeight();
			MAX_ITEMS_IN_PAGE = col_count * row_count;
			JSONArray saved_order = null;
			if (enableRearrangingIcons) {
				saved_order = getSavedItemsOrder();
			}
			
			ArrayList<Integer> items_shared_by_pages = new ArrayList<Integer>();
			if (MAX_ITEMS_IN_PAGE <= 0)
				return;
			int COUNT_ITEMS_IN_PAGES;
			// A ceiling division done with integers: 50 components at 24 per page gives 49/24 + 1
			// = 3. This value is used only to pad the pages below.
			int COUNT_PAGE = (int) ((cList.size() - 1) / MAX_ITEMS_IN_PAGE) + 1;
			// no saved order
			if (saved_order == null || saved_order.length() <= 0) {
				fillWithoutSaveDOrder();
				return;
			}
			int SAVED_PAGE = (int) ((saved_order.length() - 1) / MAX_ITEMS_IN_PAGE) + 1;
			try {
				for (int i = 0; i < SAVED_PAGE; i++) {
					// Every saved page is full except the last. With 30 saved IDs and 24 per page,
					// page 1 gets 30 - 24 = 6 slots.
					COUNT_ITEMS_IN_PAGES = MAX_ITEMS_IN_PAGE;
					if (i == SAVED_PAGE - 1) {
						if (i == 0)
							COUNT_ITEMS_IN_PAGES = saved_order.length();
						else
							COUNT_ITEMS_IN_PAGES = saved_order.length() - MAX_ITEMS_IN_PAGE * i;
					}
					Page page = new Page();
					List<Component> items = new ArrayList<Component>();
					for (int j = 0; j < COUNT_ITEMS_IN_PAGES; j++) {

						int index = j + MAX_ITEMS_IN_PAGE * i;

						// Each saved ID picks the matching component that has not been placed yet.
						// items_shared_by_pages records the cList indexes already used, so no
						// component lands on two pages. An ID with no matching component is
						// skipped, which leaves that page shorter.
						for (int comp = 0; comp < cList.size(); comp++) {
							if (cList.get(comp).UniqueID.equals(saved_order.getString(index))
									&& !items.contains(cList.get(comp)) && items.size() < MAX_ITEMS_IN_PAGE && !items_shared_by_pages.contains(comp)) {
								items_shared_by_pages.add(comp);
								items.add(cList.get(comp));
							}
						}
					}
					page.setItems(items);
					pages.add(page);
				}

				// Removes pages where none of the saved IDs matched. The index only moves forward
				// when nothing was removed, so pages that slide down are still checked.
				int page = 0;
				while (page < pages.size()) {
					if (pages.get(page).getItems().size() == 0) {
						pages.remove(page);
					} else {
						page++;
					}
				}
				
				
				// Places components whose IDs were not in the saved order. Padding to COUNT_PAGE
				// pages gives room for every component, and the gaps are filled in cList order up
				// to MAX_ITEMS_IN_PAGE per page.
				if (items_shared_by_pages.size()<cList.size()) {
					while (pages.size()<COUNT_PAGE) {
						pages.add(new Page());
					}
					
					for (int i = 0; i < pages.size(); i++) {
						Page p = pages.get(i);
						if (p.getItems().size() < MAX_ITEMS_IN_PAGE) {
							for (int comp = 0; comp < cList.size(); comp++) {
								if (!items_shared_by_pages.contains(comp) && p.getItems().size() < MAX_ITEMS_IN_PAGE) {
									items_shared_by_pages.add(comp);
									p.addItem(cList.get(comp));								
								}
							}
						}	
					}		
				}				
			} catch (JSONException e) {
				e.printStackTrace();
				// A bad JSON entry throws away the partial pages and falls back to plain list
				// order.
				pages.clear();
				fillWithoutSaveDOrder();
			}
	}
	
	/**
	 * The row height is the icon width plus the measured height of a two-line label styled like
	 * the one in createView. If the label measures 0, the height falls back to 7/5 of the icon
	 * width, so 100 becomes 140.
	 */
	private int getRowHeight() {
		int result=ApplicationPDB.getInstance().getWidthIcon();
		TextView tV=new TextView(this.mContext);
		RelativeLayout.LayoutParams rLayoutText = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rLayoutText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rLayoutText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tV.setPadding(5,5,5,5);
		tV.setGravity(Gravity.CENTER);
		tV.setLayoutParams(rLayoutText);
		tV.setTextColor(this.mContext.getResources().getColor(R.color.lancherLibraryTextColor));
		tV.setTextSize(10);
		tV.setLines(2);
		// Passing 0 for both sizes measures the label with no size limit.
		tV.measure(0, 0);
		int	hT=tV.getMeasuredHeight();
		if (hT>0)
			result=result+hT;
		else
			result=(int)(result*7/5.f);
		return result;
	}

	/**
	 * Splits cList into pages in list order: 50 items at 24 per page gives ceil(50/24) = 3 pages
	 * holding 24, 24 and 2. An empty list gives no pages.
	 */
	private void fillWithoutSaveDOrder() {
		if (cList.size() > 0) {
			int COUNT_PAGE = (int) Math.ceil((double) cList.size() / MAX_ITEMS_IN_PAGE);
			int COUNT_ITEMS_IN_PAGES;
			Log.v("Pages = ", "We got " + COUNT_PAGE + " pages");
			for (int i = 0; i < COUNT_PAGE; i++) {

				COUNT_ITEMS_IN_PAGES = MAX_ITEMS_IN_PAGE;
				if (COUNT_PAGE == 1)
					COUNT_ITEMS_IN_PAGES = cList.size();
				else if (i == COUNT_PAGE - 1)
					COUNT_ITEMS_IN_PAGES = cList.size() - MAX_ITEMS_IN_PAGE * i;
				Page page = new Page();
				List<Component> items = new ArrayList<Component>();
				for (int j = 0; j < COUNT_ITEMS_IN_PAGES; j++) {
					int index = j + MAX_ITEMS_IN_PAGE * i;
					items.add(cList.get(index));
				}
				page.setItems(items);
				pages.add(page);
			}
		}
	}

	@Override
	public View view(int page, int index) {
		Component		item=getItem(page, index);
		View myView = createView(item, index);
		return myView;
	}
	
	private View createView(Component component, int i){
		// The animation delay grows with the item index: index 5 starts after 250 ms.
		final AnimatedLinearLayout layout=new AnimatedLinearLayout(mContext, i * 50);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		layout.setFocusable(false);
		AbsListView.LayoutParams layGrid=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layGrid);
	    RelativeLayout rLicon = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rLiconlp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rLicon.setGravity(Gravity.CENTER_HORIZONTAL);
		rLiconlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rLicon.setLayoutParams(rLiconlp);

        ImageView imageView=new ImageView(mContext);
		RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(ApplicationPDB.getInstance(mContext).getWidthIcon(),ApplicationPDB.getInstance(mContext).getWidthIcon());
		rLayout.setMargins(0, 0, 0, 0 );
        imageView.setLayoutParams(rLayout);
        imageView.setPadding(5, 5, 5, 5);
        // Fixed ids let the remove button line up its right edge with the icon through the
        // ALIGN_RIGHT rule on id 555.
        imageView.setId(555);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        rLicon.addView(imageView);

		ImageView imageRemoveBtn = new ImageView(mContext);
		imageRemoveBtn.setId(123);
		int removeBtnHeight = 40;
		Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		// Screens under 480 px tall get a 20 px remove button instead of a 40 px one.
		if (display.getHeight()<480) {
			removeBtnHeight = 20;
		}
		RelativeLayout.LayoutParams rLayout2 = new RelativeLayout.LayoutParams(removeBtnHeight, removeBtnHeight);
		imageRemoveBtn.setPadding(5, 5, 5, 5);
		imageRemoveBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.lancher_deleteicon_selector));
		rLayout2.addRule(RelativeLayout.ALIGN_RIGHT, 555);
		imageRemoveBtn.setLayoutParams(rLayout2);
		imageRemoveBtn.setDuplicateParentStateEnabled(false);
		imageRemoveBtn.setClickable(true);
		imageRemoveBtn.setVisibility(View.INVISIBLE);
		imageRemoveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is found from the Component tag at click time, not from the index
				// captured at creation, because swaps and moves change where an item sits.
				if (layout.getTag() != null)
					gridview.onItemClickToDelete(layout,gridview.currentPage(),gridview.positionForTag((Component) layout.getTag()));
				
			}
		});
		rLicon.addView(imageRemoveBtn);
	 
	 
  		TextView tV=new TextView(mContext);
		RelativeLayout.LayoutParams rLayoutText = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rLayoutText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rLayoutText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tV.setGravity(Gravity.CENTER);
		tV.setLayoutParams(rLayoutText);
		tV.setTextColor(mContext.getResources().getColor(R.color.lancherLibraryTextColor));
		tV.setTextSize(10);
		tV.setLines(2);

		layout.addView(rLicon);
		layout.addView(tV);

		InputStream iconInputStream = component.getIconInputStream();
		Bitmap btmpImage=null;
		// If decoding runs out of memory, the stream is opened again and decoded at a quarter of
		// the size per side (inSampleSize 4). If that also fails, btmpImage stays null and the
		// default icon is used.
		try {
			btmpImage = BitmapFactory.decodeStream(iconInputStream);
		} catch (OutOfMemoryError e) {
			try {
			try {
				iconInputStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			iconInputStream = component.getIconInputStream();
			BitmapFactory.Options opt=new BitmapFactory.Options();
			opt.inSampleSize=4;
			btmpImage = BitmapFactory.decodeStream(iconInputStream,new Rect(), opt);
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			}
		}
		// Closes whichever stream is current, which is the reopened one if the first decode
		// failed.
		if (iconInputStream != null) {
			try {
				iconInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (btmpImage != null) {
			if (iconsRoundedCorners)
				imageView.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(btmpImage));
			else
				imageView.setImageBitmap(btmpImage);
		}else {
			if (iconsRoundedCorners)
				imageView.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon)));
			else
				imageView.setImageResource(R.drawable.icon);
		}
		// A component with an empty UniqueID gets a red background behind its icon.
		if (component.UniqueID.length() == 0)
			imageView.setBackgroundColor(0xFFFF0000);

		tV.setText(component.componentName.trim());
		// setLines(2) is applied again after setSingleLine so a one-word label keeps the two-line
		// height used in getRowHeight.
		if (isSingleWord(component.componentName)) {
			tV.setSingleLine();
			tV.setLines(2);
		}
		layout.setTag(component);
		return layout;
	}
	
	/**
	 * True when the trimmed text contains no space character. Other whitespace, such as tabs, does
	 * not count as a break.
	 */
	public boolean isSingleWord(String str) {
		return !str.trim().contains(" ");
		}

	/**
	 * Returns null when the key is missing, its value is empty or it does not parse, and the
	 * constructor treats null as having no saved order. Mode 0 is private access.
	 */
	private JSONArray getSavedItemsOrder() {
		JSONArray gridItems = null;
		SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME, 0);
		if (pref.contains("grid_items") && pref.getString("grid_items", "").length() > 0) {
			try {
				gridItems = new JSONArray(pref.getString("grid_items", "[]"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return gridItems;
	}

	@Override
	public int pageCount() {
		return pages.size();
	}

	/**
	 * A page past the end yields an empty list, so itemCountInPage returns 0 instead of throwing.
	 */
	private List<Component> itemsInPage(int page) {
		return pages.size() > page ? pages.get(page ).getItems() : Collections.<Component>emptyList();
	}

	private Component getItem(int page, int index)
	{
		List<Component> items = itemsInPage(page );
		return items.get(index);
	}

	@Override
	public int rowCount() {
		return row_count;
	}

	
	@Override
	public int columnCount() {
		return col_count;
	}

	@Override
	public int itemCountInPage(int page) {
		return itemsInPage(page).size();
	}

	@Override
	public void printLayout()
	{
		int i = 0;
		for(Page page : pages)
		{
			Log.d("Page", Integer.toString(i ++));

			for (Component c : page.getItems())
			{
				Log.d("Item", c.componentName);
			}
		}
	}

	@Override
	public Page getPage(int pageIndex)
	{
		return pages.get(pageIndex);
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB)
	{
		getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
	}

	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) 
	{
		int leftPageIndex = pageIndex - 1;
		
		//there is no page to the left of page 0
		if (leftPageIndex>=0)
		{
			Page startpage = getPage(pageIndex);
			Page landingPage = getPage(leftPageIndex);
			//move last item postion  from left page to current page and item from current page to previous, if  leftpage already full.
			if (landingPage.getItems().size() == MAX_ITEMS_IN_PAGE) 	{
				Component item_to_transmit_to_1_page = landingPage.getItem(landingPage.getItems().size() - 1);
				landingPage.removeItem(landingPage.getItems().size() - 1);
				startpage.addItem(item_to_transmit_to_1_page);
				
				Component item = startpage.removeItem(itemIndex);
			    landingPage.addItem(item);
			}else  {				
				Component item = startpage.removeItem(itemIndex);
				landingPage.addItem(item);
			}
			//if startpage is empty (all items moved) - remove
			if (startpage.getItems().size() == 0)
				pages.remove(startpage);
			}
	}
	
	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex) 
	{
		int rightPageIndex = pageIndex + 1;
		
		//could not move to  next page(last page)
		if (rightPageIndex<pageCount())
		{
			Page startpage = getPage(pageIndex);
			Page landingPage = getPage(rightPageIndex);
			
			//if right page is full, move its last item to the current page and the item from current page to the right page
			if (landingPage.getItems().size() == MAX_ITEMS_IN_PAGE) 	{
				Component item_to_transmit_to_1_page = landingPage.removeItem(landingPage.getItems().size() - 1);
				startpage.addItem(item_to_transmit_to_1_page);
				
				Component item = startpage.removeItem(itemIndex);
			    landingPage.addItem(item);
			}else  {				
				Component item = startpage.removeItem(itemIndex);
				landingPage.addItem(item);
				Component item_to_transmit_to_1_page = landingPage.removeItem(0);
				startpage.addItem(item_to_transmit_to_1_page);
			}
			//if startpage is empty  - remove
			if (startpage.getItems().size() == 0)
				pages.remove(startpage);
			}
	}

	/**
	 * After the removal, each later page hands its first item to the page before it. This fills
	 * the gap so earlier pages stay full, and a page emptied this way is removed.
	 */
	@Override
	public void deleteItem(int pageIndex, int itemIndex) {
		//remove item 
		getPage(pageIndex).deleteItem(itemIndex);
		//remove the page if it is empty now
		if (getPage(pageIndex).getItems().size() == 0) {
			// The page only becomes empty here when it held just the deleted item, so there is
			// nothing left to shift.
			pages.remove(pageIndex);
			return;
		}
		//Move all elements from pages to left, so move first to the last pos from next page, etc
		for (int rightPageIndex = pageIndex+1; rightPageIndex < pageCount(); rightPageIndex++){
			Page startpage = getPage(rightPageIndex - 1);
			Page landingPage  = getPage(rightPageIndex);

			//move first item of right page to the end of the left page
			Component item_to_transmit_to_1_page = landingPage.removeItem(0);
			startpage.addItem(item_to_transmit_to_1_page);

			if (landingPage.getItems().size() == 0)
				pages.remove(rightPageIndex);	
		}
	}

	@Override
	public int deleteDropZoneLocation() {
		return 2;
	}
	 
	@Override
	public boolean showRemoveDropZone()
	{
		return true;
	}

	@Override
	public int getMAxItemsInPage() {
		return MAX_ITEMS_IN_PAGE;
	}

	@Override
	public List<Page> getPages() {
		// The list is the same one this adapter changes, not a copy.
		return pages;
	}

	public void setRoundedIcons(boolean value) {
		iconsRoundedCorners = value;
	}

	public void setEnableRearrangingIcons(boolean b) {
		enableRearrangingIcons = b;
	}

}
