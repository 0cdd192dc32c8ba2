/*
 * Draws one line of text whose baseline starts at (b_x, b_y), using a serializable paint that
 * touch-down sets to a size and color. In edit mode it frames the text with the dashed outline and
 * one resize ball centered on the frame's bottom edge. Dragging that ball through
 * changeCoordinates grows or shrinks the text size by the vertical distance dragged and moves the
 * baseline by the same amount. The frame height comes from the paint's ascent and descent, and its
 * width from the measured text bounds. A separate top coordinate (edittextYtop) is moved along by
 * transform, shiftPosition and changeCoordinates and read through getEditTexxtYTop.
 */
package com.zalnolin.jreader.editingTools.figures;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

/**
 * Represents a text drawable on the canvas
 *
 */
public class DrawingText extends DrawingObject {

    private static final long serialVersionUID = 4L;

    // text origin; field names are part of the serialized form
    private float b_x;
    private float b_y;
    /**
     * Stored top coordinate; setEditTexxtYCoordinate sets it directly, and changeCoordinates sets
     * it to baseline plus ascent.
     */
    private float edittextYtop;

    /**
     * Starts empty rather than null, so the measuring calls that use value.length() work before
     * any text is set.
     */
    private String value = "";
    /**
     * Single resize ball with id 1. It is transient and created lazily by draw; the other methods
     * move it only once it exists.
     */
    private transient ResizeBall bottom;
    public SerializablePaint paint;

    /**
     * @param textSize size of text
     * @param color color of text
     */
    public DrawingText(int textSize, int color) {
        paint = new SerializablePaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setStyleFill();
    }

    /**
     * Draws text on the canvas
     */
    @Override
    public void draw(Canvas c, float scale) {
        // Android draws text with y as the baseline, which is why the frame below adds ascent
        // (negative) and descent to b_y.
        c.drawText(value, b_x, b_y, paint);

        if (editableFigureModeOn) {

            makeEffects(mPhase);

            mPhase += addPart;

            editablePaint.setPathEffect(editableModeEffect);
            editablePaint.setStrokeWidth(5 / scale);

            // Example: b_y=200, ascent -28, descent 7 give a frame from y 172 to 207, with width
            // measured over the text plus two padding characters.
            Rect res = new Rect();
            // need to add dummy chars to consider last space chars
            paint.getTextBounds(value + "==", 0, value.length() + 2, res);

            // frame around the text drawn on the canvas
            Rect r = new Rect((int) b_x, (int) (b_y + paint.ascent()),
                    (int) (b_x + res.width()),
                    (int) (b_y + paint.descent()));

            // Created only once; after that, transform, shiftPosition and changeCoordinates keep
            // it placed.
            if (bottom == null) {
                // centered on the bottom line of the frame
                bottom = new ResizeBall((b_x + b_x + res.width()) / 2,
                        r.bottom, 1);
            }

            c.drawRect(r, editablePaint);

            bottom.draw(c, scale);
        }
    }

    /*
     * Does nothing for text.
     */
    @Override
    public void undo() {
    }

    /* 
     * Initialize coordinates on every touchDown event
     */
    @Override
    public void touchDown(float x, float y, int paintTextSize, int color) {
        // Each touch-down starts a new empty text at the touch point with the current size and
        // color.
        paint.setColor(color);
        paint.setTextSize(paintTextSize);

        b_y = y;
        b_x = x;
        setValue("");
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "Figure: " + " Text " + id + " coord= " + b_x + "," + b_y
                + ",size=" + paint.getTextSize() + "val=" + value;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject#transform
     * (float, float)
     */
    @Override
    public void transform(float scaleX, float scaleY) {
        // Text size follows scaleY only, while the origin scales on both axes.
        paint.setTextSize(paint.getTextSize() * scaleY);
        b_x = b_x * scaleX;
        b_y = b_y * scaleY;
        edittextYtop = edittextYtop * scaleY;

        if (bottom != null) {
            Rect res = new Rect();
            // need to add dummy chars to consider last space chars
            paint.getTextBounds(value + "==", 0, value.length() + 2, res);

            Rect r = new Rect((int) b_x, (int) (b_y + paint.ascent()),
                    (int) (b_x + res.width()),
                    (int) (b_y + paint.descent()));

            bottom.setCenterX((b_x + b_x + res.width()) / 2);
            bottom.setCenterY(r.bottom);
        }

        editablePaint.setStrokeWidth((5 / scaleY));
    }

    public float getStartX() {
        return b_x;
    }

    public float getStartY() {
        return b_y;
    }

    public float getCurrentSize() {
        return paint.getTextSize();
    }

    public Paint getPaint() {
        return paint;
    }

    public void setDrawingYCoordinate(float yCoord) {
        this.b_y = yCoord;
    }

    public void setEditTexxtYCoordinate(float topCoord) {
        edittextYtop = topCoord;
    }

    public float getEditTexxtYTop() {
        return edittextYtop;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject
     * #isInsideFigure(int, int)
     */
    @Override
    public boolean isInsideFigure(int x, int y) {
        // Measured without the padding characters, so the hit area can be narrower than the drawn
        // frame when the text ends in spaces. With empty text the width is zero, and Rect.contains
        // then returns false.
        Rect res = new Rect();
        paint.getTextBounds(value, 0, value.length(), res);
        Rect r = new Rect((int) b_x, (int) (b_y + paint.ascent()),
                (int) (b_x + res.width()),
                (int) (b_y + paint.descent()));

        return r.contains(x, y);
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
        // The ball is placed from bounds measured without padding, so its x can differ from the
        // one draw and changeCoordinates compute.
        b_x += deltaX;
        b_y += deltaY;
        edittextYtop += deltaY;

        Rect res = new Rect();
        paint.getTextBounds(this.value, 0, value.length(), res);

        if (bottom != null) {
            Rect r = new Rect((int) b_x, (int) (b_y + paint.ascent()),
                    (int) (b_x + res.width()),
                    (int) (b_y + paint.descent()));

            bottom.setCenterX((b_x + b_x + res.width()) / 2);
            bottom.setCenterY(r.bottom);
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
        // Only ball id 1 exists; -1 means no ball yet or a miss.
        if (bottom != null) {
            if (bottom.contains(curX, curY)) {
                return bottom.getID();
            }
        }

        return -1;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject#changeCoordinates
     * (int, float, float)
     */
    @Override
    public void changeCoordinates(int id, float curX, float curY) {
        // The id is ignored; the drag distance from the baseline becomes extra text size. Example:
        // b_y=200 and size 30, dragged to y=215, gives size 45 and b_y=215. Dragging upward
        // shrinks the text.
        float delta = curY - b_y;
        paint.setTextSize(paint.getTextSize() + delta);
        b_y += delta;

        Rect res = new Rect();
        // need to add dummy chars to consider last space chars
        paint.getTextBounds(value + "==", 0, value.length() + 2, res);
        Rect r = new Rect((int) b_x, (int) (b_y + paint.ascent()),
                (int) (b_x + res.width()),
                (int) (b_y + paint.descent()));

        if (bottom != null) {
            bottom.setCenterX((b_x + b_x + res.width()) / 2);
            bottom.setCenterY(r.bottom);
        }

        // The top of this unpadded rect equals baseline plus ascent, taken after the new size, so
        // edittextYtop follows the resized text.
        Rect res2 = new Rect();
        paint.getTextBounds(value, 0, value.length(), res2);
        Rect r2 = new Rect(
                (int) b_x, (int) (b_y + paint.ascent()), (int) (b_x + res2.width()),
                (int) (b_y + paint.descent()));
        Log.v("r2 top = ", r2.top + "");
        edittextYtop = r2.top;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zalnolin.jreader.editingTools.figures.DrawingObject
     * #getDeletePopupCoordinates()
     */
    @Override
    public Point getDeletePopupCoordinates() {
        // Top-left corner of the text frame, at baseline plus ascent.
        Rect res = new Rect();
        paint.getTextBounds(value, 0, value.length(), res);
        Rect r = new Rect((int) b_x, (int) (b_y + paint.ascent()),
                (int) (b_x + res.width()),
                (int) (b_y + paint.descent()));
        return new Point(r.left, r.top);
    }

    @Override
    public DrawingObject getCopy(boolean deleted) {
        // The paint is copied through SerializablePaint's copy constructor, while editablePaint is
        // shared with the original. The ball is not copied, so the copy creates its own on its
        // first edit-mode draw.
        DrawingText r = new DrawingText((int) paint.getTextSize(), paint.getColor());
        r.deleted = deleted;
        r.id = id;
        r.b_x = b_x;
        r.b_y = b_y;
        r.paint = new SerializablePaint(paint);
        r.editablePaint = editablePaint;
        r.editableFigureModeOn = editableFigureModeOn;
        r.value = value;
        r.edittextYtop = edittextYtop;
        return r;
    }

    /**
     * @return text paint color
     */
    public int getTextColor() {
        return paint.getColor();
    }

    /**
     * @return text paint size
     */
    public float getTextSize() {
        return paint.getTextSize();
    }
}
