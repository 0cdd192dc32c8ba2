/*
 * List adapter that builds one row per news section up front, each holding a horizontal strip of
 * article tiles. Sections and their articles come from the INewsFactory singleton. getView hands
 * back these stored rows. The update methods find a row by the section stored in its tag and then
 * rebuild its tiles, reload one tile image, or move the selection highlight. Bitmaps the adapter
 * decodes are tracked in listBitmap so that destroy can recycle them; destroy must be the last
 * call.
 */
package iNews.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iNews.controls.view.VerticalTextView;
import iNews.model.INewsFactory;
import iNews.model.IPArticle;
import iNews.model.IPSection;

import java.io.File;
import java.util.ArrayList;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

public class NewsSectionListAdapter extends BaseAdapter implements
		IPSectionListener {

	private LayoutInflater mInflater;
	private ArrayList<View> viewArray;
	private ArrayList<Bitmap> listBitmap;
	private View.OnClickListener onClickListener;
	private int width;
	final float scale;
	View enabledArticle;
	/**
	 * Set only when tile images change; enabledArticle is the tile currently shown as selected
	 * (disabled).
	 */
	int count = 0;

	public NewsSectionListAdapter(Context context, View.OnClickListener cl) {

		mInflater = LayoutInflater.from(context);
		onClickListener = cl;
		viewArray = new ArrayList<View>();
		listBitmap = new ArrayList<Bitmap>();

		scale = context.getResources().getDisplayMetrics().density;
		// Tile edge in pixels is 105 dp; at density 2.0 this gives 210 px, which is also the
		// target width for image downsampling.
		width = (int) (105 * scale);

		for (IPSection sec : INewsFactory.getInstance().getSections()) {

			// If the thread is interrupted, building stops early and only the rows made so far are
			// kept.
			if (Thread.currentThread().isInterrupted()) {
				break;
			}

			View sectionV = mInflater.inflate(R.layout.news_section_row, null);

			VerticalTextView verticalTextView = (VerticalTextView) sectionV
					.findViewById(R.id.TextViewSectionName);
			final LinearLayout linearLayout = (LinearLayout) sectionV
					.findViewById(R.id.LinearLayoutSection);

			((ViewGroup) verticalTextView.getParent())
					.setBackgroundColor(sec.getTabColor());

			// A blank (whitespace-only) section name falls back to the short name.
			if (sec.getName().trim().length() == 0) {
				verticalTextView.setText(sec.getShortName());
			} else {
				verticalTextView.setText(sec.getName().trim());
			}

			Log.i("textViewSectionName:", "sec:"
					+ verticalTextView.getText().toString());

			initArticlesViewsForSection(sec, linearLayout);

			sectionV.setTag(sec);

			// Rows are inflated for every section, but a section with no articles in total never
			// becomes a list row.
			if (sec.getTotalArticleCount() > 0) {
				viewArray.add(sectionV);
			}
		}

	}

	/**
	 * Rebuilds a row's tiles from the section's current articles.
	 */
	private void initArticlesViewsForSection(IPSection sec,
			LinearLayout linearLayout) {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			// Old tile bitmaps are first dropped from tracking; they are not recycled here, so
			// destroy will not recycle them either.
			releaseTileBitmap(linearLayout.getChildAt(i));
		}
		linearLayout.removeAllViews();
		for (int i = 0; i < sec.getArticles().length; i++) {
			IPArticle article = sec.getArticleAtIndex(i);
			View articleInSectionV = mInflater.inflate(
					R.layout.news_section_item_articel, null);

			final TextView textViewTitile = (TextView) articleInSectionV
					.findViewById(R.id.TextView_ArticeleTitle);
			final ImageButton imageView = (ImageButton) articleInSectionV
					.findViewById(R.id.ImageViewArticle);
			imageView.setImageDrawable(null);

			final File f = getFileForArticleImage(sec, article);
			// The saved state is only checked when the section ID is not -1; otherwise the tile
			// never gets the saved overlay.
			setImageForArticle(articleInSectionV, f, false,
					sec.getId() != -1 ? article.isSaved(articleInSectionV
							.getContext()) : false);

			textViewTitile.setText(article.getTitle());

			// The tile and its button both carry {section, article}; the update methods and the
			// click listener read the article from index 1.
			Object[] tag = new Object[] { sec, article };
			articleInSectionV.setTag(tag);

			articleInSectionV.findViewById(R.id.ButtonArticle).setTag(tag);
			articleInSectionV.findViewById(R.id.ButtonArticle).setOnClickListener(onClickListener);

			articleInSectionV.setLayoutParams(new LinearLayout.LayoutParams(width, width));
			((LinearLayout.LayoutParams)articleInSectionV.getLayoutParams()).leftMargin =(int) (2 * scale);

			// Each tile is inserted at index 0, so the strip shows articles in reverse array
			// order: with three articles, article 2 is leftmost and article 0 rightmost.
			linearLayout.addView(articleInSectionV, 0);
		}

	}

	/**
	 * Only the first row whose section equals sec is touched. A section that had no row at
	 * construction is not added.
	 */
	public void updateSectionArticles(IPSection sec) {
		for (View v : viewArray) {

			IPSection s = (IPSection) v.getTag();
			if (!sec.equals(s))
				continue;

			final LinearLayout linearLayout = (LinearLayout) v
					.findViewById(R.id.LinearLayoutSection);

			if (sec.getArticles().length == 0) {
				// Breaking straight after the removal keeps the for-each from advancing over the
				// changed list, which would throw. The adapter is not notified here.
				viewArray.remove(v);
			} else {
				initArticlesViewsForSection(sec, linearLayout);
			}
			break;

		}

	}

	/**
	 * Marks the article's tile as selected by disabling its image and button, and re-enables the
	 * tile selected before. The row is then scrolled so the tile is in view.
	 */
	public void updateEnableStateArticles(IPSection secction, IPArticle article) {
		for (View v : viewArray) {

			final LinearLayout linearLayout = (LinearLayout) v
					.findViewById(R.id.LinearLayoutSection);
			final HorizontalScrollView horisontalScroller = (HorizontalScrollView) v
					.findViewById(R.id.HorizontalScrollViewArticles);
			IPSection s = (IPSection) v.getTag();
			if (!secction.equals(s))
				continue;

			for (int i = 0; i < linearLayout.getChildCount(); i++) {
				final View childAt = linearLayout.getChildAt(i);

				Object[] tag = (Object[]) childAt.findViewById(
						R.id.ButtonArticle).getTag();
				IPArticle aT = (IPArticle) tag[1];
				// If the section's row lacks this article, the search goes on through the other
				// rows.
				if (article.equals(aT)) {
					if (enabledArticle != null) {
						enabledArticle.findViewById(R.id.ImageViewArticle)
								.setEnabled(true);
						enabledArticle.findViewById(R.id.ButtonArticle)
								.setEnabled(true);
					}
					enabledArticle = childAt;
					childAt.findViewById(R.id.ImageViewArticle)
							.setEnabled(false);
					childAt.findViewById(R.id.ButtonArticle).setEnabled(false);
					// scroll the selected article into the visible area
					horisontalScroller.post(new Runnable() {

						@Override
						public void run() {
							// Scrolling is posted, so positions are read later on the UI thread.
							// scrollx is the visible left edge and scrollxProc the visible right
							// edge.
							int left = childAt.getLeft();
							int right = childAt.getRight();
							int scrollx = horisontalScroller.getScrollX();
							int scrollxProc = scrollx
									+ horisontalScroller.getWidth();

							int adj = right - scrollxProc;

							// Tiles that lie fully or partly past the left edge are scrolled to
							// their left edge.
							if (left < scrollx && right < scrollx) {
								horisontalScroller.scrollTo(left, 0);
							} else if (left < scrollx && right > scrollx) {
								horisontalScroller.scrollTo(left, 0);
							} else if (left < scrollxProc
									&& right > scrollxProc) {
								// Tiles crossing or beyond the right edge are scrolled by right
								// minus the visible right edge. With scrollX 0 and width 600, a
								// tile spanning 550–760 scrolls by 160. A fully visible tile
								// leaves the scroll unchanged.
								horisontalScroller.scrollBy(adj, 0);
							} else if (left > scrollxProc
									&& right > scrollxProc) {
								horisontalScroller.scrollBy(adj, 0);
							}
						}
					});

					return;

				}

			}
		}

	}

	/**
	 * Every row is searched regardless of section, and only the first tile whose article matches
	 * is reloaded.
	 */
	public void updateArticleImage(IPArticle article) {
		for (View v : viewArray) {

			LinearLayout linearLayout = (LinearLayout) v
					.findViewById(R.id.LinearLayoutSection);
			IPSection s = (IPSection) v.getTag();

			for (int i = 0; i < linearLayout.getChildCount(); i++) {
				Object[] tag = (Object[]) linearLayout.getChildAt(i)
						.findViewById(R.id.ButtonArticle).getTag();
				IPArticle aT = (IPArticle) tag[1];
				if (article.equals(aT)) {
					File fileArticleImage = getFileForArticleImage(s, article);
					setImageForArticle(linearLayout.getChildAt(i),
							fileArticleImage, false,
							s.getId() != -1 ? article.isSaved(v.getContext()) : false);
					return;

				}

			}
		}

	}

	/**
	 * All tiles of the section's row are rebuilt, not just their images.
	 */
	public void updateSectionImage(IPSection secction) {
		for (View v : viewArray) {

			IPSection s = (IPSection) v.getTag();
			if (secction.equals(s)) {
				final LinearLayout linearLayout = (LinearLayout) v
						.findViewById(R.id.LinearLayoutSection);
				initArticlesViewsForSection(s, linearLayout);
				linearLayout.requestLayout();
				break;

			}

		}

	}

	/**
	 * Tries article.png, then article.jpg in the article's folder, then falls back to the
	 * section's tile image.
	 */
	public static File getFileForArticleImage(IPSection section,
			IPArticle articleOnView) {
		File fileArticleImage = new File(INewsFactory.getInstance()
				.getFileHelper().getFileArticle(articleOnView),
				"article.png");

		if (!fileArticleImage.exists()) {
			fileArticleImage = new File(INewsFactory.getInstance()
					.getFileHelper().getFileArticle(articleOnView),
					"article.jpg");
		}

		if (!fileArticleImage.exists()) {
			fileArticleImage = getTileImagePath(INewsFactory.getInstance()
					.getFileHelper().getFileSection(section));
		}
		return fileArticleImage;
	}

	private static File getTileImagePath(File dir) {
		String[] stringArrayIcon;
		String device = "iphone";

		// A launcher icon wider than 75 selects the "ipad" names; otherwise "iphone" is used.
		if (ApplicationPDB.getInstance() != null
				&& ApplicationPDB.getInstance().getWidthIcon() > 75) {
			device = "ipad";
		}

		stringArrayIcon = new String[3];
		// The first name has no placeholder, so it is the same for both devices. With "ipad" the
		// later candidates are tile_image~ipad.png and tile_image@2x~ipad.png, tried in that
		// order.
		stringArrayIcon[0] = String.format("tile_image.png", device);
		stringArrayIcon[1] = String.format("tile_image~%s.png", device);
		stringArrayIcon[2] = String.format("tile_image@2x~%s.png", device);

		File retVal;
		for (String tile : stringArrayIcon) {
			retVal = new File(dir, tile);
			boolean exists = retVal.exists();
			if (exists) {
				return retVal;
			}
		}

		return new File("");
	}

	/**
	 * With an image file, the picture fills the tile and the title is pinned to the bottom in
	 * three lines. Without one, the text container is hidden, the tile is black (or a blank
	 * overlay when saved), and the title is centred vertically.
	 */
	private void setImageForArticle(View v, File f, boolean isSection,
			boolean isSavedImage) {

		View viewText = v.findViewById(R.id.TextView_ArticeleTitle);

		if (f.exists()) {
			Bitmap bitmapFromFile = getBitmapFromFile(f);
			Drawable img = null;

			// For saved articles only the composited overlay is tracked, not the decoded bitmap it
			// was drawn from.
			if (isSavedImage) {
				img = overlay(viewText.getContext(), bitmapFromFile);
			} else {
				listBitmap.add(bitmapFromFile);
				img = new BitmapDrawable(bitmapFromFile);
			}

			final ImageButton imageView = (ImageButton) v
					.findViewById(R.id.ImageViewArticle);

			// The drawable is replaced unless isSection is set and an image is already shown.
			if (!isSection || imageView.getDrawable() == null) {
				// The old bitmap is untracked before being replaced.
				releaseTileBitmap(v);
				imageView.setImageDrawable(img);
				imageView.requestLayout();

				v.findViewById(R.id.LinearlayoutChildText).setVisibility(
						View.VISIBLE);

				v.findViewById(R.id.RelativeLayoutImage).requestLayout();
				((RelativeLayout.LayoutParams) viewText.getLayoutParams())
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				((TextView) viewText.findViewById(R.id.TextView_ArticeleTitle)).setLines(3);
				viewText.requestLayout();
				viewText.getParent().requestLayout();

				imageView.requestLayout();
			}

		} else {
			v.findViewById(R.id.LinearlayoutChildText).setVisibility(
					View.INVISIBLE);
			Drawable img = new ColorDrawable(Color.BLACK);

			if (isSavedImage) {
				img = overlay(viewText.getContext(), null);

			}

			releaseTileBitmap(v);
			((ImageButton) v.findViewById(R.id.ImageViewArticle))
					.setImageDrawable(img);

			// New layout params drop any ALIGN_PARENT_BOTTOM rule left over from an earlier image.
			viewText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));

			((RelativeLayout.LayoutParams) viewText.getLayoutParams())
					.addRule(RelativeLayout.CENTER_VERTICAL);

			v.requestLayout();
		}
	}

	private Bitmap getBitmapFromFile(File f) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first decode reads only the dimensions, without allocating pixels.
		op.inJustDecodeBounds = true;
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), op);
		int w = op.outWidth;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		if (width < w) {
			// Integer ratio of source width to tile width: a 640 px image with a 210 px tile gives
			// a sample size of 3. Images no wider than the tile are decoded at full size.
			options.inSampleSize = w / width;
		}
		// ARGB_4444 uses half the memory per pixel of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		return b;
	}

	private void releaseTileBitmap(View articleView) {
		Drawable d = ((ImageButton) articleView
				.findViewById(R.id.ImageViewArticle)).getDrawable();
		if (d instanceof BitmapDrawable) {
			listBitmap.remove(((BitmapDrawable) d).getBitmap());
		}
	}

	/**
	 * Scales the image to 150 px wide and cuts its top-right corner out. The corner badge from
	 * resources is then drawn there. A null image gives a transparent 150×150 square with the
	 * badge.
	 */
	private Drawable overlay(Context context, Bitmap bmp1) {

		Bitmap bmp2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.inews_corner);

		if (bmp1 != null) {
			// The aspect ratio is kept: 300×200 gives a factor of 0.5, so the result is 150×100.
			float coe = 150 / (bmp1.getWidth() * 1f);
			bmp1 = Bitmap.createScaledBitmap(bmp1,
					(int) (bmp1.getWidth() * coe),
					(int) (bmp1.getHeight() * coe), true);
		} else {
			bmp1 = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		}

		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
				bmp1.getHeight(), Bitmap.Config.ARGB_8888);

		Rect src = new Rect(0, 0, bmOverlay.getWidth(), bmOverlay.getHeight());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawARGB(0, 0, 0, 0);

		Paint pTouch = new Paint();
		pTouch.setAntiAlias(true);
		pTouch.setColor(0xff424242);
		// The grey rectangle marks the corner area, about the badge's width, inset by 2 px.
		canvas.drawRect(bmp1.getWidth() - bmp2.getWidth() + 2, 0,
				bmp1.getWidth(), bmp2.getWidth() - 2, pTouch);
		// SRC_OUT draws the image only where the destination is transparent, so the rectangle's
		// area stays empty for the badge.
		pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

		canvas.drawBitmap(bmp1, src, src, pTouch);
		canvas.drawBitmap(bmp2, bmp1.getWidth() - bmp2.getWidth(), 0, null);

		listBitmap.add(bmOverlay);
		return new BitmapDrawable(bmOverlay);
	}

	public int getCount() {
		int retCount = viewArray.size();
		return retCount;
	}

	public Object getItem(int position) {
		// The item is just its position; data is read from the row tags instead.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because every row is built in advance and reused as is.
		return viewArray.get(position);
	}

	public void IPSectionChanged() {
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView sectionNameLabel;
		public TextView articleCountLabel;
	}

	/**
	 * After this call viewArray is null, so any further adapter call fails. Only bitmaps still
	 * tracked are recycled.
	 */
	public void destroy() {
		viewArray = null;
		onClickListener = null;

		for (Bitmap iterable_element : listBitmap) {
			if (iterable_element != null && !iterable_element.isRecycled()) {
				iterable_element.recycle();
			}
		}
		listBitmap = null;

	}
}
