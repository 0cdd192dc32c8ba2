/*
 * Stand-in for MuPDF's thumbnail adapter (com.artifex.mupdf): one plain view per page with its
 * number, the page being viewed marked; no thumbnail is drawn. Only the members the app calls.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Holds the core and the index of the page being viewed; getCount asks the core each time, and
 * after destroy drops the core the list counts zero pages.
 */
public class PDFPreviewPagerAdapter extends BaseAdapter {

    private final Context context;
    private MuPDFCore core;
    private int currentlyViewing;

    public PDFPreviewPagerAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    public void setCurrentlyViewing(int page) {
        currentlyViewing = page;
        notifyDataSetChanged();
    }

    public void updateViewing() {
        notifyDataSetChanged();
    }

    public void destroy() {
        core = null;
        notifyDataSetInvalidated();
    }

    public int getCount() {
        return core == null ? 0 : core.countSinglePages();
    }

    public Object getItem(int position) {
        return position;
    }

    /** The page index. */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView thumb = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        thumb.setGravity(Gravity.CENTER);
        thumb.setMinWidth(60);
        thumb.setText(String.valueOf(position + 1));
        boolean viewed = position == currentlyViewing;
        thumb.setBackgroundColor(viewed ? Color.rgb(0x1f, 0x4e, 0x79) : Color.LTGRAY);
        thumb.setTextColor(viewed ? Color.WHITE : Color.BLACK);
        return thumb;
    }
}
