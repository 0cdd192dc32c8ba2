/*
 * Connects the buttons of the activity's editing toolbar to a host that implements
 * OnCloseEditMode. Tapping a tool button selects that tool through changeDrawing and opens or
 * closes a popup with color boxes and a size bar. The popup is built once on first use. The chosen
 * color is kept as an index shared by two four-entry palettes: tool 2 reads the highlight palette
 * and every other tool reads the plain one, so the color sent to the listener is worked out again
 * whenever the tool changes. Before a configuration change, onConfigChanged stores the tool, the
 * resolved color and the size in CommandManagersHistory.
 */
package com.zalnolin.jreader.editingTools.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zalnolin.jreader.R;
import com.zalnolin.jreader.controls.EditToolBarManager;

import java.util.ArrayList;

public class EditToolBarController {

	
	OnCloseEditMode listener	;
	private Context mContext;
	private View toolLayout;
	private LinearLayout toolsbar,dlgEditSizeView;
    private PopupWindow popupWindow;
    private View popupView;
    
    private int seekBarMinValue  = 10;
    /**
     * Palette index, not a color; it chooses which box shows its pointer when the popup is built,
     * and it matches currentColor's starting value.
     */
    private int initialColor = 3; //green
    private int initialSize = 6;
    private int currentColor = 3;
    private int initialSelectedTool = 1;
    /**
     * Starts at seekBarMinValue + initialSize (10 + 6), so the stored size matches the bar's first
     * position before the user moves it.
     */
    private int currentSize = 16;
	
	
    /**
     * Box i in the popup is tinted with entry i of this list, so the popup layout must have no
     * more than four boxes.
     */
    private ArrayList<Integer>colors = new ArrayList<Integer>();
    private ArrayList<Integer>colorHightlighting = new ArrayList<Integer>();
	
	/**
	 * Both palettes must be filled before any box is tinted, because initCtrls and reColoreBoxes
	 * index them by box position.
	 */
	public EditToolBarController(Context context,OnCloseEditMode list){
		mContext = context;
		listener = list;
		colorHightlighting.add(Color.rgb(253,247,162));
		colorHightlighting.add(Color.rgb(102,230,230));
		colorHightlighting.add(Color.rgb(102,230,102));
		colorHightlighting.add(Color.rgb(230,158,206));
		colors.add(Color.BLACK);
		colors.add(Color.BLUE);
		colors.add(Color.RED);
		colors.add(Color.GREEN);
		
		
		
		toolLayout = (View) ((Activity)context).findViewById(R.id.pdfEditingView); 
		toolsbar = (LinearLayout) ((Activity)context).findViewById(R.id.toolsbar);
		if(toolsbar!=null)
			toolsbar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		
		
		
		toolLayout.findViewById(R.id.arrow).setOnClickListener(onClick);
		toolLayout.findViewById(R.id.brush).setOnClickListener(onClick);
		toolLayout.findViewById(R.id.rectangle).setOnClickListener(onClick);
		toolLayout.findViewById(R.id.text).setOnClickListener(onClick);
		// Undo and redo start disabled; setUndoEnable and setRedoEnable turn them on once the host
		// reports history.
		toolLayout.findViewById(R.id.redo).setEnabled(false);
		toolLayout.findViewById(R.id.undo).setEnabled(false);
		toolLayout.findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onUndoBtnClick();
			}
		});
		toolLayout.findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onRedoBtnClick();				
			}
		});
		toolLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditToolBarManager.getInstanse(v.getContext()).changeEditingMode();
				if(listener!=null)listener.onSaveAnotation();				
			}
		});
		// Returns false, so a touch on the editing view closes the popup and is still passed on.
		toolLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow!=null && popupWindow.isShowing())
	        		popupWindow.dismiss();
				return false;
			}
		});
		
	}
	private void createPopup(){
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		// The popup is sized from the shorter display side: 65% normally, 50% on tablets. Example:
		// a 1080 px short side gives 702 px; a 1200 px tablet side gives 600.
		int widthD = Math.min(display.getWidth(), display.getHeight());
		float ratio = 0.65f;
		if( CommandManagersHistory.getInstanse(mContext).isTablet()){
			ratio = 0.5f;
		}
		int popupW = (int) (widthD*ratio);


		LayoutInflater layoutInflater = (LayoutInflater) ((Activity)mContext).getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		popupView = layoutInflater.inflate(R.layout.jreader_edit_popup_dlg, null);
		popupWindow = new PopupWindow(popupView, popupW, ViewGroup.LayoutParams.WRAP_CONTENT);
		initCtrls(popupView);
	}
	protected int lastClicked = -1;
	/**
	 * Each tool button's tag holds its tool key. A second tap on the same tool opens or closes the
	 * popup, while a different tool closes any open popup and opens it again for the new tool.
	 * changeDrawing runs first, so initialSelectedTool already holds the new key when openPopUp
	 * recolors the boxes.
	 */
	View.OnClickListener onClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int key = Integer.valueOf(v.getTag().toString());
			changeDrawing(key,false);
        	if(lastClicked==key){
        		if (popupWindow != null && popupWindow.isShowing()) {
        			popupWindow.dismiss();
        		}else{
        				if(popupWindow==null)createPopup();
        				if (!popupWindow.isShowing()) {
        				    openPopUp(v, key);
        					
        				}else{
        					popupWindow.dismiss();
        				}
        			
        		}
        	}else{
        		if(popupWindow!=null && popupWindow.isShowing()){
        			popupWindow.dismiss();
        		}
    			if(popupWindow==null)createPopup();
    			if (!popupWindow.isShowing()) {					
    			    openPopUp(v, key);					
    			}
        	}
        	lastClicked = key;
		}	
	};
	
	
	private void initCtrls(View main){
		final LinearLayout boxes = (LinearLayout) main.findViewById(R.id.boxes);
		dlgEditSizeView = (LinearLayout) main.findViewById(R.id.edit_size);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			((ImageView) boxes.getChildAt(i).findViewById(R.id.box)).setColorFilter(colors.get(i));
		}
		// ==========================================================================================
		SeekBar size = (SeekBar) main.findViewById(R.id.figure_size);
		// Set before the listener is attached, so this initial progress of 6 (size 16) is not reported.
		// Once the bar moves, the size becomes progress plus 10.
		size.setProgress(initialSize);
       	size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				listener.onSizeChanged(seekBarMinValue+progress);
				currentSize = seekBarMinValue+progress;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {						
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {							
			}
       	});
       	
       	// ==========================================================================================
   		View.OnClickListener onBoxClick = new View.OnClickListener() {
   			Integer color;
   			@Override
   			public void onClick(View v) {
   				// Shows the pointer only on the tapped box, then turns the box's tag into the
   				// index used for both palettes.
   				for (int i = 0; i < boxes.getChildCount(); i++) {
   					boxes.getChildAt(i).findViewById(R.id.pointer).setVisibility(View.INVISIBLE);
   				}
   				v.findViewById(R.id.pointer).setVisibility(View.VISIBLE);
   				currentColor = Integer.parseInt(v.getTag().toString());
   				if (initialSelectedTool == 2) {
   					color = colorHightlighting.get(currentColor);
   				} else {
                    color = colors.get(currentColor);
   				}
   				listener.onChangeColor(color);
   				if(popupWindow!=null && popupWindow.isShowing())
   	        		popupWindow.dismiss();
   			}
   		};
   		// Attaches the same click handler to every box and marks the starting color's box.
   		for (int i = 0; i < boxes.getChildCount(); i++) {
   			boxes.getChildAt(i).setOnClickListener(onBoxClick);
   			if (i == initialColor) {
   				boxes.getChildAt(i).findViewById(R.id.pointer).setVisibility(View.VISIBLE);
   			}
   		}
	}
    /**
     * Only keys 0 to 3 reach the listener, but SetSelection still runs for any other key.
     */
    protected void changeDrawing(int key,boolean onConfig) {
    	switch (key) {
		case 0:
			listener.onDrawingChange(0,onConfig);
			break;
		case 1:
			listener.onDrawingChange(1,onConfig);
			break;
		case 2:
			listener.onDrawingChange(2,onConfig);
			break;
		case 3:
			listener.onDrawingChange(3,onConfig);
			break;
		default:
			break;
		}
    	SetSelection(key);
    }
    /**
     * Hides the size bar for tool 2 and shows it for every other tool.
     */
    protected void openPopUp(View v,int key){
    	if(key==2){
    		dlgEditSizeView.setVisibility(View.GONE);
    	}else{
    		dlgEditSizeView.setVisibility(View.VISIBLE);
    	}
		int[] loc_int = new int[2];
		// If the location cannot be read, both coordinates stay 0 and the popup opens near the top
		// of the screen.
		try {
			v.getLocationOnScreen(loc_int);
	    } catch (NullPointerException npe) {
		    //Happens when the view doesn't exist on screen anymore.
		    npe.printStackTrace();
		    
	    }
		//ideal place popup window
		Rect location = new Rect();
		location.left = loc_int[0];
		location.top = loc_int[1];
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();
		if(key==2){
			reColoreBoxes(key);
			// With TOP|RIGHT gravity the x offset counts from the right edge, so the popup sits
			// just left of the toolbar and overlaps it by 2 px. Tool 2 is raised by half the
			// button height and the other tools by a full height. Example: a button at top 400 and
			// 80 px tall gives y = 360 for tool 2 and 320 for the rest.
			popupWindow.showAtLocation(toolLayout,Gravity.TOP|Gravity.RIGHT, toolsbar.getWidth()-2, location.top-v.getHeight()/2);
		}else{
			reColoreBoxes(key);
			popupWindow.showAtLocation(toolLayout,Gravity.TOP|Gravity.RIGHT, toolsbar.getWidth()-2, location.top-v.getHeight());
		}
    }
	/**
	 * Retints the boxes with the palette for the key and then sends the listener the color at the
	 * current index. The same box position therefore yields the highlight color when the host
	 * switches to tool 2.
	 */
	private void reColoreBoxes(int key) {
		LinearLayout boxes = (LinearLayout) popupView.findViewById(R.id.boxes);
		if (key == 2) {
			for (int i = 0; i < boxes.getChildCount(); i++) {
				((ImageView) boxes.getChildAt(i).findViewById(R.id.box)).setColorFilter(colorHightlighting.get(i));
			}
		} else {
			for (int i = 0; i < boxes.getChildCount(); i++) {
				((ImageView) boxes.getChildAt(i).findViewById(R.id.box)).setColorFilter(colors.get(i));
			}
		}
   		Integer color;
		if(initialSelectedTool==2){
			   color = colorHightlighting.get(currentColor);	
		}else{
           color = colors.get(currentColor);
		}
		listener.onChangeColor(color);	
	}
	/**
	 * Toolbar child i must be the button for tool key i, because selection is matched by position.
	 */
	private void SetSelection(int key){
		initialSelectedTool = key;
		for(int i = 0; i<toolsbar.getChildCount();i++){
			if(i==key){
				toolsbar.getChildAt(i).setSelected(true);
			}else{
				toolsbar.getChildAt(i).setSelected(false);
			}
		}
	}
	
	/**
	 * Each time it is shown, the toolbar resets to tool 1 and refreshes the undo and redo states
	 * before it slides in.
	 */
	public void setVisibleEditingTools() {
            changeDrawing(1,false);
            listener.onRefreshBtnState();
            if(popupWindow!=null && popupWindow.isShowing()){
        		popupWindow.dismiss();
        	}
    		toolLayout.startAnimation(inFromRightAnimation());
    		toolLayout.setVisibility(View.VISIBLE);        		
    		toolLayout.bringToFront();
	}
	public void hideVisibleEditingTools() {
		toolLayout.startAnimation(outToRightAnimation());
		toolLayout.setVisibility(View.GONE);
    	if(popupWindow!=null && popupWindow.isShowing()){
    		popupWindow.dismiss();
    	}
	}
	/**
	 * Callbacks the host implements to receive button presses, tool, color and size changes, and
	 * requests to save or refresh.
	 */
	public interface OnCloseEditMode {
        
        public void onUndoBtnClick();
        public void onRedoBtnClick();
        public void onSaveAnotation();
        public void onRefreshBtnState();
		public void onChangeColor(int color);
		public void onDrawingChange(int key, boolean onConfig);
		public void onSizeChanged(int progress);
        
    }
	public int getInitialSelectedTool() {
		return initialSelectedTool;
	}
	
	
	/**
	 * Slides the view to the right by its own width over 500 ms.
	 */
	private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        +1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
	}
	/**
	 * Slides the view in from one width to the right, back to its place, over 500 ms.
	 */
	private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, +1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
	}
	public void setUndoEnable(boolean enabled){
		 toolLayout.findViewById(R.id.undo).setEnabled(enabled);
		 
	}
	public void setRedoEnable(boolean enabled){
		 toolLayout.findViewById(R.id.redo).setEnabled(enabled);		 
	}
	
	public void updateUndoRedoBtns(){
		listener.onRefreshBtnState();
	}
	
	
	/**
	 * Turns the color index into an actual color for the current tool before saving it, so the
	 * value restored after the rebuild needs no palette.
	 */
	public void onConfigChanged() {
		
		if(popupWindow!=null && popupWindow.isShowing()){
    		popupWindow.dismiss();
    	}
		Integer color;
		if(initialSelectedTool==2){
			   color = colorHightlighting.get(currentColor);
		}else{
		       color = colors.get(currentColor);
		}
		CommandManagersHistory.getInstanse(mContext).saveDrawingState( initialSelectedTool,color, currentSize);
		
	}
}
