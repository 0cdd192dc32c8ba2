/*
 * Provides the base figure for the drawing tools: no-op touch, draw, undo and edit hooks for
 * subclasses to override, plus an ID, a deleted flag, and the animated dashed outline used in
 * editable mode. Subclasses call makeEffects with their own phase each frame and add the shared
 * static addPart to it, so the step size is common to all figures. setAddPart sets that step from
 * the screen size or rescales it.
 */
package com.zalnolin.jreader.editingTools.figures;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.zalnolin.jreader.editingTools.ICanvasCommand;
import com.zalnolin.jreader.editingTools.ITouchListener;

import java.io.Serializable;

public class DrawingObject implements ICanvasCommand, ITouchListener, Serializable  {
    private static final long serialVersionUID = 0;
	
	protected static float addPart = 2;
	protected transient float mPhase;
	protected boolean editableFigureModeOn = false;
	protected static ComposePathEffect editableModeEffect;
	protected SerializablePaint editablePaint;
	
	/**
	 * The constructor sets this to the creation time in milliseconds; copies overwrite it with the
	 * source's ID.
	 */
	protected long id = -1;
	protected boolean deleted = false;
	
	/**
	 * Rounds corners with radius 15 and dashes 10 on, 5 off, starting at the given phase; the
	 * result goes into a static field shared by all figures, so each figure rebuilds it just
	 * before drawing.
	 */
	protected static void makeEffects(float phase) {      
	    CornerPathEffect cornerEffect = new CornerPathEffect(15);
	    DashPathEffect dashEffext = new DashPathEffect( new float[] {10, 5, 10, 5}, phase);
	    
	    editableModeEffect = new ComposePathEffect(cornerEffect, dashEffext);
	}
	
	public DrawingObject() {
	    id = System.currentTimeMillis();
	    editablePaint = new SerializablePaint();
	    editablePaint.setColor(Color.GRAY);
	    editablePaint.setAntiAlias(true);
	    editablePaint.setStyle(Paint.Style.STROKE);
	    editablePaint.setStrokeWidth(5);
	}
	
	
	@Override
	public void undo() {
	}

	@Override
	public void touchDown(float curX, float curY, int sizeInPixels, int color) {
		
	}

	@Override
	public void touchMove(float curX, float curY) {
	}

	@Override
	public void touchUP(float curX, float curY) {
	}
	@Override
	public void draw(Canvas canvas, float mScaleFactor2) {
		
	}
	public void transform (float scaleX, float scaleY) {
	 // Example: width 5 with scaleY 0.5 gives 2.5, which is smaller, so the width becomes 3; with
	 // scaleY 1 or more it goes back to 5. Only the direction of the scale matters.
	 float transformationKoef = editablePaint.getStrokeWidth() * scaleY ;
      if (transformationKoef <editablePaint.getStrokeWidth()){
    	  editablePaint.setStrokeWidth(3);
      }
      else {
    	  editablePaint.setStrokeWidth(5);
      }
	}
	
	public boolean isInsideFigure(int x, int y) {
		return false;		
	}
	
	public void setEditableModeOn(boolean b) {
		editableFigureModeOn = b;
	}
	
	public boolean isEditableModeOn() {
		return editableFigureModeOn;
	}
	
	
	public void shiftPosition (int distX, int distY){
		
 	}
	
	public int getIdOfREsizableCircle (float curX, float curY){
		return -1;
		 
      };
      
      public void changeCoordinates (int id, float curX, float curY){
    	  
      };
      
      public Point getDeletePopupCoordinates () {
		return new Point (0,0);
      };
      
      /**
       * The default returns the same instance rather than a copy; subclasses that override it
       * build an independent object.
       */
      public DrawingObject getCopy(boolean deleted){
    	  return this;
      }
     
      public long getId () {
  		return id;
  	}
	
  	public boolean isDeleted () {
  		return deleted;
  	}

  	public static void setAddPart (float scaleY) {
  		// Compounds with earlier calls, so two calls with 2 multiply the step by 4.
  		addPart = addPart*scaleY;
  	}
  	public static void setAddPart (int width, int height) {
  		if (width > height) { 
  	      		// Landscape screens get a smaller step: 1920x1080 gives 1080/1920*2 = 1.125. A
  	      		// height of 0 gives 0, which is replaced by 1.5; portrait and square screens use
  	      		// 2.
  	      		addPart = ((float) height/width)*2;
  	      		if (addPart == 0) {  addPart = (float) 1.5; }
  	      	}
  			else { addPart = 2; }
  		Log.v("Addpart = ", ""+addPart);
  	}

  
}
