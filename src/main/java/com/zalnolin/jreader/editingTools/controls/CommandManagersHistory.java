/*
 * Keeps one shared store of per-page CommandManager objects plus the editing state that has to
 * outlive a screen rotation: canvas size, the chosen tool, color and size, typed text, and the
 * figure being edited. createInstance builds the store and fills the page list, and later callers
 * reach the same object through getInstanse. On a configuration change, onConfigChange asks every
 * page manager to recalculate its coordinates and takes the scale factors of the current page. It
 * applies those factors to the in-progress drawings, then records the new canvas size.
 * EditToolBarController writes the tool, color and size here through saveDrawingState before the
 * rebuild, to be read back afterwards.
 */
package com.zalnolin.jreader.editingTools.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.zalnolin.jreader.editingTools.figures.DrawingObject;

import java.util.ArrayList;
import java.util.List;

public class CommandManagersHistory {
	private static CommandManagersHistory instanse;
	

	private Context mContext;

	/**
	 * Static, so every constructor call replaces this list for all holders of the class, not just
	 * the new instance.
	 */
	private static List<CommandManager>commandManagers;
	
	// /for history restoring (when onConfigChanged(landscapeToPortret)) we must
	// save such data and restore it when all reinitialized!
	private boolean hasSavedState = false;
	/**
	 * Restore values written by saveDrawingState; they are meaningful only while hasSavedState is
	 * true.
	 */
	private int savedTool = 1;
	private Integer savedColor = Color.WHITE;
	private int savedSize;
	/**
	 * -1 means no size has been reported yet; getSurfaceFirstSize relies on that value.
	 */
	private volatile int canvasW = -1,canvasH = -1;
	private DrawingObject inputDrawing;
	private String inputedTExt = "";
	private boolean inputModeOn = false;
	private DrawingObject  lastEditingDrawing;
	private boolean modeEditingFigure = false;
	
	public CommandManagersHistory(Context mContext) {
		this.mContext = mContext;
		commandManagers = new ArrayList<CommandManager>();
	}

	/**
	 * Must run before pages are used, because getInstanse on a fresh start builds an instance with
	 * an empty page list. Example: pages = 3 gives managers for pages 0, 1 and 2, each at the
	 * index equal to its page number.
	 */
	public static CommandManagersHistory createInstance(Context mContext,int pages) {

		instanse = new CommandManagersHistory(mContext);
		
		for(int i =0;i<pages;i++){
			commandManagers.add(new CommandManager(i));	
		}		
		return instanse;
	}

	/**
	 * Returns the existing instance whatever context is passed; the context is only used when none
	 * exists yet.
	 */
	public static CommandManagersHistory getInstanse(Context mContext) {
	
		if (instanse == null) {
			instanse = new CommandManagersHistory(mContext);
			
		}
		
		return instanse;
	}
	
	public void setWidthHeight(int w,int h){
		Log.v("CommandManagersHistory setWidthHeight", w+","+h);
		canvasH = h;
		canvasW = w;
	}
	public int getWidth(){
		return canvasW;
	}
	public int getHeight(){
		return    canvasH;
	}
	/**
	 * Returns 1 once setWidthHeight has given both dimensions, and 0 otherwise.
	 */
	public int getSurfaceFirstSize(){
		int result = 0;
		if(canvasH!=-1 && canvasW!=-1)
			result=1;
		return result;
	}
	/**
	 * Appends to the end of the list, so the page argument does not choose the position.
	 */
	public void addCommandManager(CommandManager cm,int page){	
		commandManagers.add(cm);
	}
	/**
	 * Returns null for a page at or beyond the list size instead of throwing.
	 */
	public CommandManager getCommandManager(int page){
		CommandManager cm = null;
		if (page<commandManagers.size())
			cm = commandManagers.get(page);
		return cm;
	}

	/**
	 * Empties the shared page list and drops the instance, so the next getInstanse starts from
	 * nothing.
	 */
	public static void destroy() {
		if (instanse != null) {
			
			commandManagers.clear();
			Log.v("CommandManagersHistory", "instance destrouyed");
			instanse = null;
		}
	}

	public void clearHistory() {
		
	}

	public void saveDrawingState(int initialSelectedTool, Integer color, int currentSize) {
		hasSavedState = true;
		this.savedTool = initialSelectedTool;
		this.savedColor = color;
	    this.savedSize = currentSize;	
	}

	public void clearDrawingState() {
		hasSavedState = false;
		this.savedTool = -1;
		this.savedColor = -1;
		this.savedSize = 16;
	}
	
	public boolean hasSavedDrawingState() {
		return hasSavedState;
	}

	/**
	 * Unboxes savedColor, so a null color stored by saveDrawingState would throw here.
	 */
	public int getSavedColor() {
		
		return savedColor;
	}

	public int getSavedDrawingsObject() {
		
		return savedTool;
	}

	public int getSavedSize() {
		
		return savedSize;
	}
	public void setInputed(String str){
		this.inputedTExt =str;
		
	}
	public String getInputed(){
		return inputedTExt;
		
	}
	public void setInputModeOn(boolean onOff,DrawingObject dr ){
		inputModeOn=onOff;
		inputDrawing = dr;
	}
	public DrawingObject getInputDrawing(){
		return inputDrawing;
		
	}
	public boolean isInputModeOn(){
		return inputModeOn;
	}
	
	
	public void saveEditingDrawing(DrawingObject drawing,boolean modeEditingFigure){
		lastEditingDrawing = drawing;
		this.modeEditingFigure = modeEditingFigure;
	}
	/**
	 * Returns the stored figure only while editing mode was saved as on; otherwise it returns null
	 * even if a drawing was kept.
	 */
	public DrawingObject getLastEditingDrawing(){
		DrawingObject d = null;
		if(modeEditingFigure ){
			d = lastEditingDrawing;	
		}
		return d;
	}
	
	/**
	 * Counts as a tablet only when the shorter display side is at least 600 px and the physical
	 * diagonal exceeds 6 inches. Example: 1200x1920 px at 240 dpi on both axes is 5 by 8 inches,
	 * and sqrt(25 + 64) ≈ 9.4 inches gives true.
	 */
	public boolean isTablet(){
	    Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay(); 
	    int measuredWidth = display.getWidth(); 
	    int measuredHeight = display.getHeight();

	    double initialSize = Math.min(measuredWidth, measuredHeight);
	    boolean tablet = (initialSize >=600);
	    
		double diagonalInches = 0;
		// If reading the metrics throws, the diagonal stays 0 and the method returns false.
		try {
	        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
	        float screenWidth  = dm.widthPixels / dm.xdpi;
	        float screenHeight = dm.heightPixels / dm.ydpi;
	        diagonalInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
		} catch (Throwable t) {
			
		}
		
	    if (diagonalInches > 6 && tablet)
	    	return true;
	    return false;
	}
	
	/**
	 * Every page manager gets the new size, but only the current page's result is kept. If
	 * currentPage matches no index, the factors stay at (1,1) and nothing is transformed.
	 */
	public void onConfigChange(int w, int h,int currentPage){
	PointF pxK = new PointF(1,1);
		
		for(int i = 0; i<commandManagers.size();i++){
			if(i==currentPage){
			pxK = commandManagers.get(i).checkNeedToREcalculateCoordinates(mContext,w,h);
			}
			else commandManagers.get(i).checkNeedToREcalculateCoordinates(mContext, w, h);
		}
		// Scales the open figures only when both axes changed; a change on one axis alone leaves
		// them as they are.
		if(pxK.x!=1 && pxK.y!=1){
			if(getInstanse(mContext).getLastEditingDrawing()!=null){
				getInstanse(mContext).getLastEditingDrawing().transform(pxK.x,pxK.y);
			}
			if(getInstanse(mContext).getInputDrawing()!=null){
				getInstanse(mContext).getInputDrawing().transform(pxK.x,pxK.y);
			}
		}
	
		// The new size is stored only after the managers have run, so during their checks getWidth
		// and getHeight still return the old canvas size.
		getInstanse(mContext).setWidthHeight(w, h);
		
	}

}
