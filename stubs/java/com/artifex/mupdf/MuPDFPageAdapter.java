/*
 * Stand-in for MuPDF's page adapter (com.artifex.mupdf): one plain view per screen, showing the
 * page numbers it stands for; no page is drawn. Only the members the app calls.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {

    private final Context context;
    private MuPDFCore core;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    public void setCore(MuPDFCore core) {
        this.core = core;
        notifyDataSetChanged();
    }

    /** The size of one page. */
    public PointF getmPageSizesVertical() {
        return new PointF(core.getPageWidth(), core.getPageHeight());
    }

    /** The size of a spread of two pages. */
    public PointF mPageSizesHorisontal() {
        return new PointF(core.getPageWidth() * 2, core.getPageHeight());
    }

    public int getCount() {
        return core.countPages();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView page = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.WHITE);
        page.setTextColor(Color.BLACK);
        if (core.getDisplayPages() == 2 && position > 0) {
            int first = position * 2;
            page.setText(first <= core.countSinglePages() - 1 ? "Pages " + first + "-" + (first + 1) : "Page " + first);
        } else {
            page.setText("Page " + (position + 1));
        }
        return page;
    }
}
