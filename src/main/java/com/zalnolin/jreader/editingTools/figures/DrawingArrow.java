/*
 * Draws an arrow as a straight stroke from the first touch point plus a filled triangular head
 * whose tip follows the finger. touchDown fixes the start point and head size, and touchMove moves
 * the tip. draw rebuilds the triangle from the stored coordinates on every frame, so transforms,
 * shifts and handle drags only need to update those coordinates. In editable mode two ResizeBall
 * handles sit on the start and the tip, and their IDs (1 and 2) drive getIdOfREsizableCircle and
 * changeCoordinates.
 */
package com.zalnolin.jreader.editingTools.figures;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;

public class DrawingArrow extends DrawingObject   {

	
	private static final long serialVersionUID = 1L;
	
	// X and Y coordinates of screen tap 
	private float b_x; 
	private float b_y; 
	/**
	 * Current tip position; every rebuild of the head uses it, including the one in each draw
	 * call.
	 */
	private float currX;
	private float currY;
	// End of the arrow line (middle of the arrowhead base)
	private float line_x; 
	private float line_y; 
	// Arrow tip coordinates
	private float point_x_2; 
	private float point_y_2; 
	
	/**
	 * Transient, so after deserialization both are null until draw creates them again in editable
	 * mode.
	 */
	private transient ResizeBall startBall;
	private transient ResizeBall endBall;
	
	int max_length = 50; // Base length of arrow head, scaled by stroke size.
	/**
	 * Set from the stroke size in touchDown and scaled in transform; recalcArrowCoordinates uses
	 * it both as head length and as half the width of the head base.
	 */
	int ARROWHEAD_LENGTH = 30; // Dynamic length of arrow head.		
	public SerializablePath triangle_path = new SerializablePath();
	public SerializablePaint paint = new SerializablePaint(Paint.ANTI_ALIAS_FLAG);
	public SerializablePaintFill paint_triangle;
	
	
		
	public DrawingArrow (int s, int color){
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		// The style is set twice, so the head paint ends up filling the triangle rather than
		// stroking it.
		paint_triangle = new SerializablePaintFill(Paint.ANTI_ALIAS_FLAG);
		paint_triangle.setColor(color);
		paint_triangle.setStyle(Paint.Style.STROKE);
		paint_triangle.setStrokeWidth(3);
		paint_triangle.setStyle(Paint.Style.FILL);
				
	} 
	
	
	
	@Override
	public void draw(Canvas canvas, float mScaleFactor2) {
		canvas.drawLine(b_x, b_y, line_x, line_y, paint);
		// Rebuilding here keeps the head consistent with coordinates changed by transform,
		// shiftPosition or changeCoordinates, which do not all rebuild the path themselves.
		recalcArrowCoordinates(currX, currY);
		canvas.drawPath (triangle_path, paint_triangle);				
		if (editableFigureModeOn) {
			
			// Handles are created lazily, the first time the arrow is drawn in editable mode;
			// until then the handle-based methods do nothing.
			if (startBall == null || endBall == null){
			startBall = new ResizeBall(b_x, b_y, 1);
			endBall = new ResizeBall(point_x_2, point_y_2, 2);
			}
			
			// Each frame builds a dash effect from the current phase and then advances the phase,
			// so the dashes appear to move along the outline.
			makeEffects(mPhase);
			mPhase += addPart;
			editablePaint.setPathEffect(editableModeEffect);	
			// Dividing by the canvas scale keeps the outline about 5 screen pixels wide at any
			// zoom level.
			editablePaint.setStrokeWidth(5/mScaleFactor2);
			Path p = new Path(); 
			p.moveTo(b_x, b_y);
			p.lineTo(point_x_2, point_y_2);
			canvas.drawPath(p, editablePaint);
			startBall.draw(canvas, mScaleFactor2);
			endBall.draw(canvas, mScaleFactor2);
		}
   }

	@Override
	public void touchDown(float x, float y, int s, int color) {
	    	paint.setColor(color);
	    	// Integer arithmetic, multiplied before dividing: s = 7 gives 50*7/35 = 10, and s = 20
	    	// gives 1000/35 = 28 after truncation.
	    	ARROWHEAD_LENGTH = max_length * s/35;	    		    	
	    	paint.setStrokeWidth(s);	    	
	    	paint_triangle.setStrokeWidth(s);	
	    	paint_triangle.setStyle(Paint.Style.FILL);
	    	
	    	triangle_path.moveTo(x, y);
	        b_x = x; 
	        b_y = y; 
	        
	        currX = x;
	        currY = y;
	        
	        // The line end starts at the tap point, so before the first move the line has zero
	        // length.
	        line_x = x;
	        line_y = y;
	        
         }
 
	@Override
	public void touchMove(float x, float y) {
	       recalcArrowCoordinates(x, y);
    
	}
	 // Rebuilds the arrowhead triangle with its tip at (x, y)
	 private void recalcArrowCoordinates (float x, float y) {
	    	triangle_path.reset();
	    	currX = x;
	    	currY = y;

	        // Worked example: start (0,0), tip (100,0), ARROWHEAD_LENGTH 30 gives sideZ 100 and f
	        // 0.3.
	        float deltaX = currX - b_x; 
	        float deltaY = currY - b_y; 
	        float sideZ = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY); 
	        float f;
	    			
	        // When the arrow is no longer than the head, f is 1, so the base sits at the start
	        // point; a zero-length arrow gives sideZ 0 and f 1, which avoids dividing by zero and
	        // collapses every point onto the start.
	        if(ARROWHEAD_LENGTH < sideZ)
	        	f = ARROWHEAD_LENGTH / sideZ;
	        else
	        	f = 1;
	        
	        // Moves (1-f) of the way along the line, then sideways by f times the perpendicular
	        // (deltaY, -deltaX); in the example this gives (70,-30), and point 3 mirrors it to
	        // (70,30).
	        float point_x_1 = b_x + ( (1 - f) * deltaX + f * deltaY);
	        float point_y_1 = b_y + ( (1 - f) * deltaY - f * deltaX);
	        float point_x_3 = b_x + ( (1 - f) * deltaX - f * deltaY);
	        float point_y_3 = b_y + ( (1 - f) * deltaY + f * deltaX);
	        point_x_2 = currX;
	        point_y_2 = currY;	        
	        
	        triangle_path.moveTo(point_x_1, point_y_1);
	        triangle_path.lineTo(point_x_2, point_y_2);
	        triangle_path.lineTo(point_x_3, point_y_3);
	        triangle_path.lineTo(point_x_1, point_y_1);
	        
	       
	        // The stroked line stops at the middle of the head base, (70,0) in the example, so it
	        // does not poke out through the tip.
	        line_x = (point_x_1  + (point_x_3))/2;
	        line_y = (point_y_1  + (point_y_3))/2;
	 }
	    
 
	@Override
	public String toString() {
		return "Figure:  Arrow "+ b_x + ","+ b_y;
	}
	@Override
	 public void transform (float scaleX, float scaleY) {	
	  	super.transform(scaleX, scaleY);
		Matrix matrix = new Matrix();		
		RectF bounds = new RectF();	   
		triangle_path.computeBounds(bounds, true);		
		matrix.setScale(scaleX, scaleY);
		// The path is scaled as well, but the next draw rebuilds it from the scaled coordinates
		// below.
		triangle_path.transform (matrix);
		triangle_path.transformPerScale(scaleX, scaleY);
		
		point_y_2 *=scaleY;
		point_x_2 *= scaleX;		
		currX *= scaleX;
		currY *= scaleY;
		// Both stroke widths follow only the vertical scale factor.
		paint_triangle.setStrokeWidth(paint_triangle.getStrokeWidth()*scaleY);
        paint.setStrokeWidth(paint.getStrokeWidth()*scaleY); 
        b_x *= scaleX;
        b_y *=scaleY; 
        line_x*=scaleX;
        line_y*= scaleY; 	
        // Compound assignment truncates back to int: 28 scaled by 1.5 becomes 42, and 30 scaled by
        // 0.5 becomes 15.
        ARROWHEAD_LENGTH*=scaleY;
        // The handles exist only if the arrow has been drawn in editable mode.
        if(startBall != null && endBall != null) {
        	startBall.setCenterX(b_x);
        	startBall.setCenterY(b_y);
        	endBall.setCenterX(point_x_2);
        	endBall.setCenterY(point_y_2);
        	startBall.transform(scaleY);
        	endBall.transform(scaleY);
        }
        editablePaint.setStrokeWidth(5/currY);
       
	}
	 @Override
	 public boolean isInsideFigure(int x, int y) {
		 
		 
		RectF bounds = new RectF ();
		triangle_path.computeBounds(bounds, true);
		Region r = new Region ();
		// The region is the filled triangle, clipped to its own bounding box.
		r.setPath(triangle_path, new Region ((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));		
		boolean arrowHas;
		if(r.contains(x, y)) {
			arrowHas = true;
		}
		else {
			arrowHas = false;
		}
		
		// The line test uses the axis-aligned box of the line, widened by half the stroke width;
		// for example a line from (0,0) to (70,0) with stroke 10 tests the box (-5,-5)-(75,5). For
		// a diagonal line the whole box counts as a hit.
		RectF rectF = new RectF ();
		Path p = new Path ();
		p.moveTo(b_x, b_y);
		p.lineTo(line_x, line_y);
		p.computeBounds(rectF, true);		
		rectF.inset(-paint.getStrokeWidth() / 2, -paint.getStrokeWidth() / 2);
		boolean lineHas;
		if (rectF.contains(x, y)) {
			lineHas = true;
		}
		else {
			lineHas = false;
		}
	
		return ( arrowHas|| lineHas);
	 }
	 @Override
	 public void shiftPosition (int distX, int distY){
		 
		Matrix matrix = new Matrix();
		RectF bounds = new RectF();
		triangle_path.computeBounds(bounds, true);  	
		// Translates the cached path and every stored point by the same offset so that the next
		// rebuild in draw lands in the same place.
		matrix.setTranslate (distX, distY);
		triangle_path.transform (matrix);
		triangle_path.transformPerShift(distX, distY);		
			
		
     point_y_2 +=distY;
     point_x_2 += distX;
     b_x +=distX;
     b_y +=distY; 
     line_x+=distX;
     line_y+=distY; 	
     currX+=distX;
     currY+=distY;
     if(startBall != null && endBall != null) {
     startBall.setCenterX(b_x);
     startBall.setCenterY(b_y);
     endBall.setCenterX(point_x_2);
     endBall.setCenterY(point_y_2);
     }
     

	 };
	 
	 @Override
	 public int getIdOfREsizableCircle (float curX, float curY){
		 // Returns -1 when neither handle is touched or when the handles have not been created
		 // yet.
		 int id = -1;
		 if(startBall != null && endBall != null) {
			 
		 
	
		 // If both handles contain the point, as on a very short arrow, the start handle wins.
		 if(startBall.contains(curX, curY)) {
            id = startBall.getID();
		 }
		 else if(endBall.contains(curX, curY)){
            id = endBall.getID();
		 }
		 }
		 return id;
      };
	 
	 @Override
     public void changeCoordinates (int id, float curX, float curY){
		 if(startBall != null && endBall != null) { 
		 // Dragging the start handle moves the tail and keeps the tip where it was, then rebuilds
		 // the head.
		 if(startBall.getID() == id) {
           b_x = curX;
           b_y = curY;
		   startBall.setCenterX(b_x);
		   startBall.setCenterY(b_y);
		   recalcArrowCoordinates(currX, currY);
		 }
		 else if(endBall.getID() == id){
			 // The rebuild already stores the new tip in currX, currY, point_x_2 and point_y_2;
			 // the handle is then moved to match.
			 recalcArrowCoordinates(curX,curY);
			 point_x_2 = curX;
			 point_y_2 = curY;
			 endBall.setCenterX(point_x_2);
			 endBall.setCenterY(point_y_2);
		 }
		 }
     };
      
     
     public Point getDeletePopupCoordinates () {
     	Point p = new Point ();
     	// Midpoint between tail and tip, truncated to whole pixels.
     	p.x = (int) ((b_x+point_x_2)/2);
     	p.y =  (int) ((b_y+point_y_2)/2);
     	return p;
     }
      @Override
      public DrawingObject getCopy(boolean deleted) {
 		// The constructor's stroke width and colour are replaced below by copied paints, so the
 		// int cast does not affect the copy.
 		DrawingArrow draw_arrow = new DrawingArrow((int) this.paint.getStrokeWidth(), this.paint.getColor() );
 		draw_arrow.id = this.id;
 		draw_arrow.deleted = deleted;
 		
 		draw_arrow.b_x = this.b_x;
 		draw_arrow.b_y = this.b_y;
 		draw_arrow.currX = this.currX;
 		draw_arrow.currY = this.currY;
 		
 		// Only the reference is copied, so the copy and the original share the same outline paint
 		// object.
 		draw_arrow.editablePaint = this.editablePaint;
 		draw_arrow.editableFigureModeOn = this.editableFigureModeOn;
 				
 		draw_arrow.line_x = this.line_x;
 		draw_arrow.line_y = this.line_y;
 		draw_arrow.max_length = this.max_length;
 		draw_arrow.paint = new SerializablePaint(this.paint);
 		draw_arrow.paint_triangle = new SerializablePaintFill(this.paint_triangle);
 		draw_arrow.point_x_2 = this.point_x_2;
 		draw_arrow.point_y_2 = this.point_y_2;
 		// The copy keeps its own path, rebuilt from the copied coordinates, so changes to one
 		// path do not show in the other. The two paints are new instances too.
 		draw_arrow.ARROWHEAD_LENGTH = this.ARROWHEAD_LENGTH;
 		draw_arrow.recalcArrowCoordinates(this.currX, this.currY);
 		// The handles are not copied, so the copy creates its own the first time it is drawn in
 		// editable mode.
 		return draw_arrow;
 		
 	}

}
