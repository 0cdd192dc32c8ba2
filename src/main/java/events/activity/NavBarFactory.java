/*
 * Builds the buttons of a navigation bar and places them in it, styled to match the bar's colour.
 * The constructor stores the bar colour and takes the parent of the given view as the bar
 * container, reading its layout height. createBackButton puts a button in the left holder and
 * createFilterSideButton puts one in the right holder. Each button gets a rounded gradient
 * background derived from the bar colour. The click-listener setters use the fields those create
 * methods fill, so the matching create call must come first. Static darker/lighter helpers shift
 * RGB channels and are also used by the gradient.
 */
package events.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import zalnorix.asge.activity.R;

public class NavBarFactory {
	private ViewGroup navigationBarContainer;
	private View navFilter;
	private View backBtn;
	 
	/**
	 * Raw LayoutParams height of the container, so it is a pixel size only when the layout gives a
	 * fixed height; it sets how long the button gradient runs.
	 */
	public int navBarHeight;
	/**
	 * Base colour for every button background; it is darkened by 0.1 before the gradient is built
	 * from it.
	 */
	private int navBarBGcolor;
	
	//create  NavBarFactory
	public NavBarFactory(ViewGroup navBarContainer, int colorNavBar) {
		    navBarBGcolor = colorNavBar;
		    initViewComponents(navBarContainer);
	}
	
	//component View
	private void initViewComponents(ViewGroup navBarContainer) {
		
			// The given view is not the bar itself: its parent is, and the button holders are
			// later looked up from that parent.
			navigationBarContainer = (ViewGroup) navBarContainer.getParent();//Main Node For Nav bar
			navBarHeight = navigationBarContainer.getLayoutParams().height;
	}
	
	//set Click lISTNER
	public void setFilterOnClickListner(View.OnClickListener cklickClickListener){
		 // navFilter is assigned only through createFilterSideButton (directly or via
		 // textChangeFilterButton), so one of those must run before this.
		 navFilter.setOnClickListener(cklickClickListener);
	}
	
	public void setBackOnClickListner(View.OnClickListener cklickClickListener){
		// backBtn is assigned only in createBackButton, which must run first.
		backBtn.setOnClickListener(cklickClickListener);
	}
	
	 
	public void createFilterSideButton (String text){
		navFilter = createNavBarButton(navigationBarContainer.getContext(),text);
		removeViewFromParent(navFilter);
	  
		ViewGroup nodeNavBarBtnRight=(ViewGroup) navigationBarContainer.findViewById(R.id.ButtonContaitnerRight);// For add btn right
		// Emptying the right holder first keeps at most one button in it, so calling this again
		// replaces the earlier button.
		clearParent(nodeNavBarBtnRight);// remove node left or right if exist
		nodeNavBarBtnRight.addView(navFilter);
	 
	}
	
	public void createBackButton(String text){
		backBtn = createNavBarButton(navigationBarContainer.getContext(),text);
		removeViewFromParent(backBtn);
		ViewGroup nodeNavBarBtnleft=(ViewGroup) navigationBarContainer.findViewById(R.id.ButtonContaitnerLeft);//For add btn left
		// Same replace-on-create rule for the left holder.
		clearParent(nodeNavBarBtnleft);// remove node left or right if exist
		nodeNavBarBtnleft.addView(backBtn);
	}
	
	/**
	 * Creates and places the button on the first call; later calls only change its text, keeping
	 * any listener already set.
	 */
	public void textChangeFilterButton(String text){
		if (navFilter==null) {
			createFilterSideButton(text);
		} else {
			((Button)navFilter).setText(text);
		}
	}
	
	public void hideFilterSideButton(){ 
		// Only detaches the view; navFilter still refers to it, so its text and listener remain.
		removeViewFromParent(navFilter);
	}
 
	private void removeViewFromParent(View view){
		if (view != null&& view.getParent()!=null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	} 
	
	//Clear Node Right or left if exist on nav bar
	private void clearParent(ViewGroup nodeButton){
		   // removeAllViews runs only for a found holder that has children.
		   if (nodeButton!=null && nodeButton.getChildCount()>0) {
			   nodeButton.removeAllViews();
		}
	}
	
	
	//create button and set style for nav bar
	private View createNavBarButton(Context mContext,String text){
			Button btnBar = new Button(mContext);
			btnBar.setText(text);
			btnBar.setTextColor(Color.WHITE);
			// Gradient base is the bar colour darkened by 0.1, about 26 per channel. The gradient
			// runs over three quarters of the bar height, e.g. 48 - 48/4 = 36 px, with corner
			// radius 5.
			Drawable   butttonGradientDrawableBG = getNavigationBarDrawableGradient(darker(navBarBGcolor,0.1f),navBarHeight-navBarHeight/4, 5);
			 
			btnBar.setBackgroundDrawable(butttonGradientDrawableBG);
			
			
			return btnBar;
	}
	
	//get Gradient For Paint Drawabel fpr nav bar
	private Drawable getNavigationBarDrawableGradient (int colorNavBarLabel,int size ,int CorenRadius ) {
		 // The PaintDrawable calls the shader factory whenever its bounds change, so the gradient
		 // is rebuilt at the drawable's current size.
		 PaintDrawable paintDrawableGradient = getPaintDrawableShape(CorenRadius);
		  paintDrawableGradient.setShaderFactory(getShapeDrawableFactoryGradient(colorNavBarLabel, size));
		  return paintDrawableGradient;
	}
	
	//shapes
	private PaintDrawable getPaintDrawableShape (int CorenRadius) {
		 PaintDrawable paintDrawableShape = new PaintDrawable();
		  paintDrawableShape.setShape(new RectShape());
		  // A radius of 0 or less leaves square corners.
		  if (CorenRadius>0) {
			  paintDrawableShape.setCornerRadius(CorenRadius); 
		}
		  
		  return paintDrawableShape;
	}
	
	
	//Factory For ShapesDrawabel as gradient Factory
	private ShapeDrawable.ShaderFactory getShapeDrawableFactoryGradient(final int colorNavBarLabel,final int size){
		
		ShapeDrawable.ShaderFactory factoryGradient=new ShapeDrawable.ShaderFactory(){
			@Override
			public Shader resize(int width, int height) {
				 
				// Ignores width and height: the gradient runs vertically from y 0 to size and
				// REPEAT tiles it below that. Stops at 0, 0.5, 0.55 and 1 give a light top half
				// and a sharp step to the base colour. For a channel of 100: lighter 0.3 gives
				// 177, lighter 0.1 gives 126, darker 0.4 gives -2, clamped to 0.
				LinearGradient linearGradient = new LinearGradient(0,0,0, size ,
			 	        new int[] { lighter(colorNavBarLabel, 0.3f),
			 	        		    lighter(colorNavBarLabel, 0.1f),
			 			            colorNavBarLabel,
			 			            darker(colorNavBarLabel, 0.4)},
			 	        new float[] {0, 0.5f, 0.55f, 1}, 
			 	        Shader.TileMode.REPEAT);
			 	return linearGradient;
			}
			 
		};
		
		return factoryGradient;
		
	}
	  
	
	 
	
	//REUSEABLE
	public static void ShowAnimationOnClick(View v){
		// Plays the click animation resource on the view; it can be used for any view.
		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.animat_clickbutton));
	}
	
	
	//Function For recoler 
	public static int darker (int color, double fraction) {
		return changeColor(color, fraction, false);
	}
		                    
	public static int lighter (int color, double fraction) {
		return changeColor(color, fraction, true);
	}
	
	
	/**
	 * Shifts each channel by round(255 * fraction), subtracting for darker, and forces alpha to
	 * 255, so the input alpha is dropped. Example: 0xFF336699 darker 0.1 gives r 51-25.5 to 26, g
	 * 102-25.5 to 77, b 153-25.5 to 128, i.e. 0xFF1A4D80.
	 */
	private static int changeColor(int color, double fraction, boolean lighter){
		int alpha = 0xff;
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = (color >> 0) & 0xff;
		
		r = (int) Math.round(r + 255 * fraction * (lighter ? 1 : -1));
		g = (int) Math.round(g + 255 * fraction * (lighter ? 1 : -1));
		b = (int) Math.round(b + 255 * fraction * (lighter ? 1 : -1));
		
		// Each channel is clamped to 0..255 so large fractions saturate instead of wrapping into
		// other channels.
		if (r < 0)
			r = 0;
		else if (r > 255)
			r = 255;
		if (g < 0)
			g = 0;
		else if (g > 255)
			g = 255;
		if (b < 0)
			b = 0;
		else if (b > 255)
			b = 255;
		
		return Color.argb(alpha, r, g, b);
	}
	
	//draw the text into a bitmap for a button
	public Bitmap drowTextButton(String text,int width,int height){
		Bitmap	bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize((int)(height /2));
		int x = 4;
		Log.i("drawText done", "x:"+x);
		if(x < 0)
			x = 0;
		// Integer division happens first: height 50 gives 50/4 = 12, then 36, not 37.5.
		int y =height /4*3;
		canvas.drawText(text, x, y, paint);
 
		return bitmap;
	}
  
}
