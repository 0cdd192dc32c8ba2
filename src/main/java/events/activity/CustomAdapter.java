/*
 * Flattens grouped events into one list for a ListView: each group adds a header row titled from
 * groupDT, followed by its EventItems, and sectionHeader records which positions are headers so
 * the two row layouts are recycled separately. getView binds the title, start date and city, and
 * in dual-pane mode highlights the row whose id equals FragmentEventActivity.curentSelected. Each
 * event row keeps its event id in its tag. A touch listener highlights the row on press and passes
 * that id to FragmentEventActivity.onEventClick when the finger barely moved, so the context must
 * be a FragmentEventActivity.
 */
package events.activity;

import android.content.Context;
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
import java.util.TreeSet;

import zalnorix.asge.activity.R;

public class CustomAdapter extends BaseAdapter {
	
	/**
	 * Row backgrounds: plain white with rounded corners for normal rows, and a gray-lightened
	 * rounded rectangle for the pressed or selected row.
	 */
	private final GradientDrawable gdColor;
	private final PaintDrawable selectedDrawable;

    private LayoutInflater mInflater;

    private ArrayList<EventItem> mData = new ArrayList<EventItem>();
    /**
     * Positions in mData that hold header rows; getItemViewType looks positions up here.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    
	private Context mContext;

    /**
     * groupDT and childData are parallel, and groupDT needs at least as many entries. For example,
     * titles [A, B] with 2 and 1 events give position 0 header A, positions 1-2 events, position 3
     * header B and position 4 an event.
     */
    public CustomAdapter(Context context,ArrayList<String> groupDT,ArrayList<ArrayList<EventItem>> childData) {
    	super();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < childData.size(); i++) {
			ArrayList<EventItem> sectionList = childData.get(i);
			EventItem ev = new EventItem(Integer.MIN_VALUE); // no event has this id
			ev.setTitle(groupDT.get(i));
			this.addSectionHeaderItem(ev);
			for (int j = 0; j < sectionList.size(); j++) {
				this.addItem(sectionList.get(j));
			}
		}
        mContext = context;
        gdColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFFFFFFFF, 0xFFFFFFFF });
	     selectedDrawable = new PaintDrawable();
	     selectedDrawable.setShape(new RectShape());
	     selectedDrawable.setColorFilter(0xFF888888, PorterDuff.Mode.LIGHTEN);
	 	 gdColor.setCornerRadius(15);
		 selectedDrawable.setCornerRadius(15);
		
    }

    public void addItem(final EventItem eventItem) {
        mData.add(eventItem);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(EventItem ev) {
        mData.add(ev);
        // Records the index just appended, so headers must be added in list order through this
        // method for the positions to match.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two row types, so the list keeps a separate recycle pool for each.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        // Returns no item; binding reads mData directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
        int rowType = getItemViewType(position);

        if (convertView == null) {
        	holder = new ViewHolder();
            switch (rowType) {
                case TYPE_ITEM:
                	convertView = mInflater.inflate(R.layout.event_list_item, null);
                    createUIItem(convertView, holder);
                    break;
                case TYPE_SEPARATOR:
                	convertView = mInflater.inflate(R.layout.event_list_item_header, null);
                	createUISeparator(convertView, holder);
                    break;
            }
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        switch (rowType) {
        	case TYPE_ITEM:
        		final EventItem itemObject = mData.get(position);
        		// The background is rebound here only in dual-pane mode; in single pane a recycled
        		// row keeps what the touch listener last set.
        		if(FragmentEventActivity.mDualPane){
        			if(itemObject.getId() == FragmentEventActivity.curentSelected)
             			holder.rlItemView.setBackgroundDrawable(selectedDrawable);
             		else
             			holder.rlItemView.setBackgroundDrawable(gdColor);
        		}
        		holder.textView.setText(itemObject.getTitle());
        		holder.textViewBottom.setText(itemObject.getStartDateString());
        		holder.textViewNumber.setText(itemObject.getCity());
         		// This tag is the id the touch listener reports on click and compares with the
         		// selection on cancel.
         		holder.rlItemView.setTag(itemObject.getId());
         		break;
        	case TYPE_SEPARATOR:
        		EventItem item = mData.get(position);
        		if(item.getTitle().length() == 0){
        			// headers without a title collapse to nothing
        			convertView.setPadding(0, 0, 0, 0);
        			holder.rlItemView.setPadding(0, 0, 0, 0);
        			holder.textView.setVisibility(View.GONE);
        		}
        		else{
        			// Padding and visibility are set again because a recycled header may have been
        			// collapsed before.
        			holder.textView.setText(mData.get(position).getTitle());
        			holder.rlItemView.setPadding(5,5,5,0);
        			holder.textView.setVisibility(View.VISIBLE);
        		}
        		break;
        }
        return convertView;
    }
	/**
	 * Header rows get a 20 px top margin and 5 px padding on every side but the bottom.
	 */
	private void createUISeparator(View convertView, ViewHolder holder) {
		holder.rlItemView = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutListItemView);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)holder.rlItemView.getLayoutParams();
		rp.topMargin = 20;
		holder.rlItemView.setPadding(5,5,5,0);
		holder.textView = (TextView) convertView.findViewById(R.id.TextViewHeaderTitle);
	}
	
	/**
	 * Event rows get a 10 px margin all round and a white background. The touch listener made here
	 * uses this holder, so each row view keeps the holder it was built with.
	 */
	private void createUIItem(View convertView, ViewHolder holder) {
		holder.rlItemView = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutListItemView);
		holder.textView = (TextView) convertView.findViewById(R.id.title);
		holder.textViewBottom = (TextView) convertView.findViewById(R.id.start);
		holder.textViewNumber = (TextView) convertView.findViewById(R.id.city);
		RelativeLayout.LayoutParams rp = 
				(RelativeLayout.LayoutParams)holder.rlItemView.getLayoutParams();
		rp.leftMargin = 10;
		rp.rightMargin = 10;
		rp.topMargin = 10;
		rp.bottomMargin = 10;
		holder.rlItemView.setBackgroundDrawable(gdColor);
		
        // highlights the row while pressed and reports a click unless the finger moved too far
        holder.rlItemView.setOnTouchListener(new View.OnTouchListener() {
        	// Per-row touch state: the last raw position, and the distance moved, summed since
        	// ACTION_DOWN.
        	int pontX;
        	int pontY;
        	int deltaX = 0;
        	int deltaY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
        	View parentList = (View)v.getParent();
            // Every event is forwarded to the list so it can still scroll while the row handles
            // the touch.
            parentList.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				deltaX = 0;
				deltaY = 0;
				pontX = (int)event.getRawX();
        	    pontY = (int)event.getRawY();
        	    v.setBackgroundDrawable(selectedDrawable);
        	    // Returning true for DOWN makes the row receive the MOVE, UP and CANCEL events
        	    // that follow.
        	    return true;
			}
			case MotionEvent.ACTION_UP:{
				v.setBackgroundDrawable(gdColor);
				// A tap counts only if the summed travel stayed under 5 px across and 10 px down;
				// for example, moves of 3 px and then 3 px sideways sum to 6 and cancel the click.
				if(deltaX< 5 && deltaY<10)
        		   ((FragmentEventActivity)mContext).onEventClick((Integer)v.getTag());
        	   break;
			}
			case MotionEvent.ACTION_MOVE: {
				deltaX += Math.abs(pontX - event.getRawX());
				deltaY += Math.abs(pontY - event.getRawY());
				pontX = (int)event.getRawX();
        	    pontY = (int)event.getRawY();
        	    // Past the same threshold the highlight is dropped, matching the click rule in
        	    // ACTION_UP.
        	    if(deltaX >= 5 || deltaY >= 10){
        	    	v.refreshDrawableState();
        	    	v.setBackgroundDrawable(gdColor);
        	    }
        	   break;
			}
			case MotionEvent.ACTION_CANCEL:{
        	   v.refreshDrawableState();
        	   // In single pane the plain background comes back; in dual pane the selection
        	   // highlight is restored if this row is the current one.
        	   if(!FragmentEventActivity.mDualPane){
        		   v.setBackgroundDrawable(gdColor);
        	   }
        	   else{
        		   int selectId = Integer.parseInt(holder.rlItemView.getTag().toString());
        		   if(selectId == FragmentEventActivity.curentSelected)
        			   holder.rlItemView.setBackgroundDrawable(selectedDrawable);
        		   else
        			   holder.rlItemView.setBackgroundDrawable(gdColor);
        	   }
        	   break;
			}
          }
			return false;
        }
        });
	}
	
	public static class ViewHolder {
		public TextView textView;
		public TextView textViewBottom;
		public TextView textViewNumber;
		public RelativeLayout rlItemView;
	}
	/**
	 * Returns the list position of the event with the given id, or -1 if there is none.
	 */
	public int getPositionById(int eventID){
		int pos = -1;
		for(int i = 0; i < mData.size(); i++){
			// The scan runs in list order, so the first match wins if ids repeat.
			if(mData.get(i).getId() == eventID){
				pos = i;
				break;
			}
		}
		return pos;
	}
}
