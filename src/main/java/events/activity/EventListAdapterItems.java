/*
 * Binds a list of EventItem objects to list rows inflated from event_list_item, filling in the
 * title, start-date string and city text views. The inner RelativeLayout of each row gets a
 * rounded white background, or a rounded gray one when highlighted. A touch listener on that
 * layout highlights the row on press and drops the highlight once the finger drifts. On release it
 * reports a tap to the host FragmentEventActivity using the event id stored in the layout's tag.
 * getView writes that tag on every bind, and the listener reads it only when an event arrives, so
 * a recycled row reports the id of the item it now shows.
 */
package events.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import events.fragmentActivity.FragmentEventActivity;

import java.util.ArrayList;

import zalnorix.asge.activity.R;

/**
 * Adapter loads data items into ListView
 */
public class EventListAdapterItems extends BaseAdapter {

    public static int itemH = 0;
    private final PaintDrawable selectedDrawable;
    private Context mContext;
    private final GradientDrawable gdColor;
    private ArrayList<EventItem> childDataItem;

    public EventListAdapterItems(Context context, ArrayList<EventItem> childDataItem) {
        /********** Take passed values **********/
        this.mContext = context;
        this.childDataItem = childDataItem;

        // Both gradient stops are white, so this drawable is a flat white fill whose only other
        // role is to carry the rounded corners.
        int colors[] = { Color.WHITE, Color.WHITE };
        gdColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        selectedDrawable = new PaintDrawable();
        selectedDrawable.setShape(new RectShape());
        int grayColor = Color.GRAY;
        // Lightening the shape's paint with gray gives the highlight color used for a pressed row
        // and, in dual-pane mode, for the selected row.
        selectedDrawable.setColorFilter(grayColor, PorterDuff.Mode.LIGHTEN);

        // The corner radius is in pixels and is shared by the normal and the highlighted
        // background, so swapping between them keeps the same shape.
        gdColor.setCornerRadius(15F);
        selectedDrawable.setCornerRadius(15F);

    }

    @Override
    public int getCount() {
        return childDataItem.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv, subTv;
        TextView subTv2;
        RelativeLayout rl;

        // Margins, background and the touch listener are set up only when a view is first
        // inflated; a recycled convertView keeps them and only needs its child views looked up
        // again.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.event_list_item,null,false);

            rl = (RelativeLayout)convertView.findViewById(R.id.RelativeLayoutListItemView);
            tv = (TextView) convertView.findViewById(R.id.title);
            subTv = (TextView) convertView.findViewById(R.id.start);
            subTv2 =(TextView)convertView.findViewById(R.id.city);

            RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams)rl.getLayoutParams();
            // These margins are in pixels, not density-independent units.
            rp.leftMargin = 10;
            rp.rightMargin = 10;
            rp.topMargin = 10;
            rp.bottomMargin = 10;

            rl.setBackgroundDrawable(gdColor);

            // A final copy is needed for the anonymous listener to capture it; because the
            // listener is attached to rl, the v it receives is this same layout.
            final RelativeLayout layout = rl;

            rl.setOnTouchListener(new View.OnTouchListener()
            {
                // Movement totals persist across events and are reset only on ACTION_DOWN, so
                // every MOVE in one gesture adds to the same totals.
                int deltaX = 0;
                int deltaY = 0;
                int pontX;
                int pontY;

                public boolean onTouch(View v, MotionEvent event)
                {
                    ((View) v.getParent()).onTouchEvent(event);

                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            deltaX = 0;
                            deltaY = 0;
                            pontX = (int)event.getRawX();
                            pontY = (int)event.getRawY();
                            v.setBackgroundDrawable((selectedDrawable));
                            // Returning true on DOWN claims the gesture so that the following
                            // MOVE, UP and CANCEL events reach this listener.
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // The compound assignment truncates the float sum to int: pontX 100
                            // and raw X 102.7 add 2 to deltaX, so two such moves give 4 and the
                            // row still counts as a tap.
                            deltaX += Math.abs(pontX - event.getRawX());
                            deltaY += Math.abs(pontY - event.getRawY());
                            pontX = (int)event.getRawX();
                            pontY = (int)event.getRawY();
                            if (deltaX >= 5 || deltaY >= 10) {
                                v.refreshDrawableState();
                                v.setBackgroundDrawable((gdColor));
                            }
                            break;

                        // CANCEL arrives when the parent takes over the gesture; in dual-pane mode
                        // the row falls back to the selected highlight if its id is the currently
                        // selected one.
                        case MotionEvent.ACTION_CANCEL:
                            v.refreshDrawableState();
                            if (!FragmentEventActivity.mDualPane) {
                                v.setBackgroundDrawable((gdColor));
                            }
                            else {
                                // The tag is always the Integer written by getView, so parsing its
                                // string form recovers the event id.
                                int layoutItemTag = Integer.parseInt(layout.getTag().toString());
                                if (layoutItemTag == FragmentEventActivity.curentSelected) {
                                    layout.setBackgroundDrawable((selectedDrawable));
                                }
                                else {
                                    layout.setBackgroundDrawable((gdColor));
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // A release always restores the white background, even in dual-pane
                            // mode.
                            v.setBackgroundDrawable((gdColor));
                            // a click unless the finger moved past either threshold
                            if (deltaX < 5 && deltaY < 10) {
                                Integer tag = (Integer) v.getTag();
                                ((FragmentEventActivity) mContext).onEventClick(tag);
                            }
                            break;


                    }
                    return false;
                }
            });

        }
        else{
            tv = (TextView)convertView.findViewById(R.id.title);
            subTv = (TextView)convertView.findViewById(R.id.start);
            subTv2 =(TextView)convertView.findViewById(R.id.city);
            rl = (RelativeLayout)convertView.findViewById(R.id.RelativeLayoutListItemView);

        }

        /***** Get each Model object from Arraylist ********/
        EventItem itemObject = (EventItem) childDataItem.get(position);

        // In dual-pane mode the background is reset on every bind, because a recycled view may
        // still show the highlight of the item it held before.
        if (FragmentEventActivity.mDualPane) {
            if (itemObject.getId() == FragmentEventActivity.curentSelected) {
                rl.setBackgroundDrawable((selectedDrawable));
            }
            else {
                rl.setBackgroundDrawable((gdColor));
            }
        }

        tv.setText(itemObject.getTitle());

        subTv.setText(itemObject.getStartDateString());

        subTv2.setText(itemObject.getCity());

        // The root view and the inner layout both carry the item id; the touch listener reads the
        // one on the layout.
        convertView.setTag(itemObject.getId());
        rl.setTag(itemObject.getId());
        
        return convertView;
    }
}
