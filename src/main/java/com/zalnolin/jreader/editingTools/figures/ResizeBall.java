package com.zalnolin.jreader.editingTools.figures;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bright red circle we can drag in order to resize some drawable object
 *
 */
public class ResizeBall {
    /**
     * Given in unscaled units: draw() divides it by scale, but contains() does not.
     */
    private int radious = 16;
    private Paint mPaint;
    private Paint mPaintOut;
    float centerX;
    float centerY;
    int id;

    /**
     * @param x - x coord
     * @param y - y coord
     * @param id sign of its position (bottom, left-bottom, etc)
     */
    public ResizeBall(float x, float y, int id) {
        this.id = id;
        this.centerX = x;
        this.centerY = y;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);

        mPaintOut = new Paint();
        mPaintOut.setAntiAlias(true);
        mPaintOut.setColor(Color.WHITE);
        mPaintOut.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public float getX() {
        return centerX;
    }

    public float getY() {
        return centerY;
    }

    public void setCenterX(float x) {
        centerX = x;
    }

    public void setCenterY(float y) {
        centerY = y;
    }

    public int getID() {
        return id;
    }

    public int getRadius() {
        return radious;
    }

    /**
     * Draws 2 circles : white one with shadow layer and red (small) on
     * top of it
     * 
     * @param c canvas to draw on
     * @param scale scale factor
     */
    public void draw(Canvas c, float scale) {
        // to make white border around red circle
        mPaintOut.setShadowLayer((float) 4.0 / scale, 0, (float) 2.0 / scale, Color.BLACK);
        // The red circle is 3 units smaller, which leaves a white ring around it.
        c.drawCircle(centerX, centerY, radious / scale, mPaintOut);
        c.drawCircle(centerX, centerY, (radious - 3) / scale, mPaint);
    }

    /**
     * Assumes ball is a square around centerCircle point, big enough for a
     * finger
     * 
     * @param curX - x coord
     * @param curY - y coord
     * @return true if circle contains the given point
     */
    public boolean contains(float curX, float curY) {

        // Square hit box with half-side radius+10 (26 by default), so it reaches past the drawn
        // circle and is not scaled.
        Rect r = new Rect((int) (centerX - radious - 10),// left X
                (int) (centerY - radious - 10),// top Y
                (int) (centerX + radious + 10),// right X
                (int) (centerY + radious + 10)// bottom Y
        );

        return r.contains((int) curX, (int) curY);
    }

    /*
     * Scaling big circle using koef
     */
    public void transform(float transformationKoef) {
        // The result is always 13 or 16, never cumulative. A factor below 1 gives 13, otherwise
        // 16, whatever the current radius.
        transformationKoef = radious * transformationKoef;

        if (transformationKoef < radious) {
            radious = 13;
        } else {
            radious = 16;
        }
    }
}
