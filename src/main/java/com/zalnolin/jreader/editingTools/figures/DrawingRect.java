/*
 * Keeps a half-transparent filled rectangle defined by two corners: an anchor (b_x, b_y) fixed on
 * touch-down and a moving corner (currX, currY) that touch events update. draw orders the two
 * corners into a rect each time it paints, and in edit mode it adds a dashed outline and four
 * resize balls that it creates only once. transform, shiftPosition and changeCoordinates move the
 * corners and keep the existing balls on them. A caller gets a ball id from getIdOfREsizableCircle
 * and passes it to changeCoordinates to drag that corner.
 */
package com.zalnolin.jreader.editingTools.figures;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Represents a rectangle drawable on the canvas
 *
 */
public class DrawingRect extends DrawingObject {

    private static final long serialVersionUID = 3L;

    /**
     * Ordered bounds, rebuilt from the corners on every draw; isInsideFigure tests against it, so
     * hit testing reflects the last drawn state.
     */
    private SerializableRect rect;
    /**
     * Transient, so it is null after deserialization; draw rebuilds it from color.
     */
    private transient ShapeDrawable rectangle;
    private float currX = 1;
    private float currY = 1;
    // starting corner of the rectangle; field names are part of the serialized form
    private float b_x;
    private float b_y;
    private float w = 70;
    private float h = 50;
    /**
     * Transient balls created lazily by draw in edit mode; the move and resize methods skip ball
     * updates until all four exist.
     */
    private transient ResizeBall leftBottom;
    private transient ResizeBall leftTop;
    private transient ResizeBall rightBottom;
    private transient ResizeBall rightTop;
    /**
     * Kept so the transient drawable can be rebuilt with the same color and so getCopy can pass it
     * on.
     */
    private int color;

    /**
     * @param color color of rectangle
     */
    public DrawingRect(int color) {
        this.color = color;
        rect = new SerializableRect();
        rectangle = new ShapeDrawable(new RectShape());
        rectangle.getPaint().setColor(color);
        // Alpha is set after setColor because setColor also replaces the alpha channel; 127 makes
        // the fill about half transparent.
        rectangle.getPaint().setAlpha(127);
        rectangle.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        rectangle.getPaint().setStrokeWidth(3);
        editablePaint.setStrokeWidth(3);
    }

    /**
     * Draws rectangle on the canvas
     */
    @Override
    public void draw(Canvas c, float scale) {
        // The four cases below put the smaller x and y first, whatever the drag direction.
        // Example: anchor (100,80), current (40,120) gives leftToRight false and topToBottom true,
        // so the rect becomes (40,80,100,120). Equal coordinates fall into the "not" branches.
        boolean leftToRight = (b_x - currX) < 0;
        boolean topToBottom = (b_y - currY) < 0;

        if (leftToRight || topToBottom) {
            if (!leftToRight) {// from right to left
                rect.set((int) currX, (int) b_y, (int) b_x,
                        (int) currY);
            } else if (!topToBottom) {// bottom to top
                rect.set((int) b_x, (int) currY, (int) currX,
                        (int) b_y);
            } else {// from top left to bottom right
                rect.set((int) b_x, (int) b_y, (int) currX,
                        (int) currY);
            }
        } else {// from bottom right to top left
            rect.set((int) currX, (int) currY,
                    (int) b_x, (int) b_y);
        }

        // Restores the drawable after deserialization with the same paint setup as the
        // constructor.
        if (rectangle == null) {
            rectangle = new ShapeDrawable(new RectShape());
            rectangle.getPaint().setColor(color);
            rectangle.getPaint().setAlpha(127);
            rectangle.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            rectangle.getPaint().setStrokeWidth(3);
        }

        rectangle.setBounds(rect.getRect());
        rectangle.draw(c);

        if (editableFigureModeOn) {

            // Ball ids follow the corners: 1 at (b_x,b_y), 2 at (currX,b_y), 3 at (currX,currY), 4
            // at (b_x,currY). changeCoordinates relies on this mapping.
            if (leftTop == null || leftBottom == null || rightTop == null || rightBottom == null) {
                rightTop = new ResizeBall(b_x, b_y, 1);
                leftTop = new ResizeBall(currX, b_y, 2);
                leftBottom = new ResizeBall(currX, currY, 3);
                rightBottom = new ResizeBall(b_x, currY, 4);
            }

            makeEffects(mPhase);

            // The phase advances after each edit-mode draw, so the next frame passes a different
            // phase to makeEffects.
            mPhase += addPart;

            editablePaint.setPathEffect(editableModeEffect);
            // Dividing by scale keeps the outline a fixed size on screen under canvas scaling; at
            // scale 2 the width is 2.5 canvas units.
            editablePaint.setStrokeWidth(5 / scale);

            c.drawRect(rect.getRect(), editablePaint);

            leftTop.draw(c, scale);
            leftBottom.draw(c, scale);
            rightTop.draw(c, scale);
            rightBottom.draw(c, scale);
        }
    }

    @Override
    public boolean isInsideFigure(int x, int y) {
        return rect.contains(x, y);
    }

    /*
     * Initializes rectangle's coordinates on touchDown
     */
    @Override
    public void touchDown(float x, float y, int radius, int color) {

        rectangle.getPaint().setColor(color);
        rectangle.getPaint().setAlpha(127);

        // Both corners start at the touch point, so the shape is empty until a move or up event
        // changes currX and currY.
        rect = new SerializableRect(
                (int) x, (int) y, (int) w, (int) h);

        b_x = x;
        b_y = y;
        currX = x;
        currY = y;
    }

    /*
     * Remembering copy of rectangle's last coordinates on UP its state
     */
    @Override
    public void touchUP(float x, float y) {
        currX = x;
        currY = y;
    }

    /*
     * Remembering coordinates while touch move event is still in process
     */
    @Override
    public void touchMove(float x, float y) {
        if (editableFigureModeOn) {
            currX = x;
            currY = y;
        } else {
            currX = x;
            currY = y;
        }
    }

    @Override
    public String toString() {
        return "Figure: " + " Rect" + b_x + ", " + b_y + ", " + currX
                + ", " + currY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject#transform
     * (float, float)
     */
    @Override
    public void transform(float scaleX, float scaleY) {
        // Only the corners are scaled; rect follows on the next draw. Existing balls are moved
        // back onto the corners and their radius is adjusted from scaleY.
        b_x = b_x * scaleX;
        b_y = b_y * scaleY;

        currX = currX * scaleX;
        currY = currY * scaleY;

        editablePaint.setStrokeWidth((5 / currY));

        if (leftTop != null && leftBottom != null && rightTop != null && rightBottom != null) {
            rightTop.setCenterX(b_x);
            rightTop.setCenterY(b_y);

            leftTop.setCenterX(currX);
            leftTop.setCenterY(b_y);

            leftBottom.setCenterX(currX);
            leftBottom.setCenterY(currY);

            rightBottom.setCenterX(b_x);
            rightBottom.setCenterY(currY);

            leftTop.transform(scaleY);
            leftBottom.transform(scaleY);
            rightTop.transform(scaleY);
            rightBottom.transform(scaleY);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject#shiftPosition
     * (int, int)
     */
    @Override
    public void shiftPosition(int deltaX, int deltaY) {
        // Moves both corners by the same delta, so the size is unchanged; existing balls move with
        // them.
        b_x += deltaX;
        b_y += deltaY;

        currX += deltaX;
        currY += deltaY;

        if (leftTop != null && leftBottom != null && rightTop != null && rightBottom != null) {
            rightTop.setCenterX(b_x);
            rightTop.setCenterY(b_y);

            leftTop.setCenterX(currX);
            leftTop.setCenterY(b_y);

            leftBottom.setCenterX(currX);
            leftBottom.setCenterY(currY);

            rightBottom.setCenterX(b_x);
            rightBottom.setCenterY(currY);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject#getIdOfREsizableCircle
     * (float, float)
     */
    @Override
    public int getIdOfREsizableCircle(float curX, float curY) {
        // -1 means no balls yet or no hit. The checks run in a fixed order, so on a small
        // rectangle whose ball hit areas overlap, the first match wins.
        int id = -1;

        if (leftTop != null && leftBottom != null && rightTop != null && rightBottom != null) {
            if (leftTop.contains(curX, curY)) {
                id = leftTop.getID();
            } else if (leftBottom.contains(curX, curY)) {
                id = leftBottom.getID();
            } else if (rightTop.contains(curX, curY)) {
                id = rightTop.getID();
            } else if (rightBottom.contains(curX, curY)) {
                id = rightBottom.getID();
            }
        }

        return id;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject#changeCoordinates
     * (int, float, float)
     */
    @Override
    public void changeCoordinates(int id, float x, float y) {
        // Each ball owns one x and one y of the corners, and the two neighbouring balls share one
        // of them. Example: dragging ball 1 to (50,60) sets b_x=50 and b_y=60, moves ball 2's y
        // and ball 4's x, and leaves ball 3 in place. Unknown ids change nothing.
        if (leftTop != null && leftBottom != null && rightTop != null && rightBottom != null) {
            if (rightTop.getID() == id) {
                b_x = x;
                b_y = y;
                rightTop.setCenterX(b_x);
                rightTop.setCenterY(b_y);

                leftTop.setCenterY(y);

                rightBottom.setCenterX(b_x);
            } else if (leftTop.getID() == id) {
                currX = x;
                b_y = y;
                leftTop.setCenterX(x);
                leftTop.setCenterY(y);

                rightTop.setCenterY(y);

                leftBottom.setCenterX(x);
            } else if (leftBottom.getID() == id) {
                currX = x;
                currY = y;
                leftBottom.setCenterX(x);
                leftBottom.setCenterY(y);

                leftTop.setCenterX(x);

                rightBottom.setCenterY(y);
            } else if (rightBottom.getID() == id) {
                b_x = x;
                currY = y;
                rightBottom.setCenterX(x);
                rightBottom.setCenterY(y);

                rightTop.setCenterX(x);
                leftBottom.setCenterY(y);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject#getDeletePopupCoordinates
     * ()
     */
    @Override
    public Point getDeletePopupCoordinates() {
        // Midpoint of the two corners. Example: (100,80) and (40,120) give (70,100).
        return new Point((int) ((b_x + currX) / 2), (int) ((b_y + currY) / 2));
    }

    @Override
    public DrawingObject getCopy(boolean deleted) {
        // The constructor builds fresh drawing objects, but they are then replaced, so the copy
        // shares rect, rectangle and editablePaint with this object. Balls are not copied; the
        // copy creates its own on its first edit-mode draw.
        DrawingRect r = new DrawingRect(color);
        r.deleted = deleted;
        r.id = id;
        r.b_x = b_x;
        r.b_y = b_y;
        r.color = color;
        r.currX = currX;
        r.currY = currY;
        r.editablePaint = editablePaint;
        r.editableFigureModeOn = editableFigureModeOn;
        r.h = h;
        r.rect = rect;
        r.rectangle = rectangle;
        r.w = w;
        return r;
    }
}
