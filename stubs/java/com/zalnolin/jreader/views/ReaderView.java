/*
 * Stand-in for the page view that MuPDF's reader drives (ReaderView): it shows the adapter's view
 * for the displayed index and moves to the next and previous one; it neither draws pages nor
 * zooms. Only the members the app calls.
 */
package com.zalnolin.jreader.views;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {

    private Adapter adapter;
    private int current;

    public ReaderView(Context context) {
        super(context);
    }

    /** The first page shows; its owner is told of pages that setDisplayedViewIndex brings. */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        show(false);
    }

    /** An index outside the adapter is brought inside it. */
    public void setDisplayedViewIndex(int index) {
        if (adapter != null) {
            current = Math.max(0, Math.min(index, adapter.getCount() - 1));
            show(true);
        }
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    public void moveToNext() {
        setDisplayedViewIndex(current + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(current - 1);
    }

    /** Told when a page has been brought to the screen. */
    public void onMoveToChild(View view, int index) {
    }

    public void onConfigurationChanged() {
        show(true);
    }

    /** Pages are always shown to fit. */
    public float getScaleValue() {
        return 1f;
    }

    public void updateAdapterConfigChanged(boolean changed, float scale, boolean landscape) {
        setDisplayedViewIndex(current);
    }

    public void setHorizontalScrollType(boolean horizontal) {
    }

    private void show(boolean tell) {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View page = adapter.getView(current, null, this);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (tell) {
            onMoveToChild(page, current);
        }
    }
}
