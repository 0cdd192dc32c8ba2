/*
 * Records a freehand stroke as a smoothed path: touchDown starts the path, each touchMove appends
 * a quadratic curve through the midpoint between successive touch points, and touchUP finishes
 * with a straight segment to the last point. mX and mY hold the last touch point; that point feeds
 * the smoothing and also places the delete popup. In editable mode, draw adds the animated dashed
 * outline from DrawingObject over the stroke.
 */
package com.zalnolin.jreader.editingTools.figures;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;

public class DrawingPath extends DrawingObject  {

	
	private static final long serialVersionUID = 2L;
	/**
	 * With a tolerance of 0 the check in touchMove passes for any real input, so every move event
	 * adds a segment.
	 */
	private static final float TOUCH_TOLERANCE = 0;
	private float mX, mY;
	
	public SerializablePath path = new SerializablePath();
	public SerializablePaintSmooth paint = new SerializablePaintSmooth();
	public DrawingPath (int s, int color) {

		paint.setColor(color);
		paint.setAntiAlias(true);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setPathEffect( new CornerPathEffect (15));
		paint.setStrokeWidth(s);		
	}  
	
	@Override
	public void draw(Canvas canvas, float mScaleFactor2) {
		canvas.drawPath(path, paint);
		
		if (editableFigureModeOn) {
			 makeEffects(mPhase);
			 mPhase += addPart;
			 editablePaint.setStrokeWidth(5/mScaleFactor2);
			 editablePaint.setPathEffect(editableModeEffect);
			 canvas.drawPath(path, editablePaint);
		}
	}


	@Override
	public void undo() {

	}
	
	@Override
    public void touchDown (float x, float y, int sizeInPixels, int color){
			paint.setColor(color);			
			// The stroke is thinner than the requested size: 15 pixels becomes 10.
			paint.setStrokeWidth(sizeInPixels/(float)1.5);
			path.moveTo(x, y);
	            mX = x;
	            mY = y;
		}
	
	@Override
	public void touchUP (float x, float y){
			path.lineTo(x, y);
		}
	
	@Override
	public void touchMove (float x, float y){
			
			float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            // The last touch point is the control point and the midpoint to the new point is
	            // the end point, so consecutive curves join smoothly instead of forming corners at
	            // each sample.
	            path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	    	    mX = x;
	            mY = y;
	        }
		}
	
	@Override
	public String toString() {
	return "Figure:  Path = " + path.toString()+ " " + paint.getStrokeWidth();
	}
	@Override
	 public void transform (float scaleX, float scaleY) {	
	  	super.transform(scaleX, scaleY);
		Matrix matrix = new Matrix();		
		RectF bounds = new RectF();	 
		path.computeBounds(bounds, true);		
		matrix.setScale(scaleX, scaleY);
		path.transform (matrix);
		path.transformPerScale(scaleX, scaleY);
    	paint.setStrokeWidth(paint.getStrokeWidth()*scaleY);    	
    	// Unlike the arrow, the outline width here is divided by the scale factor, so it does not
    	// change on screen when the figure is scaled.
    	editablePaint.setStrokeWidth(5/scaleY);
        // The last point is scaled with the path so the popup and the next curve segment stay
        // aligned with it.
        mX*=scaleX;
        mY*=scaleY; 
   	}
	 @Override
	 public boolean isInsideFigure(int x, int y) {
		 RectF bounds = new RectF ();
		 path.computeBounds(bounds, true);
		Region r = new Region ();
		// The region is the area the path encloses when filled, clipped to its bounds, so stroke
		// width is ignored and a straight stroke encloses little or no area.
		r.setPath(path, new Region ((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
		return r.contains(x, y);
	 }
	 
	 @Override
	 public void shiftPosition (int distX, int distY){
		 
		Matrix matrix = new Matrix();
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);  	
		matrix.setTranslate (distX, distY);
		// The path and the last point move by the same offset.
		path.transform (matrix);
		path.transformPerShift(distX, distY);
		
       mX+=distX;
       mY+=distY; 
	 };

	 public Point getDeletePopupCoordinates () {
	    	Point p = new Point ();
	    	// The popup appears at the last touch point, not at the centre of the stroke.
	    	p.x =  (int) mX;
	    	p.y =  (int) mY;
	    	return p;
	 }
	 
	 @Override
	 public DrawingObject getCopy(boolean deleted){
		 
		 // The int-cast width is temporary; the paint copied below replaces it.
		 DrawingPath draw_path = new DrawingPath((int)this.paint.getStrokeWidth(), this.paint.getColor());
		 draw_path.deleted = deleted;
		 draw_path.id = this.id;
		 draw_path.mX = this.mX;
		 draw_path.mY = this.mY;
		 // The outline paint is shared by reference between the copy and the original.
		 draw_path.editablePaint = this.editablePaint;
		 draw_path.editableFigureModeOn = this.editableFigureModeOn;
		 draw_path.paint = new SerializablePaintSmooth(this.paint);
		 // The copy gets a path of its own, as it does a paint.
		 draw_path.path = new SerializablePath(this.path);
		 
		 return draw_path;
	 }

}
