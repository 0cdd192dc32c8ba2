/*
 * Stand-in for MuPDF's document view (DocumentReaderView): a ReaderView that tells its owner of
 * double taps. Only the members the app calls.
 */
package com.zalnolin.jreader.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DocumentReaderView extends ReaderView {

    private final GestureDetector gestures;

    public DocumentReaderView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return DocumentReaderView.this.onDoubleTap(e);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }
}
